/*
 * A Spring Data Neo4j query result that pairs an activity and its language with a customization
 * and that customization's language.
 */
package com.drarenor.athena.knowledgegraph.domain;

import com.drarenor.athena.kg.activity.Language;

import lombok.Data;
import org.springframework.data.neo4j.annotation.QueryResult;

@Data
@QueryResult
public class ActivityData {
    private ActivityOld activity;
    private Language language;
    private CustomizationActivity custom;
    private Language customLanguage;
}
