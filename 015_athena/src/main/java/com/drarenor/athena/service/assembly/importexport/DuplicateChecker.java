/*
 * Reports which incoming solution plans, designers and asset types already exist, matching them by
 * code. Solution plans are checked one code at a time through findIdByKey, while designers and
 * asset types are resolved in one batch each. The resulting code sets back the CheckResult
 * lookups.
 */
package com.drarenor.athena.service.assembly.importexport;

import com.drarenor.athena.dto.assembly.designer.DesignerSaveDTO;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanSaveDTO;
import com.drarenor.athena.dto.assetType.AssetTypeReqDto;
import com.drarenor.athena.service.assembly.DDesignerService;
import com.drarenor.athena.service.assembly.DSolutionPlanService;
import com.drarenor.athena.service.assetType.DAssetTypeService;
import com.drarenor.athena.utils.CollUtils;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * 按编码（type）检查导入数据是否已存在
 */
@Component
@RequiredArgsConstructor
public class DuplicateChecker {

    private final DSolutionPlanService solutionPlanService;
    private final DDesignerService designerService;
    private final DAssetTypeService assetTypeService;

    public CheckResult checkDuplicates(List<SolutionPlanSaveDTO> solutionPlans, List<DesignerSaveDTO> designers,
                                       List<AssetTypeReqDto> assetTypes) {
        CheckResult result = new CheckResult();
        // One store lookup per plan; a code counts as a duplicate when findIdByKey returns an id.
        result.solutionTypes = CollUtils.map(solutionPlans, SolutionPlanSaveDTO::getType).stream()
                .filter(type -> solutionPlanService.findIdByKey(type) != null)
                .collect(Collectors.toSet());
        // The map holds only codes that exist, so its key set is exactly the duplicate designer
        // codes.
        result.designerTypes = designerService.findIdMapByKeyList(CollUtils.map(designers, DesignerSaveDTO::getType)).keySet();
        // Same batch approach for asset types: existing codes become the key set.
        result.assetTypeTypes = assetTypeService.findTypeIdMapByKeyList(CollUtils.map(assetTypes, AssetTypeReqDto::getType)).keySet();
        return result;
    }

    /**
     * Its sets are assigned only in checkDuplicates; a CheckResult created anywhere else holds
     * null sets, and its lookups throw NullPointerException.
     */
    public static class CheckResult {
        private Set<String> solutionTypes;
        private Set<String> designerTypes;
        private Set<String> assetTypeTypes;

        public boolean isSolutionDuplicate(String type) {
            return solutionTypes.contains(type);
        }

        public boolean isDesignerDuplicate(String type) {
            return designerTypes.contains(type);
        }

        public boolean isAssetTypeDuplicate(String type) {
            return assetTypeTypes.contains(type);
        }
    }
}
