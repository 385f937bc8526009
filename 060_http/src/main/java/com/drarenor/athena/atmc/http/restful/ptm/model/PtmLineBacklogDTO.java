/*
 * The outer class has no fields of its own; only the nested BacklogData carries an id, performer,
 * tenant and proxy token.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.Data;

/**
 * PtmLineBacklogDTO
 */
@Data
public class PtmLineBacklogDTO {

    @Data
    public static class BacklogData {
        private Long id;
        private String performerId;
        private String tenantId;
        private String proxyToken;
    }
}
