package com.drarenor.athena.uibot.activity.domain;

import lombok.Data;

import java.util.List;

/**
 * @Description:树表节点配置项
 */
@Data
public class TreeConfigDTO {
    /**
     * 查询action配置
     */
    private DataSourceSetDTO mainDataSourceSetDTO;
    /**
     * 父节点新增子节点的action配置
     */
    private SubmitAction saveAction;
    /**
     * 更新节点的提交action
     */
    private SubmitAction updateAction;
    /**
     * 删除节点
     */
    private SubmitAction deleteAction;
    /**
     * 拖拽节点
     */
    private SubmitAction moveAction;
    /**
     * 右侧表单 查询schema
     */
    private DataSourceSetDTO rightDataSourceSetDTO;
    /**
     * 判断在哪个节点下进行创建时不要提交请求
     */
    private Boolean notRequest;
    /**
     * 树表节点是否可编辑
     */
    private Boolean editable;
    /**
     * 树的层级
     */
    private Integer maxLevel;
    /**
     * 对应树字段的一些配置
     */
    private List<TreeFieldConfig> fieldConfig;
    /**
     * 禁止拖拽
     */
    private Boolean dragDisable;
}
