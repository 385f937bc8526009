package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

/**
 * 包含子组件的组件
 * @param <T> 子组件类型
 */
public interface ContainComponent<T extends AbstractComponent> {

    /**
     * 获取子组件
     * @return 子组件列表
     */
    @JsonIgnore
    List<T> getSubComponents();
}
