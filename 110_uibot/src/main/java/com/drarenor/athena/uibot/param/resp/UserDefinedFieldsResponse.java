/*
 * Response that pairs an activity id with a list of string lists. It is a plain mutable holder
 * with getters, setters, a builder and value-based equals and hashCode over both fields. The
 * builder and the two-argument constructor store the given list reference as it is.
 */
package com.drarenor.athena.uibot.param.resp;

import java.io.Serializable;
import java.util.List;

public class UserDefinedFieldsResponse implements Serializable {
    private static final long serialVersionUID = 7766481017237026388L;

    private String activityId;

    /**
     * An outer list of inner lists. Equality and hashing depend on element order at both levels,
     * since both use the List contract.
     */
    private List<List<String>> userDefinedFieldList;

    public static UserDefinedFieldsResponseBuilder builder() {
        return new UserDefinedFieldsResponseBuilder();
    }

    public String getActivityId() {
        return this.activityId;
    }

    public List<List<String>> getUserDefinedFieldList() {
        return this.userDefinedFieldList;
    }

    public void setActivityId(final String activityId) {
        this.activityId = activityId;
    }

    public void setUserDefinedFieldList(final List<List<String>> userDefinedFieldList) {
        this.userDefinedFieldList = userDefinedFieldList;
    }

    /**
     * Null-safe comparison of activityId and then the nested list; canEqual keeps the check
     * symmetric with subclasses.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof UserDefinedFieldsResponse)) return false;
        final UserDefinedFieldsResponse other = (UserDefinedFieldsResponse) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$activityId = this.getActivityId();
        final Object other$activityId = other.getActivityId();
        if (this$activityId == null ? other$activityId != null : !this$activityId.equals(other$activityId))
            return false;
        final Object this$userDefinedFieldList = this.getUserDefinedFieldList();
        final Object other$userDefinedFieldList = other.getUserDefinedFieldList();
        if (this$userDefinedFieldList == null ? other$userDefinedFieldList != null : !this$userDefinedFieldList.equals(other$userDefinedFieldList))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof UserDefinedFieldsResponse;
    }

    /**
     * With both fields null the result is 6061, from (1*59+43)*59+43.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $activityId = this.getActivityId();
        result = result * PRIME + ($activityId == null ? 43 : $activityId.hashCode());
        final Object $userDefinedFieldList = this.getUserDefinedFieldList();
        result = result * PRIME + ($userDefinedFieldList == null ? 43 : $userDefinedFieldList.hashCode());
        return result;
    }

    public String toString() {
        return "UserDefinedFieldsResponse(activityId=" + this.getActivityId() + ", userDefinedFieldList=" + this.getUserDefinedFieldList() + ")";
    }

    public UserDefinedFieldsResponse() {
    }

    public UserDefinedFieldsResponse(final String activityId, final List<List<String>> userDefinedFieldList) {
        this.activityId = activityId;
        this.userDefinedFieldList = userDefinedFieldList;
    }

    /**
     * Unset fields stay null in the built response, and each build call gives a new instance.
     */
    public static class UserDefinedFieldsResponseBuilder {
        private String activityId;
        private List<List<String>> userDefinedFieldList;

        UserDefinedFieldsResponseBuilder() {
        }

        public UserDefinedFieldsResponseBuilder activityId(final String activityId) {
            this.activityId = activityId;
            return this;
        }

        public UserDefinedFieldsResponseBuilder userDefinedFieldList(final List<List<String>> userDefinedFieldList) {
            this.userDefinedFieldList = userDefinedFieldList;
            return this;
        }

        public UserDefinedFieldsResponse build() {
            return new UserDefinedFieldsResponse(this.activityId, this.userDefinedFieldList);
        }

        public String toString() {
            return "UserDefinedFieldsResponse.UserDefinedFieldsResponseBuilder(activityId=" + this.activityId + ", userDefinedFieldList=" + this.userDefinedFieldList + ")";
        }
    }
}
