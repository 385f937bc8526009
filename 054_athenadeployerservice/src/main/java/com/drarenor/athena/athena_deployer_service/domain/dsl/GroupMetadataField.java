/*
 * Mutable data holder for a titled, tagged group of metadata fields, with Lombok's @Data
 * generating accessors, equals, hashCode and toString.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import lombok.Data;

@Data
public class GroupMetadataField {
    /**
     * group的名称
     */
    private String title;

    private String tagCode;

    /**
     * Jackson skips this field when reading and writing JSON, so it is only set in code and
     * defaults to 0.
     */
    @JsonIgnore
    private int displayWidth;
    /**
     * 靜態展示用標題
     */
    private String groupFieldShowTitle;

    private List<MetadataField> metadataFields;

    private String tagType;

    /**
     * Also hidden from JSON; defaults to false.
     */
    @JsonIgnore
    private boolean hasManyColumn;
}
