/*
 * Holds the runtime configuration of a tree component: imported field data, exported fields, level
 * limit, required-field nodes, editor config, settings and actions. Lombok @Data generates
 * accessors, equals, hashCode and toString.
 */
package com.drarenor.athena.uibot.component.domain;

import com.drarenor.athena.uibot.activity.domain.TmTreeConfig;
import com.drarenor.athena.uibot.activity.domain.TreeConfigDTO;

import java.util.List;

import lombok.Data;

@Data
public class TreeDataComponent extends AbstractDslComponent{

    // 导入：用于传递字段信息，以存储数据
    private TreeConfigDTO treeConfigDTO;

    /**
     * Boxed Boolean, so null means unset.
     */
    private Boolean notRequest;

    // 导出：allFields
    private List<AllFields> allFields;

    // 最大层级
    private Integer maxLevel;

    // 用于关联树必填字段信息
    private List<TreeNode> nodes;

    // 树编辑器配置
    private TmTreeConfig treeConfig;

    // 树设置信息
    private TreeSettingRuntime treeSetting;

    // 树操作信息
    private TreeActionRuntime treeAction;

    private Boolean dragDisable;
}
