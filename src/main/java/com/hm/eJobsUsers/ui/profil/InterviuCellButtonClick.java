/*
 * Actions an interview row reports to its host fragment, plus a notice that the list end was
 * reached.
 */
package com.hm.eJobsUsers.ui.profil;

public interface InterviuCellButtonClick {

    void onAnulezaClick(InterviuContainer inter);
    void onConfirmaClick(InterviuContainer inter);
    void onMotiveazaClick(InterviuContainer inter);
    void onLastElement(int pos);

}
