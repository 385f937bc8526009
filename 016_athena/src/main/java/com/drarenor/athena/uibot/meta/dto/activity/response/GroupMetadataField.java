/*
 * Groups a titled list of metadata fields under a tag code and tag type.
 */
package com.drarenor.athena.uibot.meta.dto.activity.response;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Setter
@Getter
public class GroupMetadataField {

    private String title;
    private String tagCode;
    @JsonIgnore
    private int displayWidth;
    private String groupFieldShowTitle;
    private List<MetadataField> metadataFields;
    private String tagType;
    @JsonIgnore
    private boolean hasManyColumn;

}
