/* Stand-in for the QuickBlox SDK's QBPagedRequestBuilder (the real SDK and its server can't be had here). */
package com.quickblox.core.request;

import java.util.ArrayList;
import java.util.List;

/** Paging (page from 1, perPage default 10) and query rules of a list request. */
public class QBPagedRequestBuilder {
    private final List<GenericQueryRule> rules = new ArrayList<GenericQueryRule>();
    private int perPage = 10;
    private int page = 1;

    public void setRules(List<GenericQueryRule> rules) {
        this.rules.clear();
        if (rules != null) {
            this.rules.addAll(rules);
        }
    }

    public List<GenericQueryRule> getRules() {
        return new ArrayList<GenericQueryRule>(rules);
    }

    public int getPerPage() {
        return perPage;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
