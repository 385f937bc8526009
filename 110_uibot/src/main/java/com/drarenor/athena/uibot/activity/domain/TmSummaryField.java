/*
 * Holds one summary field entry: an action id, a value, a deprecated single tag next to a list of
 * ThemeMapTag tags, three Boolean switches and a data source name. It is a mutable bean with plain
 * getters and setters. Its equals, hashCode and toString are generated over all eight fields,
 * including the deprecated one, in declaration order.
 */
package com.drarenor.athena.uibot.activity.domain;

import com.drarenor.athena.uibot.support.thememap.domain.ThemeMapTag;

import java.util.List;

public class TmSummaryField {

    private String actionId;
    private String value;
    /**
     * Although deprecated, this field still takes part in equals, hashCode and toString. Two
     * entries that differ only in this value are therefore unequal and usually hash apart.
     */
    @Deprecated
    private String tag;
    /**
     * 摘要标签langKey
     */
    private List<ThemeMapTag> tags;
    /**
     * The three flags are Boolean wrappers, so each holds null, TRUE or FALSE. Those are three
     * distinct values for equals and hashCode; Boolean.TRUE hashes to 1231 and FALSE to 1237.
     */
    private Boolean businessInfo;
    //是否需要在列表摘要中返回该数据。
    private Boolean summary;
    private Boolean searchKey;
    private String dataSourceName;

    public String getActionId() {
        return this.actionId;
    }

    public String getValue() {
        return this.value;
    }

    @Deprecated
    public String getTag() {
        return this.tag;
    }

    /**
     * Returns the stored list itself, so callers can change the tags in place. List.equals makes
     * the same tags in a different order count as unequal, and an empty list never equals null.
     */
    public List<ThemeMapTag> getTags() {
        return this.tags;
    }

    public Boolean getBusinessInfo() {
        return this.businessInfo;
    }

    public Boolean getSummary() {
        return this.summary;
    }

    public Boolean getSearchKey() {
        return this.searchKey;
    }

    public String getDataSourceName() {
        return this.dataSourceName;
    }

    public void setActionId(final String actionId) {
        this.actionId = actionId;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    /**
     * Setting the deprecated tag has no effect on the tags list. The two are stored and compared
     * independently.
     */
    @Deprecated
    public void setTag(final String tag) {
        this.tag = tag;
    }

    public void setTags(final List<ThemeMapTag> tags) {
        this.tags = tags;
    }

    public void setBusinessInfo(final Boolean businessInfo) {
        this.businessInfo = businessInfo;
    }

    public void setSummary(final Boolean summary) {
        this.summary = summary;
    }

    public void setSearchKey(final Boolean searchKey) {
        this.searchKey = searchKey;
    }

    public void setDataSourceName(final String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    /**
     * Walks all eight fields in declaration order with a null-safe comparison and returns false at
     * the first mismatch. The fields are read through the getters, so a subclass overriding a
     * getter changes what is compared.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof TmSummaryField)) return false;
        final TmSummaryField other = (TmSummaryField) o;
        // Checking canEqual on the other object keeps equality symmetric when a subclass narrows
        // it to its own type.
        if (!other.canEqual((Object) this)) return false;
        final Object this$actionId = this.getActionId();
        final Object other$actionId = other.getActionId();
        if (this$actionId == null ? other$actionId != null : !this$actionId.equals(other$actionId)) return false;
        final Object this$value = this.getValue();
        final Object other$value = other.getValue();
        if (this$value == null ? other$value != null : !this$value.equals(other$value)) return false;
        final Object this$tag = this.getTag();
        final Object other$tag = other.getTag();
        if (this$tag == null ? other$tag != null : !this$tag.equals(other$tag)) return false;
        final Object this$tags = this.getTags();
        final Object other$tags = other.getTags();
        if (this$tags == null ? other$tags != null : !this$tags.equals(other$tags)) return false;
        final Object this$businessInfo = this.getBusinessInfo();
        final Object other$businessInfo = other.getBusinessInfo();
        if (this$businessInfo == null ? other$businessInfo != null : !this$businessInfo.equals(other$businessInfo))
            return false;
        final Object this$summary = this.getSummary();
        final Object other$summary = other.getSummary();
        if (this$summary == null ? other$summary != null : !this$summary.equals(other$summary)) return false;
        final Object this$searchKey = this.getSearchKey();
        final Object other$searchKey = other.getSearchKey();
        if (this$searchKey == null ? other$searchKey != null : !this$searchKey.equals(other$searchKey)) return false;
        final Object this$dataSourceName = this.getDataSourceName();
        final Object other$dataSourceName = other.getDataSourceName();
        if (this$dataSourceName == null ? other$dataSourceName != null : !this$dataSourceName.equals(other$dataSourceName))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof TmSummaryField;
    }

    /**
     * Combines fields as result*59 + hash, with 43 standing for null. For an actionId of "a"
     * (String hash 97) and a null value, the first two steps give 1*59+97 = 156, then 156*59+43 =
     * 9247. The other six fields follow the same pattern with int wrap-around.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $actionId = this.getActionId();
        result = result * PRIME + ($actionId == null ? 43 : $actionId.hashCode());
        final Object $value = this.getValue();
        result = result * PRIME + ($value == null ? 43 : $value.hashCode());
        final Object $tag = this.getTag();
        result = result * PRIME + ($tag == null ? 43 : $tag.hashCode());
        final Object $tags = this.getTags();
        result = result * PRIME + ($tags == null ? 43 : $tags.hashCode());
        final Object $businessInfo = this.getBusinessInfo();
        result = result * PRIME + ($businessInfo == null ? 43 : $businessInfo.hashCode());
        final Object $summary = this.getSummary();
        result = result * PRIME + ($summary == null ? 43 : $summary.hashCode());
        final Object $searchKey = this.getSearchKey();
        result = result * PRIME + ($searchKey == null ? 43 : $searchKey.hashCode());
        final Object $dataSourceName = this.getDataSourceName();
        result = result * PRIME + ($dataSourceName == null ? 43 : $dataSourceName.hashCode());
        return result;
    }

    /**
     * Prints both the deprecated tag and the tags list, each through its own toString.
     */
    public String toString() {
        return "TmSummaryField(actionId=" + this.getActionId() + ", value=" + this.getValue() + ", tag=" + this.getTag() + ", tags=" + this.getTags() + ", businessInfo=" + this.getBusinessInfo() + ", summary=" + this.getSummary() + ", searchKey=" + this.getSearchKey() + ", dataSourceName=" + this.getDataSourceName() + ")";
    }

}
