/*
 * Groups five nullable properties, a String-keyed parameter map, a JSON text, two lists of
 * FieldDescription and a String-to-String map, with getters, setters and value-based equals,
 * hashCode and toString. The setters keep the caller's own collection instances rather than
 * copies, so later changes to those collections show through the getters and alter equality and
 * hashing. Nothing here checks that the JSON text agrees with the lists or maps.
 */
package com.drarenor.athena.config;

import com.drarenor.athena.domain.definition.FieldDescription;

import java.util.List;
import java.util.Map;

public class StandardMode {

    /**
     * Values are typed Object, so Map.equals compares them with their runtime type's equals; a
     * value of Integer 1 against Long 1L makes two modes unequal.
     */
    private Map<String, Object> params;

    private String json;

    /**
     * List order matters for equals and hashCode, so the same descriptions in a different order
     * make two modes unequal; each element is compared with FieldDescription's own equals.
     */
    private List<FieldDescription> requests;

    private List<FieldDescription> responses;

    private Map<String, String> respVariables;

    public Map<String, Object> getParams() {
        return params;
    }

    public String getJson() {
        return json;
    }

    public List<FieldDescription> getRequests() {
        return requests;
    }

    public List<FieldDescription> getResponses() {
        return responses;
    }

    public Map<String, String> getRespVariables() {
        return respVariables;
    }

    /**
     * Stores the given map itself; changing it afterwards changes this object's hash, so it must
     * not be changed while the mode sits in a hash-based collection.
     */
    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setRequests(List<FieldDescription> requests) {
        this.requests = requests;
    }

    public void setResponses(List<FieldDescription> responses) {
        this.responses = responses;
    }

    public void setRespVariables(Map<String, String> respVariables) {
        this.respVariables = respVariables;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof StandardMode)) return false;
        final StandardMode other = (StandardMode) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$params = this.getParams();
        final Object other$params = other.getParams();
        // Map.equals ignores entry order and map implementation, so two maps holding the same
        // mappings match even if one is a HashMap and the other a TreeMap.
        if (this$params == null ? other$params != null : !this$params.equals(other$params)) return false;
        final Object this$json = this.getJson();
        final Object other$json = other.getJson();
        if (this$json == null ? other$json != null : !this$json.equals(other$json)) return false;
        final Object this$requests = this.getRequests();
        final Object other$requests = other.getRequests();
        if (this$requests == null ? other$requests != null : !this$requests.equals(other$requests)) return false;
        final Object this$responses = this.getResponses();
        final Object other$responses = other.getResponses();
        if (this$responses == null ? other$responses != null : !this$responses.equals(other$responses)) return false;
        final Object this$respVariables = this.getRespVariables();
        final Object other$respVariables = other.getRespVariables();
        if (this$respVariables == null ? other$respVariables != null : !this$respVariables.equals(other$respVariables))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof StandardMode;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $params = this.getParams();
        // Map and List hashes are computed from their contents, so every call walks all entries
        // and elements, and the value changes whenever a stored collection is modified.
        result = result * PRIME + ($params == null ? 43 : $params.hashCode());
        final Object $json = this.getJson();
        result = result * PRIME + ($json == null ? 43 : $json.hashCode());
        final Object $requests = this.getRequests();
        result = result * PRIME + ($requests == null ? 43 : $requests.hashCode());
        final Object $responses = this.getResponses();
        result = result * PRIME + ($responses == null ? 43 : $responses.hashCode());
        final Object $respVariables = this.getRespVariables();
        result = result * PRIME + ($respVariables == null ? 43 : $respVariables.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints the full contents of both maps and both lists, so large collections make this
        // string long.
        return "StandardMode(params=" + this.getParams() + ", json=" + this.getJson() + ", requests=" + this.getRequests() + ", responses=" + this.getResponses() + ", respVariables=" + this.getRespVariables() + ")";
    }
}
