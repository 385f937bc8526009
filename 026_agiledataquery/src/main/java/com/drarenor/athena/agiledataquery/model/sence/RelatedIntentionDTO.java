/*
 * Links another scene, by its code, to a list of intention names.
 */
package com.drarenor.athena.agiledataquery.model.sence;

import lombok.Data;

import java.util.List;

@Data
public class RelatedIntentionDTO {
    private String relatedSceneCode;
    private List<String> relatedIntentions;
}
