/*
 * Runs a two-step import of an uploaded ZIP holding solution plans, designers and asset types. The
 * parse step saves the upload into a temporary local session, parses it, flags duplicates by type,
 * and stores and uploads the parsed result; the returned file id becomes the importId shown with
 * the preview. The confirm step uses that importId under concurrentGuard, fills in default
 * override modes, downloads the parsed result into a new local session, and calls
 * doImportInTransaction through proxyThis so its transactional annotation takes effect. Inside the
 * transaction, asset types are saved first, then designers, then solution plans, because each
 * later kind rewrites its references by looking up the ids of the earlier kind by type. Optional
 * publishing runs after doImportInTransaction returns, in the same order, and every local session
 * is deleted in a finally block.
 */
package com.drarenor.athena.service.assembly.importexport;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ObjUtil;
import cn.hutool.core.util.StrUtil;

import com.drarenor.athena.constants.enums.importexport.EntityType;
import com.drarenor.athena.constants.enums.importexport.OverrideMode;
import com.drarenor.athena.convertor.assembly.DesignerConvertor;
import com.drarenor.athena.convertor.assembly.SolutionConvertor;
import com.drarenor.athena.dto.assembly.IdKeyDto;
import com.drarenor.athena.dto.assembly.designer.DesignerBaseInfoDTO;
import com.drarenor.athena.dto.assembly.designer.DesignerDetailDTO.RelatedAssetTypeDTO;
import com.drarenor.athena.dto.assembly.designer.DesignerSaveDTO;
import com.drarenor.athena.dto.assembly.importexport.AssemblyImportExportRequestDTO.ConfirmImportDTO;
import com.drarenor.athena.dto.assembly.importexport.AssemblyImportExportRequestDTO.ConfirmResultDTO;
import com.drarenor.athena.dto.assembly.importexport.AssemblyImportExportRequestDTO.ParseResultDTO;
import com.drarenor.athena.dto.assembly.importexport.AssemblyImportExportRequestDTO.ParseResultDTO.AssetTypeParseItem;
import com.drarenor.athena.dto.assembly.importexport.AssemblyImportExportRequestDTO.ParseResultDTO.DesignerParseItem;
import com.drarenor.athena.dto.assembly.importexport.AssemblyImportExportRequestDTO.ParseResultDTO.SolutionPlanParseItem;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanBaseDTO;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanSaveDTO;
import com.drarenor.athena.dto.assetType.AssetTypeBaseDTO;
import com.drarenor.athena.dto.assetType.AssetTypeReqDto;
import com.drarenor.athena.service.assembly.DDesignerService;
import com.drarenor.athena.service.assembly.DSolutionPlanService;
import com.drarenor.athena.service.assembly.importexport.file.ZipFileParser;
import com.drarenor.athena.service.assembly.importexport.file.ZipFileParser.ParseResult;
import com.drarenor.athena.service.assembly.importexport.session.ConcurrentImportGuard;
import com.drarenor.athena.service.assembly.importexport.session.ImportSessionManager;
import com.drarenor.athena.service.assetType.DAssetTypeService;
import com.drarenor.athena.service.dmc.DmcService;
import com.drarenor.athena.utils.CollUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.annotation.Nonnull;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * 导入处理逻辑
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class AssemblyImportHandler {

    /**
     * 解析类型：完整导入（解决方案+设计器+资产类型）
     */
    protected static final int PARSE_TYPE_FULL = 0;

    /**
     * 解析类型：解决方案预览
     */
    protected static final int PARSE_TYPE_SOLUTION = 1;

    /**
     * 解析类型：设计器预览
     */
    protected static final int PARSE_TYPE_DESIGNER = 2;

    /**
     * 解析类型：资产类型预览
     */
    protected static final int PARSE_TYPE_ASSET_TYPE = 3;

    /**
     * Holds the local files and parsed data for each session; parse and confirm each create their
     * own session and delete it when they finish.
     */
    protected final ImportSessionManager sessionManager;
    protected final ConcurrentImportGuard concurrentGuard;
    /**
     * Used both to read the uploaded ZIP and, during confirm, to find extracted image files for
     * solution plans.
     */
    protected final ZipFileParser zipFileParser;
    protected final DuplicateChecker duplicateChecker;
    protected final DSolutionPlanService solutionPlanService;
    protected final DDesignerService designerService;
    protected final DAssetTypeService assetTypeService;
    protected final DmcService dmcService;
    /**
     * Round-trips solution plan canvases through JSON for id replacement, and serialises DTOs for
     * override logging.
     */
    protected final ObjectMapper objectMapper;

    /**
     * 服务本身的代理
     */
    @Setter(onMethod_ = {@Autowired, @Lazy})
    protected AssemblyImportHandler proxyThis;

    // ==================== 公开的解析方法 ====================

    /**
     * 解析导入文件
     * PS: 默认按解决方案类型解析
     */
    public ParseResultDTO parseImportFile(MultipartFile file) {
        // Solution preview falls through every case in buildParseResult, so this returns solution
        // plan, designer and asset type lists, the same as a full parse.
        return this.parseSolutionPlan(file);
    }

    /**
     * 解析解决方案预览
     */
    public ParseResultDTO parseSolutionPlan(MultipartFile file) {
        // Fills all three preview lists.
        return parseImportFileInternal(file, PARSE_TYPE_SOLUTION);
    }

    /**
     * 解析设计器预览
     */
    public ParseResultDTO parseDesigner(MultipartFile file) {
        // Fills the designer and asset type lists; the solution plan list stays unset.
        return parseImportFileInternal(file, PARSE_TYPE_DESIGNER);
    }

    /**
     * 解析资产类型预览
     */
    public ParseResultDTO parseAssetType(MultipartFile file) {
        // Fills only the asset type list.
        return parseImportFileInternal(file, PARSE_TYPE_ASSET_TYPE);
    }

    /**
     * 解析导入文件 - 内部统一实现
     */
    protected ParseResultDTO parseImportFileInternal(MultipartFile file, int parseType) {
        // 1. 生成会话ID
        String sessionId = UUID.randomUUID().toString();

        // The finally block deletes the local session on success and on failure, so the uploaded
        // file is never kept locally; only the uploaded parsed result outlives this call.
        try {
            // 2. 校验文件
            AssemblyImportExportUtils.validateFile(file);

            // 3. 创建会话
            sessionManager.createSession(sessionId, file.getOriginalFilename(), file.getSize());

            // 4. 保存上传的文件
            File uploadedFile = sessionManager.getUploadedFile(sessionId);
            // The multipart stream is copied into the session's file because the ZIP parser takes
            // a File, not a stream.
            FileUtil.writeFromStream(file.getInputStream(), uploadedFile);

            // 5. 解析ZIP文件
            ParseResult parseResult = zipFileParser.parseZipFile(uploadedFile);

            // A null or empty parse result is turned into an exception, which the catch below
            // converts into a failure response before any duplicate check or upload runs.
            if (parseResult == null || parseResult.isEmpty()) {
                throw new IllegalStateException("未找到待解析数据");
            }

            // 6. 检测重复
            DuplicateChecker.CheckResult checkResult = duplicateChecker.checkDuplicates(
                    parseResult.getSolutionPlans(),
                    parseResult.getDesigners(),
                    parseResult.getAssetTypes()
            );

            // 7. 标记会话状态完成解析
            sessionManager.updateStatus(sessionId, "parsed");

            // 8. 保存解析结果到会话(暂存)
            sessionManager.saveParsedData(sessionId, parseResult);

            // 9. 上传解析结果，返回的文件ID作为importId
            String fileId = sessionManager.uploadParsedResult(sessionId);

            // 10. 构建返回结果
            ParseResultDTO result = buildParseResult(parseResult, checkResult, fileId, parseType);
            // Only reached when validation, parsing, the duplicate check, the session updates, the
            // upload and the DTO building all complete without throwing.
            result.setSuccess(true);

            // Logs both the throwaway local session id and the fileId, since the client only ever
            // sees the fileId.
            log.info("解析导入文件成功: originalSessionId={}, importId(fileId)={}, 解决方案={}, 设计器={}, 资产类型={}",
                    sessionId, fileId,
                    parseResult.getSolutionPlans().size(),
                    parseResult.getDesigners().size(),
                    parseResult.getAssetTypes().size());

            return result;

        } catch (Exception error) {
            // Any failure, including file validation and an unknown parse type, is reported as a
            // DTO with success=false and a message rather than thrown, unlike confirmImport.
            log.error("解析导入文件失败: sessionId={}", sessionId, error);

            // 构建失败响应
            ParseResultDTO result = new ParseResultDTO();
            result.setSuccess(false);
            result.setMsg("解析导入文件失败: " + error.getMessage());
            return result;

        } finally {
            // 删除本地会话
            sessionManager.deleteSession(sessionId);
        }
    }

//    ==================== 确认导入方法 ====================

    /**
     * 确认导入(执行实际导入)
     */
    public ConfirmResultDTO confirmImport(ConfirmImportDTO confirmDto) {
        // The whole confirm flow runs as a lambda passed to concurrentGuard.executeWithLock with
        // the importId as key; exceptions thrown inside reach the guard.
        return concurrentGuard.executeWithLock(confirmDto.getImportId(), () -> {
            // 1. 下载解析结果
            String localSessionId = null;
            // Declared outside the try so the catch log can include whatever result exists; it is
            // still null if the failure happens before doImportInTransaction returns, including
            // when that call itself throws.
            ConfirmResultDTO result = null;
            try {
                // Runs before anything else so that every item has a non-empty overrideMode by the
                // time importEntities parses it with OverrideMode.codeOf.
                fillOverrideModes(confirmDto);

                log.info("下载解析结果: importId={}", confirmDto.getImportId());
                // The download yields a new local session id; that id, not the importId, is used
                // to read the parsed data and is the one deleted in finally.
                localSessionId = sessionManager.downloadParsedResult(confirmDto.getImportId());

                // 2. 从会话中获取解析后的数据
                ParseResult parseResult = sessionManager.getParsedData(localSessionId, ParseResult.class);

                // Guards against a downloaded result that has no entities, so an empty import
                // never opens a transaction.
                if (parseResult == null || parseResult.isEmpty()) {
                    throw new IllegalStateException("未找到解析数据");
                }

                // 3. 执行导入(通过代理调用，避免事务自调用失效)
                result = proxyThis.doImportInTransaction(confirmDto, parseResult);

                // 4. 自动发布导入成功的实体(如果publish=true)
                if (Boolean.TRUE.equals(confirmDto.getPublish())) {
                    // With publish=true, any recorded import error cancels publishing; the
                    // exception is wrapped again by the catch below.
                    if (!result.getErrorList().isEmpty()) {
                        // 异常终止流程，代表不需要进行发布
                        throw new IllegalStateException("存在导入失败的数据,取消自动发布。");
                    }
                    // Publishes only the ids collected while saving, so skipped entities and
                    // entities whose id could not be read back are not published.
                    publishImportedEntities(result.getSuccessAssetTypeIds(), result.getSuccessDesignerIds(), result.getSuccessSolutionIds());
                }

                log.info("确认导入成功: importId={}, localSessionId={}, 解决方案成功={}, 设计器成功={}, 资产类型成功={}",
                        confirmDto.getImportId(), localSessionId,
                        result.getSuccessSolutionPlanCount(),
                        result.getSuccessDesignerCount(),
                        result.getSuccessAssetTypeCount());

                return result;

            } catch (Exception error) {
                // Logs the partial result, which may be null, before the exception is wrapped.
                log.error("确认导入失败: importId={}, resultInfo={}", confirmDto.getImportId(), result);
                // Every failure, including a cancelled publish, leaves confirmImport as an
                // IllegalStateException carrying the original cause.
                throw new IllegalStateException("导入失败: " + error.getMessage(), error);

            } finally {
                // 清理本地会话
                sessionManager.deleteSession(localSessionId);
            }
        });
    }

    /**
     * 在事务中执行导入的实际逻辑
     * PS：需通过代理调用，保证所有数据库操作在同一事务中执行。
     */
    @Transactional(rollbackFor = Exception.class)
    public ConfirmResultDTO doImportInTransaction(ConfirmImportDTO confirmDto, ParseResult parseResult) {
        // The result starts with empty, non-null lists so importEntities can append to them and
        // publishImportedEntities can call size() without null checks.
        ConfirmResultDTO result = new ConfirmResultDTO();
        result.setErrorList(new ArrayList<>());
        result.setSuccessAssetTypeIds(new ArrayList<>());
        result.setSuccessDesignerIds(new ArrayList<>());
        result.setSuccessSolutionIds(new ArrayList<>());

        // Asset types go first because the designer step resolves related asset types by type
        // against the database; designers go before solution plans for the same reason, so
        // entities saved earlier in this transaction are found by the later lookups.
        try {
            // 1. 按顺序导入：资产类型 -> 设计器 -> 解决方案
            // 1.1 导入资产类型(根据前端传入的overrideMode)
            if (confirmDto.getAssetTypeList() != null && !confirmDto.getAssetTypeList().isEmpty()) {
                // findIdByKey decides between insert and update, registerAssetTypeWithCheck saves,
                // and successful ids go into successAssetTypeIds for later publishing.
                importEntities(confirmDto.getAssetTypeList(), parseResult.getAssetTypes(), result, EntityType.ASSET_TYPE,
                        assetTypeService::registerAssetTypeWithCheck,
                        assetTypeService::findIdByKey, result.getSuccessAssetTypeIds());
            }
            // 1.2 导入设计器(根据前端传入的overrideMode)
            if (confirmDto.getDesignerList() != null && !confirmDto.getDesignerList().isEmpty()) {
                importEntities(confirmDto.getDesignerList(), parseResult.getDesigners(), result, EntityType.DESIGNER,
                        dto -> {
                            // Related asset references must be rewritten to current ids before
                            // saving, because ids from the exported file need not match this
                            // database.
                            this.processRelatedAssetTypeId(dto); // 更新关联资产ID
                            designerService.saveWithCheck(dto);
                        },
                        designerService::findIdByKey, result.getSuccessDesignerIds());
            }
            // 1.3 导入解决方案(根据前端传入的overrideMode)
            if (confirmDto.getSolutionPlanList() != null && !confirmDto.getSolutionPlanList().isEmpty()) {
                // Each plan is prepared in a fixed order before saving: designer ids are remapped,
                // then the canvas is rewritten with the old-to-new map returned by that step, then
                // the image is uploaded.
                importEntities(confirmDto.getSolutionPlanList(), parseResult.getSolutionPlans(), result, EntityType.SOLUTION_PLAN,
                        dto -> {
                            // The returned map only holds ids that actually changed; if it is
                            // empty, the canvas step does nothing.
                            Map<String, String> oldIdToNewIdMap = this.processDesignerListId(dto); // 更新关联设计器ID
                            this.processCanvasIdReplacement(dto, oldIdToNewIdMap); // 更新解决方案关联设计器的画布
                            // Image upload errors are swallowed inside processSolutionPlanImage,
                            // so the plan is still saved with its original path.
                            this.processSolutionPlanImage(dto, parseResult.getImageMappings()); // 解析解决方案图片,并上传至DMC
                            solutionPlanService.saveWithCheck(dto);
                        },
                        solutionPlanService::findIdByKey, result.getSuccessSolutionIds());
            }

        } catch (Exception error) {
            // The exception is rethrown unchanged so rollbackFor=Exception rolls back every entity
            // saved so far, across all three kinds.
            log.error("导入事务失败,执行回滚");
            throw error;
        }
        return result;
    }

    // ==================== 辅助方法 ====================

    /**
     * 构建解析结果
     *
     * @param parseResult 解析结果（原始解析的所有数据）
     * @param checkResult 重复检查结果（标记哪些实体是重复的）
     * @param sessionId   会话ID
     * @param parseType   解析类型：0-完整导入，1-解决方案预览，2-设计器预览，3-资产类型预览
     */
    @SuppressWarnings("DuplicatedCode")
    protected ParseResultDTO buildParseResult(ParseResult parseResult,
                                            DuplicateChecker.CheckResult checkResult,
                                            String sessionId,
                                            int parseType) {
        // The importId set here is the uploaded fileId passed in by parseImportFileInternal,
        // despite the parameter name sessionId.
        ParseResultDTO result = new ParseResultDTO();
        // 设置解析标识ID
        result.setImportId(sessionId);

        // 根据parseType按需解析不同类型的数据（switch穿透使用）
        switch (parseType) {
            // The cases deliberately have no break until asset types. For example, parseType 2
            // sets the designer and asset type lists, 3 sets only asset types, and 5 reaches
            // default; parseImportFileInternal turns that exception into a failure DTO.
            case PARSE_TYPE_FULL:
            // 穿透到解决方案
            case PARSE_TYPE_SOLUTION:
                // Solution plans and designers are sorted by their id; asset types are sorted by
                // objId.
                result.setSolutionPlanList(this.sortParseItems(convertToSolutionPlanItems(parseResult.getSolutionPlans(), checkResult),
                        item -> item.getData().getId(), SolutionPlanParseItem::getIsDuplicate));
            // 穿透到设计器
            case PARSE_TYPE_DESIGNER:
                result.setDesignerList(this.sortParseItems(convertToDesignerItems(parseResult.getDesigners(), checkResult),
                        item -> item.getData().getId(), DesignerParseItem::getIsDuplicate));
            case PARSE_TYPE_ASSET_TYPE:
                // 资产类型在所有类型下均需返回
                result.setAssetTypeList(this.sortParseItems(convertToAssetTypeItems(parseResult.getAssetTypes(), checkResult),
                        item -> item.getData().getObjId(), AssetTypeParseItem::getIsDuplicate));
                // Prevents falling into default after the asset type list has been set.
                break;
            default:
                throw new IllegalArgumentException("未知的解析类型: " + parseType);
        }

        return result;
    }

    /**
     * 转换解决方案数据项
     */
    protected List<SolutionPlanParseItem> convertToSolutionPlanItems(List<SolutionPlanSaveDTO> solutionPlans,
                                                     DuplicateChecker.CheckResult checkResult) {
        // Each save DTO is reduced to its base form for the preview, and its duplicate flag is
        // looked up by the type field, not by id.
        return solutionPlans.stream()
                .map(saveDTO -> {
                    SolutionPlanBaseDTO baseDTO = SolutionConvertor.INSTANCE.saveDTOToBaseDTO(saveDTO);
                    return SolutionPlanParseItem.from(baseDTO, checkResult.isSolutionDuplicate(saveDTO.getType()));
                })
                .collect(Collectors.toList());
    }

    /**
     * 转换设计器数据项
     */
    protected List<DesignerParseItem> convertToDesignerItems(List<DesignerSaveDTO> designers,
                                             DuplicateChecker.CheckResult checkResult) {
        return designers.stream()
                .map(saveDTO -> {
                    // Same pattern as solution plans: the duplicate flag comes from the designer's
                    // type.
                    DesignerBaseInfoDTO baseDTO = DesignerConvertor.INSTANCE.saveDTOToBaseInfoDTO(saveDTO);
                    return DesignerParseItem.from(baseDTO, checkResult.isDesignerDuplicate(saveDTO.getType()));
                })
                .collect(Collectors.toList());
    }

    /**
     * 转换资产类型数据项
     */
    protected List<AssetTypeParseItem> convertToAssetTypeItems(List<AssetTypeReqDto> assetTypes,
                                              DuplicateChecker.CheckResult checkResult) {
        return assetTypes.stream()
                .map(dto -> {
                    // Only objId, type and name are copied into the preview DTO; the icon is
                    // passed to the parse item separately.
                    AssetTypeBaseDTO baseDto = new AssetTypeBaseDTO();
                    baseDto.setObjId(dto.getObjId());
                    baseDto.setType(dto.getType());
                    baseDto.setName(dto.getName());
                    return AssetTypeParseItem.from(baseDto, dto.getIcon(), checkResult.isAssetTypeDuplicate(dto.getType()));
                })
                .collect(Collectors.toList());
    }

    /**
     * 根据是否重复进行排序
     */
    protected <T> List<T> sortParseItems(List<T> items,
                                       Function<T, String> idExtractor,
                                       Function<T, Boolean> duplicateExtractor) {
        // A null list is returned as null and an empty list as the same empty list, without
        // sorting.
        if (items == null || items.isEmpty()) {
            return items;
        }

        // Duplicates come first, with a null flag treated as false, then ids in descending string
        // order with a null id treated as "". Example: (dup false, "9"), (dup true, "1"), (dup
        // false, "10") sorts to "1", "9", "10", because the string "9" is greater than "10".
        return items.stream()
                .sorted(Comparator
                        // 第一优先级：重复数据靠前
                        .comparing(
                                (T item) -> ObjUtil.defaultIfNull(duplicateExtractor.apply(item), false),
                                Comparator.reverseOrder()
                        )
                        // 第二优先级：ID降序排列
                        .thenComparing(
                                item -> StrUtil.nullToEmpty(idExtractor.apply(item)),
                                Comparator.reverseOrder()
                        )
                )
                .collect(Collectors.toList());
    }

    /**
     * 处理设计器关联资产的ID
     * PS: 仅更新存在的关联实体，不存在则移除
     *
     * @param designer 详细数据
     */
    protected void processRelatedAssetTypeId(DesignerSaveDTO designer) {
        // 处理关联资产列表
        RelatedAssetTypeDTO relatedAssetType = designer.getRelatedAssetType();
        // Without related assets, or with an empty read list, the designer is left unchanged and
        // no lookup is made.
        if (Objects.isNull(relatedAssetType) || CollUtil.isEmpty(relatedAssetType.getRead())) {
            return;
        }
        // 收集所有关联资产的type
        List<String> assetTypes = CollUtils.map(relatedAssetType.getRead(), AssetTypeBaseDTO::getType);
        // 批量查询现有资产的type和ID映射
        Map<String, String> typeToIdMap = assetTypeService.findTypeIdMapByKeyList(assetTypes);

        // 过滤关联资产：移除不存在的资产，替换存在的资产ID
        List<AssetTypeBaseDTO> existingAssetTypes = relatedAssetType.getRead().stream()
                .filter(assetType -> {
                    // Each related asset is looked up by type in a single batch map, not by its
                    // exported objId.
                    String type = assetType.getType();
                    String objId = typeToIdMap.get(type);
                    // Example: read [{type "pump", objId "a1"}, {type "valve"}] with map {"pump":
                    // "x9"} becomes [{type "pump", objId "x9"}]; the objId is changed in place on
                    // the existing DTO.
                    if (objId != null) {
                        // 资产已存在，更新为现有ID
                        assetType.setObjId(objId);
                        return true;
                    } else {
                        // 资产不存在，从关联关系中移除
                        log.warn("未找到关联资产，从关联关系中移除: assetType={}, designerType={}",
                                type, designer.getType());
                        // Missing asset types are dropped from the relation instead of failing the
                        // designer import.
                        return false;
                    }
                }).collect(Collectors.toList());
        // 更新设计器的关联资产列表
        relatedAssetType.setRead(existingAssetTypes);
    }

    /**
     * 处理解决方案关联设计器的ID
     *
     * @param solutionPlan 解决方案
     * @return 设计器ID映射(旧ID -> 新ID)
     */
    protected Map<String, String> processDesignerListId(SolutionPlanSaveDTO solutionPlan) {
        // 处理关联设计器列表
        List<DesignerBaseInfoDTO> designerList = solutionPlan.getDesignerList();
        // Returns an immutable empty map, so the canvas step returns early; designerForAddList is
        // not touched on this path.
        if (CollUtil.isEmpty(designerList)) {
            return Collections.emptyMap();
        }

        // 收集所有关联设计器的type
        List<String> designerTypes = CollUtils.map(designerList, DesignerBaseInfoDTO::getType);
        // 批量查询现有设计器的type和ID映射
        Map<String, String> typeToIdMap = designerService.findIdMapByKeyList(designerTypes);
        // 记录设计器ID映射：旧ID -> 新ID（用于后续替换Canvas中的ID）
        Map<String, String> oldIdToNewIdMap = new HashMap<>();

        // DesignerListId
        List<DesignerBaseInfoDTO> existingDesigners = resetNewDesignerId(solutionPlan, designerList, typeToIdMap, oldIdToNewIdMap);
        // 更新解决方案的关联设计器列表
        solutionPlan.setDesignerList(existingDesigners);

        // DesignerForAddListId
        if (solutionPlan.getDesignerForAddList() != null) {
            // The lookup map was built from designerList types only, so entries here are kept only
            // if their type also appears in designerList and exists in the database; the same
            // old-to-new map keeps collecting changes.
            existingDesigners = resetNewDesignerId(solutionPlan, solutionPlan.getDesignerForAddList(), typeToIdMap, oldIdToNewIdMap);
            // 更新解决方案的关联设计器列表
            solutionPlan.setDesignerForAddList(existingDesigners);
        }

        // 返回设计器ID映射：旧ID -> 新ID
        return oldIdToNewIdMap;
    }

    /**
     * 重置设计器的新ID
     * 1. 过滤掉没有对应type的设计器
     * 2. 设置设计器的新ID
     * 3. 如果旧ID和新ID不同，添加到旧ID到新ID的映射中
     */
    @Nonnull
    protected List<DesignerBaseInfoDTO> resetNewDesignerId(SolutionPlanSaveDTO solutionPlan,
                                                         List<DesignerBaseInfoDTO> designerList,
                                                         Map<String, String> typeToIdMap,
                                                         Map<String, String> oldIdToNewIdMap){
        // The filter has side effects: it rewrites each kept designer's id and adds entries to the
        // shared oldIdToNewIdMap while building the result list.
        return designerList.stream()
                .filter(designer -> {
                    String type = designer.getType();
                    // Designers with a blank type are dropped without a log entry, because they
                    // cannot be matched.
                    if (StrUtil.isBlank(type)) {
                        return false;
                    }

                    // 查找该type对应的设计器新ID
                    String newDesignerId = typeToIdMap.get(type);
                    if (newDesignerId != null) {
                        // 找到该type对应的设计器新ID，记录映射并设置设计器的新ID
                        String oldDesignerId = designer.getId();
                        // Only changed ids are recorded. Example: id "d-old" with type "flow" and
                        // map {"flow": "d-new"} adds "d-old"→"d-new" and sets the id to "d-new";
                        // if the id were already "d-new", nothing would be recorded.
                        if (!Objects.equals(oldDesignerId, newDesignerId)) {
                            oldIdToNewIdMap.put(oldDesignerId, newDesignerId);
                        }
                        designer.setId(newDesignerId);
                        return true;
                    } else {
                        // 未找到该type对应的设计器新ID，从关联关系中移除
                        log.warn("未找到关联设计器，从关联关系中移除: designerType={}, solutionPlanType={}",
                                type, solutionPlan.getType());
                        return false;
                    }
                }).collect(Collectors.toList());
    }

    /**
     * 保持解决方案前端布局与实际模型一致(要替换解决方案canvas中引用的设计器ID)
     * @param solutionPlan 解决方案
     * @param oldIdToNewIdMap 旧ID到新ID的映射
     */
    @SuppressWarnings("unchecked")
    protected void processCanvasIdReplacement(SolutionPlanSaveDTO solutionPlan,
                                            Map<String, String> oldIdToNewIdMap) {
        // Skips the serialise, replace and parse round trip when there is no canvas or no id
        // changed.
        Map<String, Object> canvas = solutionPlan.getCanvas();
        if (CollUtil.isEmpty(canvas) || oldIdToNewIdMap.isEmpty()) {
            return;
        }

        // Works on the JSON text so that ids nested at any depth are replaced without walking the
        // map. Because each match must sit between quotes, only whole string values or keys equal
        // to an old id are replaced, never a substring of a longer string.
        try {
            // 将canvas转为JSON字符串
            String canvasJson = objectMapper.writeValueAsString(canvas);

            // 拼接所有旧ID作为正则的候选项
            String regexPattern = StrUtil.join("|", oldIdToNewIdMap.keySet());

            // 编译正则表达式，匹配JSON中的字符串值
            Pattern pattern = Pattern.compile("\"(" + regexPattern + ")\"");

            // 进行替换
            Matcher matcher = pattern.matcher(canvasJson);
            // Builds the rewritten JSON from appendReplacement pieces plus the tail.
            StringBuilder replacedJson = new StringBuilder();

            // Example: {"node":{"ref":"d-old"}} with "d-old"→"d-new" becomes
            // {"node":{"ref":"d-new"}}.
            while (matcher.find()) {
                String oldId = matcher.group(1);
                String newId = oldIdToNewIdMap.get(oldId);

                // The pattern's alternatives come from the map's own keys, so a lookup normally
                // succeeds; otherwise the matched text is written back unchanged.
                if (newId != null) {
                    // 替换字符串值
                    matcher.appendReplacement(replacedJson, "\"" + newId + "\"");
                    log.debug("替换canvas中的ID: oldId={}, newId={}", oldId, newId);
                } else {
                    // 保持原样
                    matcher.appendReplacement(replacedJson, matcher.group(0));
                }
            }
            // Copies everything after the last match; without this the JSON would be cut short.
            matcher.appendTail(replacedJson);

            // 将替换后的JSON转回Map
            Map<String, Object> replacedCanvas = objectMapper.readValue(replacedJson.toString(), Map.class);

            // 更新canvas
            solutionPlan.setCanvas(replacedCanvas);

        } catch (Exception error) {
            // Any serialisation or parse failure is wrapped and propagates through the save
            // action, failing this plan's import item and the whole transaction.
            throw new IllegalStateException("处理解决方案前端布局数据失败", error);
        }
    }

    /**
     * 处理SolutionPlan图片
     *
     * @param solutionPlan  解决方案，图片路径格式：file://assets/<filename>
     * @param imageMappings SolutionPlan的图片映射表
     */
    protected void processSolutionPlanImage(SolutionPlanSaveDTO solutionPlan,
                                          Map<String, String> imageMappings) {
        // Only images that the export stored inside the ZIP are handled here.
        String imgPath = solutionPlan.getImg();

        // 如果不是file://assets/开头，跳过处理(网络路径或其他格式)
        if (imgPath == null || !imgPath.startsWith("file://assets/")) {
            return;
        }

        try {
            // 1. 从ZIP文件中找到对应的图片文件（本地文件）
            File localImageFile = zipFileParser.getLocalImageFile(imgPath, imageMappings);

            if (localImageFile == null || !localImageFile.exists()) {
                log.warn("SolutionPlan图片文件不存在，跳过上传: imgPath={}", imgPath);
                return;
            }

            // 2. 上传图片到DMC并获取下载链接
            log.info("上传SolutionPlan图片到DMC: localFile={}", localImageFile.getAbsolutePath());
            // Upload and share are done in sequence: the stored file id is turned into a download
            // URL, which replaces the file path in img.
            String fileId = dmcService.uploadFile2Dmc(localImageFile);
            String downloadUrl = dmcService.shareFile(fileId);

            // 3. 更新SolutionPlan的img字段为下载链接
            solutionPlan.setImg(downloadUrl);
            // img is only changed after both DMC calls have succeeded.
            log.info("SolutionPlan图片上传成功: originalPath={}, url={}", imgPath, downloadUrl);

        } catch (Exception error) {
            // 图片处理失败不阻断流程，只记录日志
            log.error("上传SolutionPlan图片失败，保留原始路径: imgPath={}", imgPath, error);
        }
    }

    // ==================== 导入 ====================

    /**
     * 通用实体导入方法
     *
     * @param importItems   导入配置列表（包含每个实体的覆盖模式）
     * @param parsedDataList 解析后的数据列表
     * @param result        导入结果对象
     * @param entityType    实体类型（资产类型/设计器/解决方案）
     * @param saveAction    保存操作（根据类型调用不同的Service方法）
     * @param idFinder      根据type查找现有ID的函数
     * @param successIds    保存成功的实体ID列表
     * @param <T>           实体DTO类型（必须包含id和type字段）
     */
    protected <T extends IdKeyDto<String, String>> void importEntities(
            List<ConfirmImportDTO.ImportItemDTO> importItems,
            List<T> parsedDataList,
            ConfirmResultDTO result,
            EntityType entityType,
            Consumer<T> saveAction,
            Function<String, String> idFinder,
            List<String> successIds) {

        // 根据 type（String）构建 Map，方便快速查找
        Map<String, T> dataMap = CollUtils.toMap(parsedDataList, IdKeyDto::obtainUniqueKey);

        // 初始化计数（用于传递给 updateCount）
        int successCount = 0;
        int skipCount = 0;

        // Items run in the given order. The first failing item records an error and throws, which
        // ends the loop, so later items are not tried and updateCount is not called for this
        // entity type.
        for (ConfirmImportDTO.ImportItemDTO item : importItems) {
            try {
                // 解析覆盖模式
                OverrideMode mode = OverrideMode.codeOf(item.getOverrideMode());
                // codeOf yields null for an unknown code; blank modes have already been replaced
                // with defaults by fillOverrideModes.
                if (mode == null) {
                    throw new IllegalArgumentException(String.format("无效的覆盖模式: %s(id=%s, type=%s, mode=%s), 有效值为: skip(跳过), override(覆盖)",
                            entityType.getDescription(),
                            item.getId(),
                            item.getType(),
                            item.getOverrideMode()));
                }

                // 根据 type 获取 DTO
                T dto = dataMap.get(item.getType());
                // Parsed data is keyed by obtainUniqueKey but looked up by item.getType(), so an
                // item matches only if its type equals an entity's unique key.
                if (dto == null) {
                    throw new IllegalArgumentException(String.format("未找到type为%s的%s", item.getType(), entityType.getDescription()));
                }

                String key = dto.obtainUniqueKey();
                // Whether the entity already exists is decided by the unique key of the parsed
                // DTO, not by its exported id.
                String existingId = idFinder.apply(key);

                // 跳过模式
                if (mode == OverrideMode.SKIP) {
                    // Skip with an existing entity: counted as skipped, not saved, and no id is
                    // added. Skip with no existing entity: the id is cleared and the DTO is saved
                    // as a new record.
                    if (existingId != null) {
                        log.info("跳过已存在的{}: type={}, existingId={}", entityType.getDescription(), key, existingId);
                        skipCount++;
                        continue;
                    } else {
                        // 跳过模式下数据库不存在，视为新增，清空ID让其后续生成
                        dto.setId(null);
                        log.debug("{}新增导入（Skip模式-数据库不存在）: type={}", entityType.getDescription(), key);
                    }
                }
                // 覆盖模式
                else {
                    // Override with an existing entity takes the database id, so the save updates
                    // that record instead of the one with the exported id.
                    if (existingId != null) {
                        // 数据库存在：更新ID
                        dto.setId(existingId);

                        /**
                         * 安全的JSON序列化（处理可能的序列化异常）
                         */
                        try {
                            // The full source DTO is logged before it overwrites existing data; a
                            // serialisation failure only reduces the log detail.
                            String sourceDataJson = objectMapper.writeValueAsString(dto);
                            log.info("{}覆盖导入: type={}, existingId={}, sourceData={}",
                                    entityType.getDescription(), key, existingId, sourceDataJson);
                        } catch (JsonProcessingException error) {
                            // 序列化失败不影响业务流程
                            log.warn("{}序列化源数据失败: type={}", entityType.getDescription(), key, error);
                            log.info("{}覆盖导入: type={}, existingId={}", entityType.getDescription(), key, existingId);
                        }
                    } else {
                        // 数据库不存在：新增导入（无论dto是否已有ID都置空）
                        // 这样可以避免数据库插入时因ID已存在而导致主键冲突
                        log.debug("{}覆盖导入（数据库中不存在）: type={}, currentId={}", entityType.getDescription(), key, dto.getId());
                        // Override with no existing entity clears the id, so a new record is
                        // inserted.
                        dto.setId(null);
                    }
                }

                // 执行保存操作（通过Consumer函数式接口实现不同类型的保存）
                saveAction.accept(dto);

                // Counted as a success only after the save action returns without throwing.
                successCount++;

                // 获取保存后的ID
                String savedId = dto.getId();
                // The id is read back from the DTO, so a newly inserted entity is recorded only if
                // the save action writes the generated id into the DTO.
                if (savedId != null) {
                    successIds.add(savedId);
                } else {
                    log.warn("{}保存成功但无法获取ID: type={}", entityType.getDescription(), key);
                }

            } catch (Exception error) {
                // Builds the message prefix from the import item's id and type, not from the
                // parsed DTO.
                String msg = StrUtil.format("导入{}: id={}, type={}, 失败：", entityType.getDescription(), item.getId(), item.getType());
                // 异常完整信息
                ConfirmResultDTO.ImportErrorItem errorItem = new ConfirmResultDTO.ImportErrorItem();
                // The error item is added to the shared result before the wrapped exception leaves
                // doImportInTransaction.
                errorItem.setType(entityType.getCode());
                errorItem.setId(item.getId());
                errorItem.setErrorMessage(error.getMessage());
                result.getErrorList().add(errorItem);
                // Rethrowing instead of continuing makes the transactional caller roll back
                // everything saved so far.
                throw new IllegalStateException(msg + error.getMessage(), error);
            }
        }
        // 更新统计计数
        entityType.updateCount(result, successCount, skipCount);
    }

    /**
     * 填充覆盖模式到各个列表
     */
    protected void fillOverrideModes(ConfirmImportDTO confirmDto) {
        // Each list gets its own list-level default.
        fillOverrideModeForList(confirmDto.getSolutionPlanList(),  confirmDto.getSolutionPlanOverrideMode());
        fillOverrideModeForList(confirmDto.getDesignerList(),       confirmDto.getDesignerOverrideMode());
        fillOverrideModeForList(confirmDto.getAssetTypeList(),      confirmDto.getAssetTypeOverrideMode());
    }

    /**
     * 为单个列表填充覆盖模式
     */
    protected void fillOverrideModeForList(List<ConfirmImportDTO.ImportItemDTO> items, String listOverrideMode) {
        // A null or empty list needs nothing filled in.
        if (items == null || items.isEmpty()) {
            return;
        }
        // 如果列表级别的 overrideMode 为 null 或空字符串，使用默认值 SKIP
        String defaultMode = (listOverrideMode == null || listOverrideMode.isEmpty())
                ? OverrideMode.SKIP.getCode()
                : listOverrideMode;
        // Item-level modes take priority. Example: list mode "override" with item modes "", "skip"
        // and null becomes "override", "skip", "override"; a blank list mode falls back to the
        // SKIP code.
        items.forEach(item -> {
            if (item.getOverrideMode() == null || item.getOverrideMode().isEmpty()) {
                item.setOverrideMode(defaultMode);
            }
        });
    }

//    ==================== 发布方法 ====================

    /**
     * 通用实体发布方法
     */
    protected void publishEntities(List<String> ids,
                                 EntityType entityType,
                                 Consumer<String> publishAction) {
        // Nothing to publish for a null or empty id list.
        if (ids == null || ids.isEmpty()) {
            return;
        }

        log.info("开始发布{}: count={}", entityType.getDescription(), ids.size());

        // Ids are published one by one; the first failure stops the loop, so later ids are not
        // attempted.
        for (String id : ids) {
            try {
                publishAction.accept(id);
                log.info("发布{}成功: id={}", entityType.getDescription(), id);
            } catch (Exception error) {
                // The message names the entity type and the failing id.
                throw new IllegalStateException(String.format("发布%s失败: id=%s, 错误: %s",
                        entityType.getDescription(), id, error.getMessage()), error);
            }
        }
    }

    /**
     * 自动发布导入成功的实体
     */
    protected void publishImportedEntities(List<String> assetTypes, List<String> designers, List<String> solutions) {
        // The lists are the non-null ones created in doImportInTransaction.
        log.info("开始自动发布导入成功的实体: 资产类型={}, 设计器={}, 解决方案={}",
                assetTypes.size(), designers.size(), solutions.size());

        try {
            // 按顺序发布：资产类型 -> 设计器 -> 解决方案
            publishEntities(assetTypes, EntityType.ASSET_TYPE, assetTypeService::assetTypePublish);
            // Designers are published after asset types and before solution plans, the same order
            // used for importing.
            publishEntities(designers, EntityType.DESIGNER, designerService::publish);
            publishEntities(solutions, EntityType.SOLUTION_PLAN, solutionPlanService::publish);

            log.info("自动发布成功: 资产类型={}, 设计器={}, 解决方案={}",
                    assetTypes.size(), designers.size(), solutions.size());
        } catch (Exception error) {
            // Wrapped here and once more in confirmImport, so the message carries both prefixes.
            throw new IllegalStateException("自动发布失败: " + error.getMessage(), error);
        }
    }

}
