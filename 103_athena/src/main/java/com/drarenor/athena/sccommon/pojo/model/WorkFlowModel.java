/*
 * MongoDB document in collection "workflow" for one started workflow instance, built by
 * WorkflowCacheServiceImpl from the model map. It holds the instance and template ids, tenant, EOC
 * company, region and site, status, start time and request parameters.
 */
package com.drarenor.athena.sccommon.pojo.model;

import java.time.LocalDateTime;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * A started workflow instance of a template.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Document(collection = "workflow")
public class WorkFlowModel extends BaseModel {

    @Id
    private String id;

    private String wid;

    private String rid;

    private String tenantId;

    private String templateId;

    private String eocCompanyId;

    private String eocRegionId;

    private String eocSiteId;

    /**
     * A primitive, so a model map without status saves 0.
     */
    private int status;

    private LocalDateTime startTime;

    private Map<String, Object> requestParams;
}
