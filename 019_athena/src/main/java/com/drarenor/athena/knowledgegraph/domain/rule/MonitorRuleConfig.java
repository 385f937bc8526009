/*
 * Mongo document in the monitorRuleConfig collection holding a monitor rule id, a free-form
 * settings map and a list of action ids; Lombok @Data generates its accessors.
 */
package com.drarenor.athena.knowledgegraph.domain.rule;

import com.drarenor.athena.kg.domain.DomainEntity;

import java.util.List;
import java.util.Map;

import lombok.Data;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection="monitorRuleConfig")
@Data
public class MonitorRuleConfig extends DomainEntity {
    private String monitorRuleId;
    /**
     * Values are untyped Objects, so each reader must know and cast the type stored under a key.
     */
    private Map<String, Object> settings;

    private List<String> checkExecutingActionIds;
}
