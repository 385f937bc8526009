package com.drarenor.athena.constants.enums.importexport;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * 组件导入导出的实体类型
 */
@Getter
@RequiredArgsConstructor
public enum EntityType {

    ASSET_TYPE("assetType", "资产类型"),
    DESIGNER("designer", "设计器"),
    SOLUTION_PLAN("solutionPlan", "解决方案");

    private final String code;
    private final String description;
}
