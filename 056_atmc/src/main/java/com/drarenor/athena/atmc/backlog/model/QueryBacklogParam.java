/*
 * Lombok holder with a builder that bundles a tenant id, user ids, per-user code lists, search
 * terms and a match flag for backlog queries.
 */
package com.drarenor.athena.atmc.backlog.model;

import lombok.Builder;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
@Builder
public class QueryBacklogParam {

    private String tenantId;

    private List<String> userIdList;
    private Map<String, List<String>> userLeachTaskDefCodes;

    private List<String> searchTerms;

    private Boolean matchUser;

}
