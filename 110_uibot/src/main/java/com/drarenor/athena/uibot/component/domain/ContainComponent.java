/*
 * Components with children, which ComponentUtils.buildTree reads in order to recurse.
 */
package com.drarenor.athena.uibot.component.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

/**
 * 包含子组件的组件
 */
public interface ContainComponent<T extends AbstractComponent> {
    @JsonIgnore
    List<T> getSubComponents();
}
