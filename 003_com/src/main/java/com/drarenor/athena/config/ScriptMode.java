/*
 * Carries two independent, nullable script texts with plain getters and setters; nothing here
 * runs, parses or validates them. equals, hashCode and toString cover both texts, comparing them
 * exactly, so scripts that differ only in whitespace are unequal.
 */
package com.drarenor.athena.config;

public class ScriptMode {

    private String requestScript;

    private String responseScript;

    public String getRequestScript() {
        return requestScript;
    }

    public String getResponseScript() {
        return responseScript;
    }

    public void setRequestScript(String requestScript) {
        this.requestScript = requestScript;
    }

    public void setResponseScript(String responseScript) {
        this.responseScript = responseScript;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ScriptMode)) return false;
        final ScriptMode other = (ScriptMode) o;
        // Lets a subclass that overrides canEqual refuse equality from either side, keeping equals
        // symmetric.
        if (!other.canEqual((Object) this)) return false;
        final Object this$requestScript = this.getRequestScript();
        final Object other$requestScript = other.getRequestScript();
        if (this$requestScript == null ? other$requestScript != null : !this$requestScript.equals(other$requestScript))
            return false;
        final Object this$responseScript = this.getResponseScript();
        final Object other$responseScript = other.getResponseScript();
        if (this$responseScript == null ? other$responseScript != null : !this$responseScript.equals(other$responseScript))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ScriptMode;
    }

    @Override
    public int hashCode() {
        // With both scripts null the result is 1*59+43 = 102, then 102*59+43 = 6061.
        final int PRIME = 59;
        int result = 1;
        final Object $requestScript = this.getRequestScript();
        result = result * PRIME + ($requestScript == null ? 43 : $requestScript.hashCode());
        final Object $responseScript = this.getResponseScript();
        result = result * PRIME + ($responseScript == null ? 43 : $responseScript.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // A null script prints as the text null, indistinguishable from a script whose text is
        // "null".
        return "ScriptMode(requestScript=" + this.getRequestScript() + ", responseScript=" + this.getResponseScript() + ")";
    }
}
