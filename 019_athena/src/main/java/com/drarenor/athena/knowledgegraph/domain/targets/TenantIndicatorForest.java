/*
 * Maps an "indicatorForest" document that stores one tenant's versioned indicator forest as a flat
 * list of child–parent relations plus free-form extra data. @Valid cascades bean validation into
 * each relation.
 */
package com.drarenor.athena.knowledgegraph.domain.targets;

import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import lombok.Data;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 租戶指標森林
 */
@Document(collection = "indicatorForest")
@Data
public class TenantIndicatorForest {
    private String tenantId;

    /**
     * 版本號碼
     */
    private String version;

    /**
     * 指標關聯
     */
    @Valid
    private List<TenantIndicatorTreeNodeRelation> indicatorRelations;

    /**
     * 擴充資訊
     */
    private Map<String, Object> feature;

}
