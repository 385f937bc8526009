/*
 * Lombok @Data bean for a tree: main and right data sources, save, update, delete and move submit
 * actions, and request and edit flags.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl;

import java.util.List;

import lombok.Data;

@Data
public class TreeConfigDTO {
    //主表数据源
    private DataSourceSetDTO mainDataSourceSetDTO;
    private SubmitAction saveAction;
    private SubmitAction updateAction;
    private SubmitAction deleteAction;
    private SubmitAction moveAction;
    private DataSourceSetDTO rightDataSourceSetDTO;
    private Boolean notRequest;
    private Boolean editable;
    //树的最大层级
    private Integer maxLevel;
    //树的fieldconfig
    private List<TreeFieldConfig> fieldConfig;
}
