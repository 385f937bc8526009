/*
 * Carries a tag metadata lookup: the resource content, its tags and their tag definitions, with
 * accessors made by Lombok; the toString written here prints only the response text.
 */
package com.drarenor.athena.atdm.action.dto.uibot;

import com.drarenor.athena.atdm.datasource.domain.ThemeMapTag;
import lombok.Data;

import java.util.List;

/***
 *Meta Tag result object
 */
@Data
public class MetadataTagResult {

    /***
     *Resource Content
     */
    private ThemeMapTagResponse resourceContent;

    /***
     *Resource label
     */
    private List<ThemeMapTag> tags;

    /***
     *Tag definition
     */
    private List<TagDefinition> tagDefinitions;

    @Override
    public String toString() {
        // Gives the text "null" when there is no resource content, so callers always get a
        // non-null string.
        if (resourceContent != null) {
            return resourceContent.getResponse();
        }
        return "null";
    }
}
