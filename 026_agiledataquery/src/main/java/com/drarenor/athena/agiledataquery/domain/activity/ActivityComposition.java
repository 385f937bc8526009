/*
 * Maps to the MongoDB collection activityComposition, grouping composition codes and activity
 * items under one composition id.
 */
package com.drarenor.athena.agiledataquery.domain.activity;

import java.util.List;
import java.util.Map;

import lombok.Data;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "activityComposition")
@Data
public class ActivityComposition {

    /**
     * The Mongo primary key, separate from compositionId.
     */
    @Id
    private String id;

    private String compositionId;

    private List<String> compositionCodes;

    private List<ActivityCompositionItem> activities;

    /**
     * The inner Map is raw, so its types go unchecked.
     */
    private Map<Integer, Map> compositionSequenceDataKey;
}
