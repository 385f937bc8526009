/*
 * A grid component with submit actions, auto-numbering key lists and a base-data flag; because it
 * is a GridComponent, ComponentUtils treats it as a grid when deciding what to collapse.
 */
package com.drarenor.athena.uibot.component.domain;

import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class BasicDataTableComponent extends GridComponent {

    private List<SubmitAction> actions;
    /**
     * 基础资料内容组件取号-自动取号规则组件key值列表
     */
    private Map<String, List<String>> pageDataKeys;

    /**
     * 是否为基础资料
     */
    private Boolean isBaseData;
}
