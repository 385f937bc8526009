/*
 * Mutable layout data holder carrying display settings, a form, nested layouts, components, an
 * execution context and rules; Lombok @Data generates its accessors and equality.
 */
package com.drarenor.athena.uibot.domain;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class DynamicLayout {
    /** 位置 */
    private String position;
    /** 显示状态 */
    private Boolean enableShow;
    private String height;
    private DynamicForm dynamicForm;
    private String title;
    /** 动作是否批次 */
    private boolean allBatch;
    /**
     * Child layouts of this same type, so layouts can nest as a tree.
     */
    private List<DynamicLayout> mainLayout;
    private List<AbstractComponent> layout;
    private ExecuteContext executeContext;
    private List<Map<String, Object>> rules;

}
