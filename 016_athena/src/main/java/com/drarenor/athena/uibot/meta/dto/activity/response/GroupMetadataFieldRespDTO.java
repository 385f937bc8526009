/*
 * Groups a list of metadata fields under one titled tag, with Lombok-generated accessors,
 * constructors and builder.
 */
package com.drarenor.athena.uibot.meta.dto.activity.response;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;

@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class GroupMetadataFieldRespDTO {
    private String title;
    private String tagCode;
    /**
     * Jackson neither writes nor reads this property, nor hasManyColumn below, so both exist only
     * inside Java code.
     */
    @JsonIgnore
    private int displayWidth;
    private String groupFieldShowTitle;
    private List<MetadataFieldRespDTO> metadataFields;
    private String tagType;
    @JsonIgnore
    private boolean hasManyColumn;
}
