/*
 * Entry point for importing and exporting assembly data: solution plans, designers and asset
 * types. Each method passes its argument straight on, either to AssemblyImportHandler (parsing
 * uploads and confirming an import) or to AssemblyExportHandler (export and export previews), and
 * returns that handler's result unchanged. This class holds no state and adds no checks of its
 * own, so any validation or transaction behaviour comes from the handlers.
 */
package com.drarenor.athena.service.assembly;

import com.drarenor.athena.dto.assembly.importexport.AssemblyImportExportRequestDTO.AssetTypeExportPreviewResponseDTO.AssetTypeExportPreviewItem;
import com.drarenor.athena.dto.assembly.importexport.AssemblyImportExportRequestDTO.ConfirmImportDTO;
import com.drarenor.athena.dto.assembly.importexport.AssemblyImportExportRequestDTO.ConfirmResultDTO;
import com.drarenor.athena.dto.assembly.importexport.AssemblyImportExportRequestDTO.DesignerExportPreviewResponseDTO.DesignerExportPreviewItem;
import com.drarenor.athena.dto.assembly.importexport.AssemblyImportExportRequestDTO.ExportRequestDTO;
import com.drarenor.athena.dto.assembly.importexport.AssemblyImportExportRequestDTO.ParseResultDTO;
import com.drarenor.athena.dto.assembly.importexport.AssemblyImportExportRequestDTO.SolutionPlanExportPreviewResponseDTO.SolutionPlanExportPreviewItem;
import com.drarenor.athena.dto.assembly.importexport.AssetTypeExportPreviewReqDto;
import com.drarenor.athena.dto.assembly.importexport.DesignerExportPreviewReqDto;
import com.drarenor.athena.dto.assembly.importexport.SolutionPlanExportPreviewReqDto;
import com.drarenor.athena.service.assembly.importexport.AssemblyExportHandler;
import com.drarenor.athena.service.assembly.importexport.AssemblyImportHandler;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * 组装数据（解决方案、设计器、资产类型）的导入导出，交给导入、导出处理器
 */
@Service
@RequiredArgsConstructor
public class AssemblyImportExportService {

    private final AssemblyImportHandler importHandler;
    private final AssemblyExportHandler exportHandler;

    /**
     * The three parse methods each take one uploaded file per data kind and return a
     * ParseResultDTO. That result feeds the later confirmImport call.
     */
    public ParseResultDTO parseSolutionPlan(MultipartFile file) {
        return importHandler.parseSolutionPlan(file);
    }

    public ParseResultDTO parseDesigner(MultipartFile file) {
        return importHandler.parseDesigner(file);
    }

    public ParseResultDTO parseAssetType(MultipartFile file) {
        return importHandler.parseAssetType(file);
    }

    /**
     * This is the second step of an import, after one of the parse methods.
     */
    public ConfirmResultDTO confirmImport(ConfirmImportDTO confirmDto) {
        return importHandler.confirmImport(confirmDto);
    }

    /**
     * Returns the handler's String result as is.
     */
    public String exportData(ExportRequestDTO request) {
        return exportHandler.exportData(request);
    }

    /**
     * Each preview request carries an optional idList next to the inherited query conditions. The
     * handler decides which of the two applies.
     */
    public List<SolutionPlanExportPreviewItem> previewSolutionPlanExport(SolutionPlanExportPreviewReqDto reqDto) {
        return exportHandler.previewSolutionPlanExport(reqDto);
    }

    public List<DesignerExportPreviewItem> previewDesignerExport(DesignerExportPreviewReqDto reqDto) {
        return exportHandler.previewDesignerExport(reqDto);
    }

    public List<AssetTypeExportPreviewItem> previewAssetTypeExport(AssetTypeExportPreviewReqDto reqDto) {
        return exportHandler.previewAssetTypeExport(reqDto);
    }
}
