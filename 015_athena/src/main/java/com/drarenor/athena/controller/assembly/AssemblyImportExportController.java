/*
 * Exposes HTTP POST endpoints under /assembly for moving solution plans, designers and asset types
 * in and out as ZIP files. Every endpoint follows the same path: it logs the request, then rejects
 * callers for whom ManageBackgroundUserService.isManager() is false by throwing BusinessException
 * code 4006. Otherwise it delegates to AssemblyImportExportService and wraps the result with
 * ResultDto.createSuccess. The three parse endpoints take a multipart upload and return a
 * ParseResultDTO, and confirmImport then applies a ConfirmImportDTO keyed by its importId, as the
 * operation descriptions pair them. The three preview endpoints and exportData cover the opposite
 * direction, and exportData returns a download link string.
 */
package com.drarenor.athena.controller.assembly;

import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.dto.ResultDto;
import com.drarenor.athena.dto.assembly.importexport.AssemblyImportExportRequestDTO;
import com.drarenor.athena.dto.assembly.importexport.AssetTypeExportPreviewReqDto;
import com.drarenor.athena.dto.assembly.importexport.DesignerExportPreviewReqDto;
import com.drarenor.athena.dto.assembly.importexport.SolutionPlanExportPreviewReqDto;
import com.drarenor.athena.service.ManageBackgroundUserService;
import com.drarenor.athena.service.assembly.AssemblyImportExportService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 解决方案导入导出控制器
 * 提供资产类型、设计器、解决方案的导出和导入功能
 */
@Slf4j
@RestController
@RequestMapping("/assembly")
@Validated
@RequiredArgsConstructor
@Tag(name = "导入导出资产、设计器、解决方案", description = "导入导出资产、设计器、解决方案接口")
public class AssemblyImportExportController {

    /**
     * Does all parsing, importing, previewing and exporting; the controller adds only logging and
     * the manager check around each call.
     */
    private final AssemblyImportExportService assemblyImportExportService;
    /**
     * Consulted before every service call in this controller; its isManager() result alone decides
     * whether a request proceeds.
     */
    private final ManageBackgroundUserService manageBackgroundUserService;

    /**
     * 解决方案
     * 上传并解析导入的ZIP文件
     *
     * @param file 上传的ZIP文件
     * @return 解析结果，包含会话ID和解决方案列表
     */
    @PostMapping("/solutionPlan/import/parse")
    @Operation(summary = "解析解决方案", description = "上传并解析导入的ZIP文件，返回会话ID和解决方案、设计器、资产类型列表")
    public ResultDto<AssemblyImportExportRequestDTO.ParseResultDTO> parseSolutionPlanFile(
            @NotNull(message = "文件不能为空") @RequestParam("file") MultipartFile file) {
        
        // Because the class is @Validated, the @NotNull constraint on file is checked before this
        // body runs, so file is non-null here. Logging also runs before the manager check, so
        // rejected uploads are still recorded with their original name and byte size.
        log.info("收到解析解决方案文件请求，文件名: {}, 大小: {}", file.getOriginalFilename(), file.getSize());
        // 判断是否是运维人员
        if(!manageBackgroundUserService.isManager()){
            // Code 4006 is raised without a message, and the service is never called for
            // non-managers.
            throw new BusinessException(4006);
        }
        // Same flow as the designer and asset-type parse endpoints below; only the service method
        // differs, parseSolutionPlan here.
        AssemblyImportExportRequestDTO.ParseResultDTO result = assemblyImportExportService.parseSolutionPlan(file);
        
        return ResultDto.createSuccess(result);
    }

    /**
     * 设计器
     * 上传并解析导入的ZIP文件
     *
     * @param file 上传的ZIP文件
     * @return 解析结果，包含会话ID和设计器列表
     */
    @PostMapping("/designer/import/parse")
    @Operation(summary = "解析设计器", description = "上传并解析导入的ZIP文件，返回会话ID和设计器、资产类型列表")
    public ResultDto<AssemblyImportExportRequestDTO.ParseResultDTO> parseDesignerFile(
            @NotNull(message = "文件不能为空") @RequestParam("file") MultipartFile file) {
        
        log.info("收到解析设计器文件请求，文件名: {}, 大小: {}", file.getOriginalFilename(), file.getSize());
        // 判断是否是运维人员
        if(!manageBackgroundUserService.isManager()){
            throw new BusinessException(4006);
        }
        // Only the service method differs from the solution-plan parse: parseDesigner here.
        AssemblyImportExportRequestDTO.ParseResultDTO result = assemblyImportExportService.parseDesigner(file);
        
        return ResultDto.createSuccess(result);
    }

    /**
     * 资产
     * 上传并解析导入的ZIP文件
     *
     * @param file 上传的ZIP文件
     * @return 解析结果，包含会话ID和资产列表
     */
    @PostMapping("/assetType/import/parse")
    @Operation(summary = "解析资产类型", description = "上传并解析导入的ZIP文件，返回会话ID和资产类型列表")
    public ResultDto<AssemblyImportExportRequestDTO.ParseResultDTO> parseAssetTypeFile(
            @NotNull(message = "文件不能为空") @RequestParam("file") MultipartFile file) {
        
        log.info("收到解析资产类型文件请求，文件名: {}, 大小: {}", file.getOriginalFilename(), file.getSize());
        // 判断是否是运维人员
        if(!manageBackgroundUserService.isManager()){
            throw new BusinessException(4006);
        }
        // Only the service method differs from the other parse endpoints: parseAssetType here.
        AssemblyImportExportRequestDTO.ParseResultDTO result = assemblyImportExportService.parseAssetType(file);
        
        return ResultDto.createSuccess(result);
    }

    /**
     * 确认导入
     * 根据importId和导入项列表，确认导入数据
     *
     * @param confirmDto 确认导入请求DTO
     * @return 导入结果
     */
    @PostMapping("/solutionPlan/combined/import")
    @Operation(summary = "导入", description = "根据importId 和导入项列表确认导入数据")
    public ResultDto<AssemblyImportExportRequestDTO.ConfirmResultDTO> confirmImport(
            @Valid @RequestBody AssemblyImportExportRequestDTO.ConfirmImportDTO confirmDto) {

        // Each list may be absent from the body, so each count falls back to 0 instead of calling
        // size() on null. For example, a body carrying only a designerList of two entries logs 0,
        // 2, 0 for the three counts.
        log.info("收到导入请求，importId: {}, publish: {}, 解决方案数量: {}, 设计器数量: {}, 资产类型数量: {}",
                confirmDto.getImportId(), confirmDto.getPublish(),
                confirmDto.getSolutionPlanList() != null ? confirmDto.getSolutionPlanList().size() : 0,
                confirmDto.getDesignerList() != null ? confirmDto.getDesignerList().size() : 0,
                confirmDto.getAssetTypeList() != null ? confirmDto.getAssetTypeList().size() : 0);

        // 判断是否是运维人员
        if(!manageBackgroundUserService.isManager()){
            throw new BusinessException(4006);
        }
        // @Valid has already applied the DTO's bean-validation constraints before this point, so a
        // body that fails them never reaches the service.
        AssemblyImportExportRequestDTO.ConfirmResultDTO result = assemblyImportExportService.confirmImport(confirmDto);

        return ResultDto.createSuccess(result);
    }

    /**
     * 导出资产/设计器/解决方案
     * 将资产/设计器/解决方案数据导出为ZIP文件，上传到DMC并返回下载链接
     *
     * @param request 导出请求
     * @return 导出结果，包含ZIP文件的下载链接
     */
    @PostMapping("/solutionPlan/combined/export")
    @Operation(summary = "导出", description = "导出资产/设计器/解决方案数据为ZIP文件，上传到DMC并返回下载链接")
    public ResultDto<String> exportData(
            @Valid @RequestBody AssemblyImportExportRequestDTO.ExportRequestDTO request) {

        // The same null-safe counting as in confirmImport: any missing id list is logged as 0
        // rather than failing the request before the manager check.
        log.info("收到导出数据请求，解决方案数量: {}, 设计器数量: {}, 资产类型数量: {}",
                request.getSolutionPlanIdList() != null ? request.getSolutionPlanIdList().size() : 0,
                request.getDesignerIdList() != null ? request.getDesignerIdList().size() : 0,
                request.getAssetTypeIdList() != null ? request.getAssetTypeIdList().size() : 0);

        // 判断是否是运维人员
        if(!manageBackgroundUserService.isManager()){
            throw new BusinessException(4006);
        }
        // 调用Service生成ZIP并上传到DMC，返回下载链接
        String downloadUrl = assemblyImportExportService.exportData(request);

        // The returned link is written to the info log in full.
        log.info("导出成功，下载链接: {}", downloadUrl);
        return ResultDto.createSuccess(downloadUrl);
    }

    /**
     * 解决方案导出预览
     * 查询解决方案列表及其关联的设计器，用于导出预览
     * 支持idList和查询条件两种模式
     *
     * @param reqDto 预览请求
     * @return 预览结果，包含解决方案列表及其关联的设计器信息
     */
    @PostMapping("/solutionPlan/export/preview")
    @Operation(summary = "导出预览-解决方案", description = "查询解决方案列表及其关联的设计器，用于导出预览。支持idList和查询条件两种模式")
    public ResultDto<List<AssemblyImportExportRequestDTO.SolutionPlanExportPreviewResponseDTO.SolutionPlanExportPreviewItem>> previewSolutionPlanExport(
            @Valid @RequestBody SolutionPlanExportPreviewReqDto reqDto) {

        log.info("收到解决方案导出预览请求");
        // 判断是否是运维人员
        if(!manageBackgroundUserService.isManager()){
            throw new BusinessException(4006);
        }
        // The request body is bean-validated by @Valid before this call, and the service's list is
        // passed back unchanged inside the success wrapper.
        List<AssemblyImportExportRequestDTO.SolutionPlanExportPreviewResponseDTO.SolutionPlanExportPreviewItem> result = 
                assemblyImportExportService.previewSolutionPlanExport(reqDto);

        return ResultDto.createSuccess(result);
    }

    /**
     * 设计器导出预览
     * 查询设计器列表及其关联的资产类型，用于导出预览
     * 支持idList和查询条件两种模式
     *
     * @param reqDto 预览请求
     * @return 预览结果，包含设计器列表及其关联的资产类型信息
     */
    @PostMapping("/designer/export/preview")
    @Operation(summary = "导出预览-设计器", description = "查询设计器列表及其关联的资产类型，用于导出预览。支持idList和查询条件两种模式")
    public ResultDto<List<AssemblyImportExportRequestDTO.DesignerExportPreviewResponseDTO.DesignerExportPreviewItem>> previewDesignerExport(
            @Valid @RequestBody DesignerExportPreviewReqDto reqDto) {

        log.info("收到设计器导出预览请求");
        // 判断是否是运维人员
        if(!manageBackgroundUserService.isManager()){
            throw new BusinessException(4006);
        }
        // Mirrors the solution-plan preview; only the request type and previewDesignerExport
        // differ.
        List<AssemblyImportExportRequestDTO.DesignerExportPreviewResponseDTO.DesignerExportPreviewItem> result = 
                assemblyImportExportService.previewDesignerExport(reqDto);

        return ResultDto.createSuccess(result);
    }

    /**
     * 资产类型导出预览
     * 查询资产类型列表，用于导出预览
     * 支持idList和查询条件两种模式
     *
     * @param reqDto 预览请求
     * @return 预览结果，包含资产类型列表信息
     */
    @PostMapping("/assetType/export/preview")
    @Operation(summary = "导出预览-资产类型", description = "查询资产类型列表，用于导出预览。支持idList和查询条件两种模式")
    public ResultDto<List<AssemblyImportExportRequestDTO.AssetTypeExportPreviewResponseDTO.AssetTypeExportPreviewItem>> previewAssetTypeExport(
            @Valid @RequestBody AssetTypeExportPreviewReqDto reqDto) {

        log.info("收到资产类型导出预览请求");
        // 判断是否是运维人员
        if(!manageBackgroundUserService.isManager()){
            throw new BusinessException(4006);
        }
        // Mirrors the other previews; only the request type and previewAssetTypeExport differ.
        List<AssemblyImportExportRequestDTO.AssetTypeExportPreviewResponseDTO.AssetTypeExportPreviewItem> result = 
                assemblyImportExportService.previewAssetTypeExport(reqDto);

        return ResultDto.createSuccess(result);
    }
}
