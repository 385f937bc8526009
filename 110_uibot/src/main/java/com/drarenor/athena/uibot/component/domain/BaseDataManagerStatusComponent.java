/*
 * A grid column definition with two untyped lists: state configuration and state-transition
 * configuration.
 */
package com.drarenor.athena.uibot.component.domain;

import lombok.Data;

import java.util.List;

@Data
public class BaseDataManagerStatusComponent extends GridColumnDef {

    /**
     * 状态配置组件数据
     */
    private List stateConfig;

    /**
     * 状态转变配置组件数据
     */
    private List stateTransferConfig;
}
