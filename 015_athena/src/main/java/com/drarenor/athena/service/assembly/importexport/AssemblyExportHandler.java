/*
 * Builds export ZIP packages and export previews for solution plans, designers and asset types.
 * exportData picks one top-level id list and walks down the hierarchy: solutions lead to their
 * designers, and designers to their asset types. ExportDataContext records the ids already seen
 * and gathers the fetched entities. Those entities are converted to save DTOs, zipped into a temp
 * file, uploaded to DMC, and the share URL is returned. The preview methods load one level by ids
 * or by condition into an ExportPreviewQueryContext, batch-load each child level, and then swap
 * placeholder child items for fully loaded ones, asset types into designers first and then
 * designers into solutions.
 */
package com.drarenor.athena.service.assembly.importexport;

import cn.hutool.core.collection.CollUtil;

import com.drarenor.athena.bo.assembly.Designer;
import com.drarenor.athena.bo.assembly.SolutionPlan;
import com.drarenor.athena.convertor.assembly.ExportDataConvertor;
import com.drarenor.athena.convertor.assembly.ExportPreviewConvertor;
import com.drarenor.athena.dto.PageReqCondition;
import com.drarenor.athena.dto.Pagination;
import com.drarenor.athena.dto.assembly.designer.DesignerBaseInfoDTO;
import com.drarenor.athena.dto.assembly.designer.DesignerDetailDTO;
import com.drarenor.athena.dto.assembly.designer.DesignerListDTO;
import com.drarenor.athena.dto.assembly.designer.DesignerPageQo;
import com.drarenor.athena.dto.assembly.importexport.AssemblyImportExportRequestDTO.AssetTypeExportPreviewResponseDTO.AssetTypeExportPreviewItem;
import com.drarenor.athena.dto.assembly.importexport.AssemblyImportExportRequestDTO.DesignerExportPreviewResponseDTO.DesignerExportPreviewItem;
import com.drarenor.athena.dto.assembly.importexport.AssemblyImportExportRequestDTO.ExportRequestDTO;
import com.drarenor.athena.dto.assembly.importexport.AssemblyImportExportRequestDTO.SolutionPlanExportPreviewResponseDTO.SolutionPlanExportPreviewItem;
import com.drarenor.athena.dto.assembly.importexport.AssetTypeExportPreviewReqDto;
import com.drarenor.athena.dto.assembly.importexport.DesignerExportPreviewReqDto;
import com.drarenor.athena.dto.assembly.importexport.SolutionPlanExportPreviewReqDto;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanListDTO;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanPageQo;
import com.drarenor.athena.dto.assetType.AssetTypeBaseDTO;
import com.drarenor.athena.dto.assetType.AssetTypeListConditionReqDto;
import com.drarenor.athena.dto.assetType.AssetTypeListResDto;
import com.drarenor.athena.mongodb.domain.assetType.AssetType;
import com.drarenor.athena.service.assembly.DDesignerService;
import com.drarenor.athena.service.assembly.DSolutionPlanService;
import com.drarenor.athena.service.assembly.importexport.file.ZipFileBuilder;
import com.drarenor.athena.service.assembly.importexport.file.ZipFileBuilder.ExportData;
import com.drarenor.athena.service.assetType.DAssetTypeService;
import com.drarenor.athena.service.dmc.DmcService;
import com.drarenor.athena.utils.CollUtils;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

import static com.drarenor.athena.constants.ImportExportConstants.EXPORT_TIMESTAMP_FORMATTER;
import static com.drarenor.athena.constants.ImportExportConstants.TEMP_DIR;

/**
 * 集成导入导出统一导出处理器
 * <p>
 * 处理解决方案、设计器、资产类型的导出逻辑：
 * <ul>
 *   <li>层级导出：导出父级时自动关联导出子级数据</li>
 *   <li>DTO转换：将查询结果转换为导出DTO格式</li>
 *   <li>ZIP构建：构建和上传ZIP文件</li>
 * </ul>
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class AssemblyExportHandler {

    /**
     * All collaborators are final, so Lombok's RequiredArgsConstructor generates the constructor
     * that Spring uses to inject them.
     */
    private final ZipFileBuilder zipFileBuilder;
    private final DSolutionPlanService solutionPlanService;
    private final DDesignerService designerService;
    private final DAssetTypeService assetTypeService;
    /**
     * Used only by uploadToDmc, first to store the finished ZIP and then to turn the stored file
     * id into a share URL.
     */
    private final DmcService dmcService;

    /**
     * 导出数据（层级模式）
     * <p>
     * 根据传入的ID列表自动识别导出类型：
     * <ul>
     *   <li>solutionPlanIdList有值 → 导出解决方案（层级：解决方案→设计器→资产类型）</li>
     *   <li>designerIdList有值 → 导出设计器（层级：设计器→资产类型）</li>
     *   <li>assetTypeIdList有值 → 导出资产类型</li>
     * </ul>
     *
     * @param request 导出请求
     * @return 下载URL
     */
    public String exportData(ExportRequestDTO request) {
        // Every failure is logged and rethrown as IllegalStateException with the cause kept,
        // including the IllegalArgumentException for an empty selection below. Callers therefore
        // see IllegalStateException, never IllegalArgumentException.
        try {
            // The timestamp goes into the ZIP name, so exports made at different moments get
            // different temp file and upload names. Its exact shape comes from
            // EXPORT_TIMESTAMP_FORMATTER.
            String timestamp = LocalDateTime.now().format(EXPORT_TIMESTAMP_FORMATTER);
            String fileName = null;

            // 创建导出数据上下文
            ExportDataContext context = new ExportDataContext();

            // 1. 按优先级判断导出场景并查询数据
            if (CollUtil.isNotEmpty(request.getSolutionPlanIdList())) {
                // 场景1: 导出解决方案（层级模式）
                querySolutionsForExport(context, request.getSolutionPlanIdList());
                // Only the first non-empty list in the order solutions, designers, asset types is
                // used as the top level. For example, if solutionPlanIdList and assetTypeIdList
                // are both filled, the asset type ids in the request are ignored, and only asset
                // types reached through the solutions' designers get exported.
                fileName = String.format("解决方案-%s.zip", timestamp);

            } else if (CollUtil.isNotEmpty(request.getDesignerIdList())) {
                // 场景2: 导出设计器（层级模式）
                queryDesignersForExport(context, request.getDesignerIdList());
                // Reached only when solutionPlanIdList is null or empty; the designer cascade then
                // also pulls in each designer's asset types.
                fileName = String.format("设计器-%s.zip", timestamp);

            } else if (CollUtil.isNotEmpty(request.getAssetTypeIdList())) {
                // 场景3: 导出资产类型
                queryAssetTypesForExport(context, request.getAssetTypeIdList());
                // Asset types have no children, so this branch fetches only the listed ids.
                fileName = String.format("资产类型-%s.zip", timestamp);
            }

            // fileName stays null only when all three id lists are null or empty, which is the
            // case reported here as nothing selected.
            if (fileName == null) {
                throw new IllegalArgumentException("没有选择要导出的数据");
            }

            // 2. 构建导出数据并转换为导出DTO
            ZipFileBuilder.ExportData data = new ZipFileBuilder.ExportData();
            // The context lists are created lazily and stay null when no entity was found, for
            // example when every requested id is unknown. The matching ExportData field is then
            // left unset, yet a ZIP is still built and uploaded.
            if (CollUtil.isNotEmpty(context.solutionPlans)) {
                data.setSolutionPlans(ExportDataConvertor.INSTANCE.toSolutionPlanSaveDTOList(context.solutionPlans));
            }
            if (CollUtil.isNotEmpty(context.designers)) {
                data.setDesigners(ExportDataConvertor.INSTANCE.toDesignerSaveDTOList(context.designers));
            }
            if (CollUtil.isNotEmpty(context.assetTypes)) {
                data.setAssetTypes(ExportDataConvertor.INSTANCE.toAssetTypeSaveDTOList(context.assetTypes));
            }

            // The counts are read null-safely because the ExportData fields stay unset for levels
            // that produced no entities.
            log.info("导出数据成功(层级模式): 解决方案={}, 设计器={}, 资产类型={}",
                    data.getSolutionPlans() != null ? data.getSolutionPlans().size() : 0,
                    data.getDesigners() != null ? data.getDesigners().size() : 0,
                    data.getAssetTypes() != null ? data.getAssetTypes().size() : 0);

            // 3. 构建ZIP并上传
            return buildZipAndUpload(data, fileName);

        } catch (Exception e) {
            log.error("导出数据失败", e);
            throw new IllegalStateException("导出数据失败: " + e.getMessage(), e);
        }
    }

    /**
     * 解决方案导出预览（支持按主键列表和按查询条件两种方式）
     * 多层级递归导出：解决方案 → 设计器 → 资产类型
     *
     * @param reqDto 导出请求DTO
     * @return 解决方案级别的导出预览列表
     */
    public List<SolutionPlanExportPreviewItem> previewSolutionPlanExport(SolutionPlanExportPreviewReqDto reqDto) {
        // The whole request DTO is logged, including the id list or the query condition fields.
        log.info("解决方案导出预览: {}", reqDto);

        try {
            List<SolutionPlanExportPreviewItem> result;
            // A non-empty idList wins, and the query condition is then ignored. reqDto is itself
            // passed as the SolutionPlanPageQo condition, so the request type doubles as the query
            // object.
            if (CollUtil.isNotEmpty(reqDto.getIdList())) {
                // 方式1：按主键列表查询
                result = previewSolutionsByIdList(reqDto.getIdList());
            } else {
                // 方式2：按查询条件查询
                result = previewSolutionsByCondition(reqDto);
            }

            // The count is for top-level solution items only; nested designers and asset types are
            // not included.
            log.info("解决方案导出预览完成: count={}", result.size());
            return result;

        } catch (Exception e) {
            // Errors from either the id path or the condition path end up here and are wrapped the
            // same way as in exportData.
            log.error("解决方案导出预览失败", e);
            throw new IllegalStateException("解决方案导出预览失败: " + e.getMessage(), e);
        }
    }

    /**
     * 设计器导出预览（支持按主键列表和按查询条件两种方式）
     * 多层级递归导出：设计器 → 资产类型
     *
     * @param reqDto 导出请求DTO
     * @return 设计器级别的导出预览列表
     */
    public List<DesignerExportPreviewItem> previewDesignerExport(DesignerExportPreviewReqDto reqDto) {
        // As in the solution preview, ids take precedence over the condition, and reqDto serves as
        // the DesignerPageQo.
        log.info("设计器导出预览: {}", reqDto);

        try {
            List<DesignerExportPreviewItem> result;
            // With no ids, previewDesignersByCondition loads every designer that matches the
            // condition in a single page.
            if (CollUtil.isNotEmpty(reqDto.getIdList())) {
                // 方式1：按主键列表查询
                result = previewDesignersByIdList(reqDto.getIdList());
            } else {
                // 方式2：按查询条件查询
                result = previewDesignersByCondition(reqDto);
            }

            log.info("设计器导出预览完成: count={}", result.size());
            return result;

        } catch (Exception e) {
            // Any failure in the designer lookup or the asset type enrichment is wrapped here as
            // IllegalStateException.
            log.error("设计器导出预览失败", e);
            throw new IllegalStateException("设计器导出预览失败: " + e.getMessage(), e);
        }
    }

    /**
     * 资产类型导出预览（支持按主键列表和按查询条件两种方式）
     *
     * @param reqDto 导出请求DTO
     * @return 资产类型级别的导出预览列表
     */
    public List<AssetTypeExportPreviewItem> previewAssetTypeExport(AssetTypeExportPreviewReqDto reqDto) {
        // Asset types are the leaf level, so this preview never loads child data.
        log.info("资产类型导出预览: {}", reqDto);

        try {
            List<AssetTypeExportPreviewItem> result;
            // The id path converts service base DTOs, while the condition path below builds items
            // by hand from list rows.
            if (CollUtil.isNotEmpty(reqDto.getIdList())) {
                // 方式1：按主键列表查询
                result = previewAssetTypesByIdList(reqDto.getIdList());
            } else {
                // 方式2：按查询条件查询
                result = previewAssetTypesByCondition(reqDto);
            }

            log.info("资产类型导出预览完成: count={}", result.size());
            return result;

        } catch (Exception e) {
            // Failures are wrapped in the same way as in the other two preview methods.
            log.error("资产类型导出预览失败", e);
            throw new IllegalStateException("资产类型导出预览失败: " + e.getMessage(), e);
        }
    }

    // ==================== 内部上下文类 ====================

    /**
     * 导出数据上下文
     * <p>
     * 用于收集和管理导出过程中的数据，支持去重和层级查询
     */
    private static class ExportDataContext {
        /**
         * 已处理的解决方案ID集合（用于去重）
         */
        private final Set<String> processedSolutionIds = new HashSet<>();

        /**
         * 已处理的设计器ID集合（用于去重）
         */
        private final Set<String> processedDesignerIds = new HashSet<>();

        /**
         * 已处理的资产类型ID集合（用于去重）
         */
        private final Set<String> processedAssetTypeIds = new HashSet<>();

        /**
         * 解决方案列表
         */
        private List<SolutionPlan> solutionPlans;

        /**
         * 设计器列表
         */
        private List<Designer> designers;

        /**
         * 资产类型列表
         */
        private List<AssetType> assetTypes;

        /**
         * 添加解决方案ID，返回是否是新添加的
         *
         * @param id 解决方案ID
         * @return 是否新添加
         */
        public boolean addSolutionId(String id) {
            // Set.add returns false when the id was already recorded in this context, for example
            // a designer shared by two solutions. The id callback passed to queryEntitiesByIdList
            // relies on that return value. The set lives for one exportData call, because each
            // call creates a new context.
            return processedSolutionIds.add(id);
        }

        /**
         * 添加设计器ID，返回是否是新添加的
         *
         * @param id 设计器ID
         * @return 是否新添加
         */
        public boolean addDesignerId(String id) {
            // Shares the same contract as addSolutionId, so a designer reached from several
            // solutions, or listed twice, is marked as seen after the first time.
            return processedDesignerIds.add(id);
        }

        /**
         * 添加资产类型ID，返回是否是新添加的
         *
         * @param id 资产类型ID
         * @return 是否新添加
         */
        public boolean addAssetTypeId(String id) {
            // Asset types reached from several designers are recorded once per export call through
            // this set.
            return processedAssetTypeIds.add(id);
        }

        /**
         * 添加解决方案列表
         *
         * @param solutions 解决方案列表
         */
        public void addSolutionPlans(List<SolutionPlan> solutions) {
            // The list is created on first use, so null means nothing was collected at this level.
            // exportData's isNotEmpty checks treat null and empty alike.
            if (this.solutionPlans == null) {
                this.solutionPlans = new ArrayList<>();
            }
            this.solutionPlans.addAll(solutions);
        }

        /**
         * 添加设计器列表
         *
         * @param designers 设计器列表
         */
        public void addDesigners(List<Designer> designers) {
            // Designers can arrive in more than one batch, directly or through the solution
            // cascade, so each batch is appended rather than replacing the list.
            if (this.designers == null) {
                this.designers = new ArrayList<>();
            }
            this.designers.addAll(designers);
        }

        /**
         * 添加资产类型列表
         *
         * @param assetTypes 资产类型列表
         */
        public void addAssetTypes(List<AssetType> assetTypes) {
            // Appends each batch of fetched asset types; the list stays null if no batch ever
            // arrives.
            if (this.assetTypes == null) {
                this.assetTypes = new ArrayList<>();
            }
            this.assetTypes.addAll(assetTypes);
        }
    }

    /**
     * 导出预览查询上下文
     * <p>
     * 用于收集预览过程中的数据，简化批量操作参数传递
     */
    private static class ExportPreviewQueryContext {
        /**
         * 解决方案导出预览项列表
         */
        private List<SolutionPlanExportPreviewItem> solutionPreviewItems;

        /**
         * 设计器导出预览项列表
         */
        private List<DesignerExportPreviewItem> designerPreviewItems;

        /**
         * 资产类型导出预览项列表
         */
        private List<AssetTypeExportPreviewItem> assetTypePreviewItems;

        /**
         * 设计器预览项Map（ID -> Item），用于快速查找和去重
         */
        private Map<String, DesignerExportPreviewItem> designerPreviewItemMap;

        /**
         * 资产类型预览项Map（objId -> Item），用于快速查找和去重
         */
        private Map<String, AssetTypeExportPreviewItem> assetTypePreviewItemMap;

        /**
         * 设置解决方案预览项列表并转换
         */
        public void setSolutionBasesAndConvert(List<SolutionPlanListDTO> solutionBases) {
            // Overwrites any earlier list instead of merging; each preview call creates its own
            // context, so nothing carries over between requests.
            this.solutionPreviewItems = ExportPreviewConvertor.INSTANCE.toSolutionPlanExportPreviewItemList(solutionBases);
        }

        /**
         * 设置设计器预览项列表并转换，同时构建Map
         */
        public void setDesignerBasesAndConvert(List<DesignerListDTO> designerBases) {
            this.designerPreviewItems = ExportPreviewConvertor.INSTANCE.toDesignerExportPreviewItemList(designerBases);
            // The map is built from the same item objects as the list. setAssetTypeList calls made
            // while walking the list are therefore visible through the map, which
            // linkDesignersToSolutions depends on.
            this.designerPreviewItemMap = CollUtils.toMap(this.designerPreviewItems, item -> item.getBaseInfo().getId());
        }

        /**
         * 设置资产类型预览项列表并转换，同时构建Map
         */
        public void setAssetTypeBasesAndConvert(List<AssetTypeBaseDTO> assetTypeBases) {
            this.assetTypePreviewItems = ExportPreviewConvertor.INSTANCE.toAssetTypeExportPreviewItemList(assetTypeBases);
            // Asset types are keyed by objId, not id, matching the key that
            // linkAssetTypesToDesigners looks up.
            this.assetTypePreviewItemMap = CollUtils.toMap(this.assetTypePreviewItems, item -> item.getBaseInfo().getObjId());
        }
    }

    // ==================== 内部查询逻辑 ====================

    /**
     * 从解决方案基类对象列表中提取设计器ID列表
     *
     * @param solutionBos 解决方案基类对象列表
     * @return 设计器ID列表
     */
    private List<String> extractDesignerIdsFromSolutionBos(List<SolutionPlan> solutionBos) {
        // Callers only test the result with isEmpty, so the immutable empty list is never
        // modified.
        if (CollUtil.isEmpty(solutionBos)) {
            return Collections.emptyList();
        }
        // A solution whose designerList is null contributes no ids, because emptyIfNull turns it
        // into an empty collection. The ids are taken from each DesignerBaseInfoDTO in order.
        return CollUtils.flatMap(solutionBos, v -> CollUtil.emptyIfNull(v.getDesignerList()).stream().map(DesignerBaseInfoDTO::getId));
    }

    /**
     * 按解决方案ID列表查询解决方案及其关联的设计器（层级模式）
     * <p>
     * 递归导出：解决方案 → 设计器 → 资产类型
     * </p>
     *
     * @param context           导出数据上下文
     * @param solutionIdList    解决方案ID列表
     */
    private void querySolutionsForExport(ExportDataContext context, List<String> solutionIdList) {
        //  批量查询解决方案
        List<SolutionPlan> solutionBos = AssemblyImportExportUtils.queryEntitiesByIdList(
                solutionIdList,
                context::addSolutionId,
                solutionPlanService::findByIds
        );
        // If no solution came back, the method returns before any designer lookup, so the export's
        // lower levels stay empty.
        if (solutionBos.isEmpty()) {
            return;
        }

        // 收集解决方案
        context.addSolutionPlans(solutionBos);

        // 递归导出关联的设计器
        List<String> designerIds = this.extractDesignerIdsFromSolutionBos(solutionBos);
        // The designer cascade shares the same context, so designer ids already seen in this
        // export go through the same addDesignerId callback.
        if (!designerIds.isEmpty()) {
            queryDesignersForExport(context, designerIds);
        }
    }

    /**
     * 按设计器ID列表查询设计器及其关联的资产类型（层级模式）
     * <p>
     * 递归导出：设计器 → 资产类型
     * </p>
     *
     * @param context        导出数据上下文
     * @param designerIdList 设计器ID列表
     */
    private void queryDesignersForExport(ExportDataContext context, List<String> designerIdList) {
        // ✅ 批量查询设计器
        List<Designer> designerBos = AssemblyImportExportUtils.queryEntitiesByIdList(
                designerIdList,
                context::addDesignerId,
                designerService::findByIds
        );
        // Nothing was fetched for these ids, so the asset type step is skipped for this batch.
        if (designerBos.isEmpty()) {
            return;
        }

        // 收集设计器
        context.addDesigners(designerBos);

        // 递归导出关联的资产类型
        List<String> assetTypeIds = this.extractAssetTypeIdsFromDesignerBos(designerBos);
        // The asset type lookup also goes through the shared context, so asset types shared by
        // several designers meet the same addAssetTypeId callback.
        if (!assetTypeIds.isEmpty()) {
            queryAssetTypesForExport(context, assetTypeIds);
        }
    }

    /**
     * 按资产类型ID列表查询资产类型
     *
     * @param context           导出数据上下文
     * @param assetTypeIdList   资产类型ID列表
     */
    private void queryAssetTypesForExport(ExportDataContext context, List<String> assetTypeIdList) {
        // ✅ 批量查询资产类型
        List<AssetType> assetTypeEntities = AssemblyImportExportUtils.queryEntitiesByIdList(
                assetTypeIdList,
                context::addAssetTypeId,
                assetTypeService::findByIds
        );
        // An empty result leaves context.assetTypes untouched, possibly still null.
        if (assetTypeEntities.isEmpty()) {
            return;
        }

        // 收集资产类型实体
        context.addAssetTypes(assetTypeEntities);
    }

    /**
     * 从设计器基类对象列表中提取资产类型ID列表
     *
     * @param designerBos 设计器基类对象列表
     * @return 资产类型ID列表
     */
    private List<String> extractAssetTypeIdsFromDesignerBos(List<Designer> designerBos) {
        // The guard returns an immutable empty list when there are no designers to inspect.
        if (CollUtil.isEmpty(designerBos)) {
            return Collections.emptyList();
        }
        // A designer with no related asset type object contributes nothing. Otherwise obtainAll
        // gathers its asset types, and their objId values, not plain ids, become the next query's
        // keys.
        return CollUtils.flatMap(designerBos, v -> Optional.ofNullable(v.getRelatedAssetType()).map(DesignerDetailDTO.RelatedAssetTypeDTO::obtainAll).orElse(Collections.emptyList()).stream().map(AssetTypeBaseDTO::getObjId));
    }

    // ==================== 内部预览查询方法 ====================

    /**
     * 按主键列表预览解决方案导出
     * 使用 queryAndBuild 模式统一处理子数据查询和关联
     *
     * @param idList 解决方案ID列表
     * @return 解决方案级别的导出预览列表
     */
    private List<SolutionPlanExportPreviewItem> previewSolutionsByIdList(List<String> idList) {
        // A fresh context per call keeps preview state apart between requests.
        ExportPreviewQueryContext context = new ExportPreviewQueryContext();

        // 步骤1: 批量查询解决方案 BO
        List<SolutionPlanListDTO> solutionBases = solutionPlanService.findBaseListById(idList);
        // A mutable empty list is returned when none of the ids matched, and child lookups are
        // skipped.
        if (solutionBases.isEmpty()) {
            return new ArrayList<>();
        }

        // 步骤2: 设置解决方案预览项并转换
        context.setSolutionBasesAndConvert(solutionBases);

        // 步骤3: 查询并填充所有层级的子数据（设计器和资产类型）
        queryAndBuildChildDataForSolutions(context);

        // The items returned here are the same objects whose designer lists were replaced during
        // the child build.
        return context.solutionPreviewItems;
    }

    /**
     * 按查询条件预览解决方案导出
     * 使用 queryAndBuild 模式统一处理子数据查询和关联
     *
     * @param queryCondition 查询条件
     * @return 解决方案级别的导出预览列表
     */
    private List<SolutionPlanExportPreviewItem> previewSolutionsByCondition(SolutionPlanPageQo queryCondition) {
        // The condition is run as one page with pageSize Integer.MAX_VALUE, so every matching
        // solution is returned at once instead of one page.
        PageReqCondition<SolutionPlanPageQo> condition = new PageReqCondition<>();
        condition.setCondition(queryCondition);
        condition.setPageNum(1);
        condition.setPageSize(Integer.MAX_VALUE);

        Pagination<SolutionPlanListDTO> pagination = solutionPlanService.findList(condition);
        // A null or empty data list both yield an empty mutable result.
        if (pagination.getData() == null || pagination.getData().isEmpty()) {
            return new ArrayList<>();
        }

        // 步骤1: 创建上下文并设置解决方案预览项
        ExportPreviewQueryContext context = new ExportPreviewQueryContext();
        context.setSolutionBasesAndConvert(pagination.getData());

        // 步骤2: 查询并填充所有层级的子数据（设计器和资产类型）
        queryAndBuildChildDataForSolutions(context);

        return context.solutionPreviewItems;
    }

    /**
     * 按主键列表预览设计器导出
     * 使用 queryAndBuild 模式统一处理子数据查询和关联
     *
     * @param idList 设计器ID列表
     * @return 设计器级别的导出预览列表
     */
    private List<DesignerExportPreviewItem> previewDesignersByIdList(List<String> idList) {
        // This follows the same steps as the solution id path, starting one level lower.
        ExportPreviewQueryContext context = new ExportPreviewQueryContext();

        // 步骤1: 批量查询设计器 BO
        List<DesignerListDTO> designerBases = designerService.findBaseListById(idList);
        // If no designer matched, the method returns before collecting any asset type ids.
        if (designerBases.isEmpty()) {
            return new ArrayList<>();
        }

        // 步骤2: 设置设计器预览项并转换
        context.setDesignerBasesAndConvert(designerBases);

        // 步骤3: 查询并填充子数据（资产类型）并关联
        queryAndBuildChildDataForDesigners(context);

        // Each returned designer already holds its fully loaded asset type items, swapped in by
        // linkAssetTypesToDesigners.
        return context.designerPreviewItems;
    }

    /**
     * 按查询条件预览设计器导出
     * 使用 queryAndBuild 模式统一处理子数据查询和关联
     *
     * @param queryCondition 查询条件
     * @return 设计器级别的导出预览列表
     */
    private List<DesignerExportPreviewItem> previewDesignersByCondition(DesignerPageQo queryCondition) {
        // As with solutions, a single page of Integer.MAX_VALUE size loads every designer that
        // matches the condition.
        PageReqCondition<DesignerPageQo> condition = new PageReqCondition<>();
        condition.setCondition(queryCondition);
        condition.setPageNum(1);
        condition.setPageSize(Integer.MAX_VALUE);

        Pagination<DesignerListDTO> pagination = designerService.findList(condition);
        // Both the null case and the empty case yield an empty mutable list.
        if (pagination.getData() == null || pagination.getData().isEmpty()) {
            return new ArrayList<>();
        }

        // 步骤1: 创建上下文并设置设计器预览项
        ExportPreviewQueryContext context = new ExportPreviewQueryContext();
        context.setDesignerBasesAndConvert(pagination.getData());

        // 步骤2: 查询并填充子数据（资产类型）并关联
        queryAndBuildChildDataForDesigners(context);

        return context.designerPreviewItems;
    }

    /**
     * 按主键列表预览资产类型导出
     *
     * @param objIdList 资产类型objId列表
     * @return 资产类型级别的导出预览列表
     */
    private List<AssetTypeExportPreviewItem> previewAssetTypesByIdList(List<String> objIdList) {
        // The context is used here only for its converter call; the map it builds goes unread on
        // this path.
        ExportPreviewQueryContext context = new ExportPreviewQueryContext();

        // 步骤1: 批量查询资产类型 BO
        List<AssetTypeBaseDTO> assetTypeBases = assetTypeService.findBaseListById(objIdList);
        // An empty lookup result returns a fresh empty list.
        if (assetTypeBases.isEmpty()) {
            return new ArrayList<>();
        }

        // 步骤2: 设置资产类型预览项并转换（资产类型无子级，直接使用转换结果）
        context.setAssetTypeBasesAndConvert(assetTypeBases);

        // These items have no children, so the converted list is returned without further lookups.
        return context.assetTypePreviewItems;
    }

    /**
     * 按查询条件预览资产类型导出
     *
     * @param conditionReqDto 查询条件
     * @return 资产类型级别的导出预览列表
     */
    private List<AssetTypeExportPreviewItem> previewAssetTypesByCondition(AssetTypeListConditionReqDto conditionReqDto) {
        // Loads every matching asset type in one page of Integer.MAX_VALUE rows.
        PageReqCondition<AssetTypeListConditionReqDto> condition = new PageReqCondition<>();
        condition.setCondition(conditionReqDto);
        condition.setPageNum(1);
        condition.setPageSize(Integer.MAX_VALUE);

        // The rows come from getAssetTypeList, not findBaseListById, which is why they are mapped
        // by hand below instead of through ExportPreviewConvertor.
        Pagination<AssetTypeListResDto> pagination = assetTypeService.getAssetTypeList(condition);
        if (pagination.getData() == null || pagination.getData().isEmpty()) {
            // No matching rows gives an empty mutable list.
            return new ArrayList<>();
        }

        // 转换为预览项（直接基于查询结果，无需二次查询）
        return pagination.getData().stream()
                .map(listResDto -> {
                    // Each list row becomes one preview item, and only objId, type, name and icon
                    // are copied into it.
                    AssetTypeExportPreviewItem item = new AssetTypeExportPreviewItem();

                    // 设置基本信息
                    AssetTypeBaseDTO baseDto = new AssetTypeBaseDTO();
                    baseDto.setObjId(listResDto.getObjId());
                    baseDto.setType(listResDto.getType());
                    baseDto.setName(listResDto.getName());
                    baseDto.setIcon(listResDto.getIcon());
                    item.setBaseInfo(baseDto);
                    // The icon is stored both on the item and in its baseInfo, so consumers
                    // reading either place get the same value.
                    item.setIcon(listResDto.getIcon());

                    return item;
                })
                .collect(Collectors.toList());
    }

    // ==================== 子数据关联方法 ====================

    /**
     * 查询并填充解决方案的所有层级子数据
     * <p>
     * 统一方法：收集设计器ID → 批量查询设计器和资产类型 → 关联解决方案和设计器
     * </p>
     *
     * @param context 导出预览查询上下文
     */
    private void queryAndBuildChildDataForSolutions(ExportPreviewQueryContext context) {
        // 步骤1: 收集所有解决方案的设计器ID（去重）
        List<String> designerIds = context.solutionPreviewItems.stream()
                .filter(item -> Objects.nonNull(item.getDesignerList()))
                .flatMap(item -> item.getDesignerList().stream())
                .map(item -> item.getBaseInfo().getId())
                .filter(Objects::nonNull)
                .distinct()
                .toList();

        // With no designer ids, the solution items keep the designer entries the converter
        // produced, and no lookup or linking runs.
        if (designerIds.isEmpty()) {
            return;
        }

        // 步骤2: 批量查询设计器基本信息
        List<DesignerListDTO> designerBases = designerService.findBaseListById(designerIds);
        // Replaces context.designerPreviewItems with the loaded designers; those become the items
        // the asset type step walks and later links into solutions.
        context.setDesignerBasesAndConvert(designerBases);  // 内部自动构建 Map

        // 步骤3: 查询设计器的资产类型并关联
        queryAndBuildChildDataForDesigners(context);

        // 步骤4: 将设计器关联到对应的解决方案
        linkDesignersToSolutions(context);
    }

    /**
     * 查询并填充设计器的子数据（资产类型）
     * <p>
     * 统一方法：收集资产类型ID → 批量查询资产类型
     * </p>
     *
     * @param context 导出预览查询上下文
     */
    private void queryAndBuildChildDataForDesigners(ExportPreviewQueryContext context) {
        // 步骤1: 收集所有设计器的资产类型ID（去重）
        List<String> assetTypeIds = context.designerPreviewItems.stream()
                .filter(item -> Objects.nonNull(item.getAssetTypeList()))
                .flatMap(item -> item.getAssetTypeList().stream())
                .map(item -> item.getBaseInfo().getObjId())
                .filter(Objects::nonNull)
                .distinct()
                .toList();

        // When no designer lists any asset type, the asset type map stays null and
        // linkAssetTypesToDesigners is never reached.
        if (assetTypeIds.isEmpty()) {
            return;
        }

        // 步骤2: 批量查询资产类型基本信息
        List<AssetTypeBaseDTO> assetTypeBases = assetTypeService.findBaseListById(assetTypeIds);
        // This map is what linkAssetTypesToDesigners uses to swap placeholders for loaded asset
        // type items.
        context.setAssetTypeBasesAndConvert(assetTypeBases);  // 内部自动构建 Map

        // 步骤3: 将资产类型关联到对应的设计器
        linkAssetTypesToDesigners(context);
    }

    /**
     * 将完整的设计器信息关联到解决方案项中
     *
     * @param context 导出预览查询上下文
     */
    private void linkDesignersToSolutions(ExportPreviewQueryContext context) {
        // The map is null when no designers were loaded into this context, so there is nothing to
        // swap in.
        if (context.solutionPreviewItems == null || context.designerPreviewItemMap == null) {
            return;
        }

        // Asset types must already be linked into the designer items before this loop runs. The
        // solutions then receive designers that already hold their full asset type lists.
        for (SolutionPlanExportPreviewItem solutionItem : context.solutionPreviewItems) {
            List<DesignerExportPreviewItem> designerList = solutionItem.getDesignerList();
            // Solutions without designers keep their list unchanged.
            if (designerList == null || designerList.isEmpty()) {
                continue;
            }

            // Each placeholder designer is replaced by the loaded item with the same id. For
            // example, a placeholder with id d1 becomes the map entry for d1.
            List<DesignerExportPreviewItem> fullList = designerList.stream()
                    .map(designerItem -> {
                        String designerId = designerItem.getBaseInfo().getId();
                        if (designerId == null) {
                            // A placeholder without an id cannot be matched, so it is kept as is.
                            return designerItem;
                        }
                        DesignerExportPreviewItem fullItem = context.designerPreviewItemMap.get(designerId);
                        // Ids that the batch lookup did not return keep the original placeholder
                        // rather than being dropped, so the list length never changes.
                        return fullItem != null ? fullItem : designerItem;
                    })
                    .toList();

            // The list is swapped out rather than edited in place, because toList returns an
            // unmodifiable list.
            solutionItem.setDesignerList(fullList);
        }
    }

    /**
     * 将完整的资产类型信息关联到设计器项中
     *
     * @param context 导出预览查询上下文
     */
    private void linkAssetTypesToDesigners(ExportPreviewQueryContext context) {
        // The map is null when no asset type ids were collected, in which case the designers keep
        // their original lists.
        if (context.designerPreviewItems == null || context.assetTypePreviewItemMap == null) {
            return;
        }

        // Each designer item walked here is also a value in designerPreviewItemMap, so the swaps
        // made here are carried into solutions later.
        for (DesignerExportPreviewItem designerItem : context.designerPreviewItems) {
            List<AssetTypeExportPreviewItem> assetTypeList = designerItem.getAssetTypeList();
            // Designers without asset types are skipped.
            if (assetTypeList == null || assetTypeList.isEmpty()) {
                continue;
            }

            // Swaps each placeholder for the loaded asset type with the same objId, keeping the
            // order and the count.
            List<AssetTypeExportPreviewItem> fullList = assetTypeList.stream()
                    .map(assetTypeItem -> {
                        String assetTypeId = assetTypeItem.getBaseInfo().getObjId();
                        // A placeholder without an objId has no key to look up, so it is returned
                        // unchanged.
                        if (assetTypeId == null) {
                            return assetTypeItem;
                        }
                        AssetTypeExportPreviewItem fullItem = context.assetTypePreviewItemMap.get(assetTypeId);
                        // A placeholder whose objId was not loaded is kept, so no entry disappears
                        // from the preview.
                        return fullItem != null ? fullItem : assetTypeItem;
                    })
                    .toList();

            // The new unmodifiable list replaces the designer's previous asset type list.
            designerItem.setAssetTypeList(fullList);
        }
    }

    // ==================== ZIP构建和上传 ====================

    /**
     * 构建ZIP文件并上传到DMC
     * <p>
     * 步骤：
     * <ol>
     *   <li>构建临时ZIP文件</li>
     *   <li>上传到DMC</li>
     *   <li>删除本地临时文件</li>
     *   <li>返回下载URL</li>
     * </ol>
     *
     * @param data     导出数据
     * @param fileName ZIP文件名
     * @return 下载URL
     * @throws IOException IO异常
     */
    private String buildZipAndUpload(ExportData data, String fileName) throws IOException {
        // 先构建到临时文件
        File zipFile = buildZipFile(data, fileName);

        // Cleanup covers only the upload step: the finally block deletes the temp file whether
        // uploadToDmc returns a URL or throws.
        try {
            return uploadToDmc(zipFile);
        } finally {
            // 删除临时文件
            AssemblyImportExportUtils.safeDel(zipFile);
        }
    }

    /**
     * 构建ZIP文件到临时目录
     * <p>
     * 根据导出数据构建临时ZIP文件，处理图片资源
     *
     * @param data     导出数据对象
     * @param fileName ZIP文件名
     * @return 构建好的ZIP临时文件
     * @throws IOException IO异常
     */
    private File buildZipFile(ExportData data, String fileName) throws IOException {
        // 构建临时文件路径
        String filePath = TEMP_DIR + File.separator + fileName;
        // True only when solution plans were actually converted, which happens only for solution
        // exports that found at least one solution. Designer-only and asset-type-only exports pass
        // false.
        boolean processSolutionImages = data.getSolutionPlans() != null && !data.getSolutionPlans().isEmpty();
        return zipFileBuilder.buildZipToFile(data, filePath, processSolutionImages);
    }

    /**
     * 上传文件到DMC并获取下载URL
     * <p>
     * 将ZIP文件上传到DMC存储，并生成分享链接
     *
     * @param zipFile ZIP文件
     * @return 下载URL
     */
    private String uploadToDmc(File zipFile) {
        // Logs the absolute temp path so the local file can be matched to the upload.
        log.info("上传文件到DMC: {}", zipFile.getAbsolutePath());
        // The returned file id is the handle needed to create the share link on the next line.
        String fileId = dmcService.uploadFile2Dmc(zipFile);
        // The share URL is what exportData finally returns to its caller.
        String downloadUrl = dmcService.shareFile(fileId);
        log.info("文件上传成功，fileId: {}, downloadUrl: {}", fileId, downloadUrl);
        return downloadUrl;
    }

}
