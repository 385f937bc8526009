/*
 * Names the three kinds of record handled by assembly import and export. Each kind carries a code
 * and a description, and updateCount writes that kind's success and skip totals into a
 * ConfirmResultDTO.
 */
package com.drarenor.athena.constants.enums.importexport;

import com.drarenor.athena.dto.assembly.importexport.AssemblyImportExportRequestDTO.ConfirmResultDTO;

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

    /**
     * 把本类型的成功、跳过条数写入导入结果
     */
    public void updateCount(ConfirmResultDTO result, int successCount, int skipCount) {
        // Each call overwrites this type's two counts rather than adding to them. The default
        // branch serves SOLUTION_PLAN, so any constant added later lands in the solution-plan
        // counts unless it gets its own case.
        switch (this) {
            case ASSET_TYPE:
                result.setSuccessAssetTypeCount(successCount);
                result.setSkipAssetTypeCount(skipCount);
                break;
            case DESIGNER:
                result.setSuccessDesignerCount(successCount);
                result.setSkipDesignerCount(skipCount);
                break;
            default:
                result.setSuccessSolutionPlanCount(successCount);
                result.setSkipSolutionPlanCount(skipCount);
        }
    }
}
