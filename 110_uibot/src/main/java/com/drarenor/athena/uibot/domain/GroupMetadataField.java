/*
 * Groups metadata fields under one tag with a title; Lombok @Data supplies accessors, equality and
 * toString.
 */
package com.drarenor.athena.uibot.domain;

import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Data;

import java.util.List;

@Data
public class GroupMetadataField {
    private String title;
    /** 分组名 */
    private String tagCode;
    /**
     * Left out of Jackson JSON output, as is hasManyColumn below.
     */
    @JsonIgnore
    private int displayWidth;
    private String groupFieldShowTitle;
    /** 分组字段 */
    private List<MetadataField> metadataFields;
    private String tagType;
    @JsonIgnore
    private boolean hasManyColumn;
}
