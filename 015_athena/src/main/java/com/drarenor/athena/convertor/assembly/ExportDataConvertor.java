/*
 * Turns solution plans, designers and asset types into their save DTOs for export. Each list is
 * mapped element by element with Hutool BeanUtil same-name copying, so a field missing from a save
 * DTO is not exported.
 */
package com.drarenor.athena.convertor.assembly;

import cn.hutool.core.bean.BeanUtil;

import com.drarenor.athena.bo.assembly.Designer;
import com.drarenor.athena.bo.assembly.SolutionPlan;
import com.drarenor.athena.dto.assembly.designer.DesignerSaveDTO;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanSaveDTO;
import com.drarenor.athena.dto.assetType.AssetTypeReqDto;
import com.drarenor.athena.mongodb.domain.assetType.AssetType;

import java.util.List;
import java.util.stream.Collectors;

/**
 * 导出数据转换：导出的是各实体的保存 DTO，导入时原样保存
 */
public class ExportDataConvertor {

    public static final ExportDataConvertor INSTANCE = new ExportDataConvertor();

    public List<SolutionPlanSaveDTO> toSolutionPlanSaveDTOList(List<SolutionPlan> solutions) {
        // Each element becomes a new DTO, in input order, and an empty list gives an empty list.
        return solutions.stream().map(v -> BeanUtil.copyProperties(v, SolutionPlanSaveDTO.class)).collect(Collectors.toList());
    }

    public List<DesignerSaveDTO> toDesignerSaveDTOList(List<Designer> designers) {
        return designers.stream().map(v -> BeanUtil.copyProperties(v, DesignerSaveDTO.class)).collect(Collectors.toList());
    }

    public List<AssetTypeReqDto> toAssetTypeSaveDTOList(List<AssetType> assetTypes) {
        return assetTypes.stream().map(v -> BeanUtil.copyProperties(v, AssetTypeReqDto.class)).collect(Collectors.toList());
    }
}
