/*
 * Lists service and full-text search paths under /restful. The two IEventService entries differ
 * only in their last segment, postByCondition versus getByCondition.
 */
package com.drarenor.athena.atmc.http.constant;

public class DapApiConstant {

    private DapApiConstant(){}

    public static final String DWEVENT_IEVENT_SERVICE_POST_BY_CONDITION =
            "/restful/service/DWEvent/IEventService/postByCondition";

    public static final String DWEVENT_IEVENT_SERVICE_GET_BY_CONDITION =
            "/restful/service/DWEvent/IEventService/getByCondition";

    public static final String SEARCH_SUGGEST_URL = "/restful/standard/Fulltext/suggester/completion";
    public static final String RESTFUL_STANDARD_FULLTEXT_SEARCH = "/restful/standard/Fulltext/search";

    /**
     * The query placeholder is spelled {partnerTenantid} with a lowercase id, and variables
     * expanded by name must use exactly that spelling.
     */
    public static final String TDSC_PARTNER_RELATIONSHIP_VALID_PARTNER_TENANTID_PARTNER_TENANTID =
            "/restful/service/tdsc/PartnerRelationship/Valid?partnerTenantid={partnerTenantid}";

    public static final String TDSC_AUTHORIZATION_VALID = "/restful/service/tdsc/Authorization/valid";

}
