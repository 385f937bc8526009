/*
 * Holds one presentation record (names, type, owners, links, tenant and user ids, dates as
 * strings); @Data generates accessors, equals, hashCode and toString.
 */
package com.drarenor.athena.agiledataquery.model.ppt;

import java.util.List;

import lombok.Data;

@Data
public class PptDocument {
    private String pptId;
    private String pptName;
    private String pptType;
    private Boolean defaultPpt;
    private String dataType;
    private List<PptDefaultOwner> defaultOwners;
    private String pptDocId;
    private String pptUrl;
    private String tenantId;
    private String userId;
    private String createDate;
    private String expireDate;
    private String pptPageSize;
    private String pptPreviewUrl;
    /**
     * Typed as Object, so any content structure fits and readers must cast it.
     */
    private Object pptContent;
    private String pptCoverUrl;
}
