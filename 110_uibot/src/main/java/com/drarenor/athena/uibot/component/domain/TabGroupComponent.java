/*
 * Multi-column layout container whose tabs serve as its sub-components.
 */
package com.drarenor.athena.uibot.component.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Data;

import java.util.List;

/**
 * 用于多列区域的布局
 */
@Data
public class TabGroupComponent extends AbstractDslComponent implements ContainComponent<AbstractComponent> {
    private List<AbstractComponent> tabs;

    /**
     * Returns the tabs list itself; JsonIgnore stops Jackson from writing it a second time as
     * subComponents.
     */
    @Override
    @JsonIgnore
    public List<AbstractComponent> getSubComponents() {
        return tabs;
    }
}
