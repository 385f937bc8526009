/*
 * Adds tenant, plugin, source level, priority and version to BaseEntity's code; equality includes
 * the code.
 */
package com.drarenor.athena.agiledataquery.domain.common;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class HierarchicalEntity extends BaseEntity {


    private String tenantId;

    private String pluginId;

    private Integer sourceLevel;

    private Integer priority;

    private String version;

    /**
     * The business code is the inherited code, so it stays null until code is set.
     */
    public String entityBizCode() {
        return getCode();
    }
}
