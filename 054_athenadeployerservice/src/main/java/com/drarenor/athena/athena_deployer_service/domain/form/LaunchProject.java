/*
 * Pairs a nullable Boolean status-action flag with a list of state-transfer actions.
 */
package com.drarenor.athena.athena_deployer_service.domain.form;

import java.util.List;

import lombok.Data;

@Data
public class LaunchProject {
    /**
     * 如果resource是启动型，那就需要配置此字段
     */
    private Boolean needStatusAction;
    private List<StateTransferAction> stateTransferAction;
}
