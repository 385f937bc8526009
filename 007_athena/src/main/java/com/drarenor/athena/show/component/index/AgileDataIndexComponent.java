/*
 * Adds a nested list of components to AbstractComponent, so any AbstractComponent subtype can sit
 * inside one card.
 */
package com.drarenor.athena.show.component.index;

import com.drarenor.athena.show.component.AbstractComponent;

import java.util.List;

import lombok.Data;

/**
 * 指标卡组件(STATISTIC)，group为各个指标分组
 */
@Data
public class AgileDataIndexComponent extends AbstractComponent {
    private List<AbstractComponent> group;
}
