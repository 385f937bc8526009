/*
 * Links one metadata id to its list of tag results.
 */
package com.drarenor.athena.uibot.support.thememap.domain;

import lombok.Data;
import java.util.List;

@Data
public class TaggingData {
    private String metadataId;
    private List<MetadataTagResult> metadataTagResult;
}
