/*
 * Builds export preview items for solution plans, designers and asset types, one item per input
 * element and in input order. Solution plans and designers have their list DTOs reduced to a
 * base-info DTO by same-name copying. Asset types already arrive as base DTOs.
 */
package com.drarenor.athena.convertor.assembly;

import cn.hutool.core.bean.BeanUtil;

import com.drarenor.athena.dto.assembly.designer.DesignerBaseInfoDTO;
import com.drarenor.athena.dto.assembly.designer.DesignerListDTO;
import com.drarenor.athena.dto.assembly.importexport.AssemblyImportExportRequestDTO.AssetTypeExportPreviewResponseDTO.AssetTypeExportPreviewItem;
import com.drarenor.athena.dto.assembly.importexport.AssemblyImportExportRequestDTO.DesignerExportPreviewResponseDTO.DesignerExportPreviewItem;
import com.drarenor.athena.dto.assembly.importexport.AssemblyImportExportRequestDTO.SolutionPlanExportPreviewResponseDTO.SolutionPlanExportPreviewItem;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanBaseDTO;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanListDTO;
import com.drarenor.athena.dto.assetType.AssetTypeBaseDTO;

import java.util.List;
import java.util.stream.Collectors;

/**
 * 导出预览项转换：只带基础信息，子级列表由导出处理器关联
 */
public class ExportPreviewConvertor {

    public static final ExportPreviewConvertor INSTANCE = new ExportPreviewConvertor();

    public List<SolutionPlanExportPreviewItem> toSolutionPlanExportPreviewItemList(List<SolutionPlanListDTO> solutions) {
        return solutions.stream().map(solution -> {
            SolutionPlanExportPreviewItem item = new SolutionPlanExportPreviewItem();
            // Only properties that SolutionPlanBaseDTO declares survive the copy, so list-only
            // fields of SolutionPlanListDTO are not carried into the preview.
            item.setBaseInfo(BeanUtil.copyProperties(solution, SolutionPlanBaseDTO.class));
            return item;
        }).collect(Collectors.toList());
    }

    public List<DesignerExportPreviewItem> toDesignerExportPreviewItemList(List<DesignerListDTO> designers) {
        return designers.stream().map(designer -> {
            DesignerExportPreviewItem item = new DesignerExportPreviewItem();
            item.setBaseInfo(BeanUtil.copyProperties(designer, DesignerBaseInfoDTO.class));
            return item;
        }).collect(Collectors.toList());
    }

    public List<AssetTypeExportPreviewItem> toAssetTypeExportPreviewItemList(List<AssetTypeBaseDTO> assetTypes) {
        return assetTypes.stream().map(assetType -> {
            AssetTypeExportPreviewItem item = new AssetTypeExportPreviewItem();
            // The asset type is set as base info without BeanUtil conversion. Its icon is also set
            // on the item itself, so the icon shows on both.
            item.setBaseInfo(assetType);
            item.setIcon(assetType.getIcon());
            return item;
        }).collect(Collectors.toList());
    }
}
