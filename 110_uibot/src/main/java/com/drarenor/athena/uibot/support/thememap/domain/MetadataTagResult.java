/*
 * Tagging outcome that groups a response-text wrapper, its tag definitions and its theme-map tags.
 */
package com.drarenor.athena.uibot.support.thememap.domain;

import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import lombok.Data;
import java.util.List;

@Data
public class MetadataTagResult {
    private ThemeMapTagResponse resourceContent;
    private List<TagDefinition> tagDefinitions;
    private List<ThemeMapTag> tags;
}
