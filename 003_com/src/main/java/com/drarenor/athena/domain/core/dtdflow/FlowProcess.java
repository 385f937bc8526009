/*
 * Tenant-scoped MongoDB document in the process collection describing one flow process: its
 * identity, type, process and design version numbers, project code, and several free-form
 * configuration maps.
 */
package com.drarenor.athena.domain.core.dtdflow;

import com.drarenor.athena.domain.common.TenantObject;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "process")
@Getter
@Setter
public class FlowProcess extends TenantObject {

    private String processId;
    private String processName;
    private Integer processType;
    private Integer processVersion;
    private Integer designVersion;
    private String projectCode;
    /**
     * Each Map<String, Object> field holds schemaless key-value settings that MongoDB stores as
     * nested documents.
     */
    private Map<String, Object> projectConfig;
    private Map<String, Object> processConfig;
    private Map<String, Object> limitConfig;
    private Map<String, Object> bindForm;
    private Map<String, Object> lifecycle;
    private Map<String, Object> customVariable;
    private Map<String, Object> requiredVariables;
    private String adpType;
    private List<Map<String, Object>> dtdVariable;
    private Object personInCharge;
}
