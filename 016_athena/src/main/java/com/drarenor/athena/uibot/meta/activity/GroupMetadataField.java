/*
 * Groups a list of MetadataField entries under a title and tag for Jackson serialization, leaving
 * out two layout-only properties.
 */
package com.drarenor.athena.uibot.meta.activity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;

/**
 * Group Metadata Field
 */
@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class GroupMetadataField {

    private String title;

    private String tagCode;

    /**
     * Jackson skips this field; as a primitive it defaults to 0, not null.
     */
    @JsonIgnore
    private int displayWidth;

    private String groupFieldShowTitle;

    private List<MetadataField> metadataFields;

    private String tagType;

    /**
     * Jackson skips this field too, and it defaults to false when not set.
     */
    @JsonIgnore
    private boolean hasManyColumn;

}
