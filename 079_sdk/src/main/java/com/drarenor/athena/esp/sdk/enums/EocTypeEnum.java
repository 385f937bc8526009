/*
 * Maps each organisation level to a level tag and to the keys of its eoc and om ids. Each EX_
 * constant shares its level tag with the plain constant of the same level but uses ex_-prefixed
 * keys. For example, EX_COMPANY has org_type_company like COMPANY, but its eoc key is
 * ex_eoc_company_id.
 */
package com.drarenor.athena.esp.sdk.enums;

public enum EocTypeEnum {

    ENTERPRISE("org_type_enterprise", "eoc_enterprise_id", "om_enterprise_id"),

    COMPANY("org_type_company", "eoc_company_id", "om_company_id"),

    SITE("org_type_site", "eoc_site_id", "om_site_id"),

    REGION("org_type_region", "eoc_region_id", "om_region_id"),

    EX_COMPANY("org_type_company", "ex_eoc_company_id", "ex_om_company_id"),

    EX_SITE("org_type_site", "ex_eoc_site_id", "ex_om_site_id"),

    EX_REGION("org_type_region", "ex_eoc_region_id", "ex_om_region_id");

    /**
     * A base constant and its EX_ counterpart share this tag, so the tag alone cannot tell them
     * apart.
     */
    private final String levelTag;

    private final String eocTag;

    private final String omTag;

    EocTypeEnum(String levelTag, String eocTag, String omTag) {
        this.levelTag = levelTag;
        this.eocTag = eocTag;
        this.omTag = omTag;
    }

    public String getLevelTag() {
        return levelTag;
    }

    public String getEocTag() {
        return eocTag;
    }

    public String getOmTag() {
        return omTag;
    }
}
