package com.hm.eJobsUsers.ui.search;

/**
 * A keyword suggestion: local ones come from the saved keyword history, the others from the
 * remote autocomplete.
 */
public class SearchTermContainer {
    public String term;
    /**
     * SearchTermAdapter picks the icon by its own flag, not this field.
     */
    public boolean local;

    public SearchTermContainer(String term, boolean local) {
        this.term = term;
        this.local = local;
    }
}
