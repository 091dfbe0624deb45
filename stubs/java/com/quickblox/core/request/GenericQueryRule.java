/* Stand-in for the QuickBlox SDK's GenericQueryRule (the real SDK and its server can't be had here). */
package com.quickblox.core.request;

public class GenericQueryRule {
    private final String param;
    private final Object value;

    public GenericQueryRule(String param, Object value) {
        this.param = param;
        this.value = value;
    }

    public String getParam() { return param; }
    public Object getValue() { return value; }
}
