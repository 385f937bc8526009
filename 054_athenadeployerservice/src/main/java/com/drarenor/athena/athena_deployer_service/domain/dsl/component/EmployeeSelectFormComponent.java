/*
 * Holds the same list of raw maps as the non-form variant, but is built on the common component
 * base.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 负责人员下拉选择框组件
 */
@Data
public class EmployeeSelectFormComponent extends CommonComponent {

    private List<Map> backFills; // 初始化的数据

}
