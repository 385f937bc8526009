/*
 * Holds one monitor rule's settings and action ids as a tenant-scoped document in the MongoDB
 * collection monitorRuleConfig; TenantObject supplies the tenant fields, and Lombok generates
 * accessors.
 */
package com.drarenor.athena.domain.monitorRule;

import com.drarenor.athena.domain.common.TenantObject;

import java.util.List;
import java.util.Map;

import lombok.Data;

import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection = "monitorRuleConfig")
public class MonitorRuleConfig extends TenantObject {

    private String monitorRuleId;
    private Map<String, Object> settings;
    private List<String> checkExecutingActionIds;

}
