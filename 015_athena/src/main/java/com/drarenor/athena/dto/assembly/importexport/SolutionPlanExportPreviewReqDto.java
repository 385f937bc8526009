/*
 * Request for a solution plan export preview. It inherits the page conditions and adds explicit
 * ids.
 */
package com.drarenor.athena.dto.assembly.importexport;

import com.drarenor.athena.dto.assembly.solution.SolutionPlanPageQo;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 解决方案导出预览：按主键列表，无主键时按查询条件
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SolutionPlanExportPreviewReqDto extends SolutionPlanPageQo {
    /**
     * Per the class comment, the inherited conditions apply only when this list is empty.
     */
    private List<String> idList;
}
