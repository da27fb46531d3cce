/*
 * Declares startFullRefresh, whose body is empty, so calling it has no effect.
 */
package com.hm.eJobsUsers.ui.profil;

public class CVFragment{

    public void startFullRefresh(){};

}
