/*
 * Grid column definition adding raw, untyped lists for state and state-transfer configuration;
 * equality ignores GirdColumnDef's fields.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 基本数据管理 -> 单独描述状态管理相关编辑
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class BaseDataManagerStatusComponent extends GirdColumnDef {

    private List stateConfig;

    private List stateTransferConfig;
}
