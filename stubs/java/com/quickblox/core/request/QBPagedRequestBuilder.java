/* Stand-in for the QuickBlox SDK's QBPagedRequestBuilder (the real SDK and its server can't be had here). */
package com.quickblox.core.request;

import java.util.ArrayList;
import java.util.List;

public class QBPagedRequestBuilder {
    private List<GenericQueryRule> rules = new ArrayList<>();
    private int perPage = 10;
    private int page = 1;

    public void setRules(List<GenericQueryRule> rules) { this.rules = new ArrayList<>(rules); }
    public List<GenericQueryRule> getRules() { return rules; }
    public int getPerPage() { return perPage; }
    public void setPerPage(int perPage) { this.perPage = perPage; }
    public int getPage() { return page; }
    public void setPage(int page) { this.page = page; }
}
