/*
 * Tenant-scoped MongoDB document in the monitorRuleConfig collection, linking a monitor rule id to
 * settings and action ids.
 */
package com.drarenor.athena.agiledataquery.domain.monitorRule;

import com.drarenor.athena.agiledataquery.domain.common.TenantObject;

import java.util.List;
import java.util.Map;

import lombok.Data;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection = "monitorRuleConfig")
public class MonitorRuleConfig extends TenantObject {

    private String monitorRuleId;
    /**
     * Values are untyped Object, so callers cast each entry.
     */
    private Map<String, Object> settings;
    private List<String> checkExecutingActionIds;

}
