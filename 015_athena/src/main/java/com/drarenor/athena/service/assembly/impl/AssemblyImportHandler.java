/*
 * Drives a two-step import of asset types, designers and solution plans from an uploaded archive.
 * The parse step stores the upload in a session keyed by a random UUID and has ZipFileParser read
 * it. DuplicateChecker flags entries whose type already exists, and the step returns sorted
 * preview lists with the session id as importId. The confirm step runs under a per-importId lock
 * and saves the chosen items through the Spring proxy in one transaction, in the order asset
 * types, designers, solution plans, and can then publish the saved ids. The session is deleted
 * after every confirm and after a failed parse.
 */
package com.drarenor.athena.service.assembly.impl;

import cn.hutool.core.io.FileUtil;

import com.drarenor.athena.constants.enums.importexport.EntityType;
import com.drarenor.athena.constants.enums.importexport.OverrideMode;
import com.drarenor.athena.convertor.assembly.DesignerConvertor;
import com.drarenor.athena.convertor.assembly.SolutionConvertor;
import com.drarenor.athena.dto.assembly.IdKeyDto;
import com.drarenor.athena.dto.assembly.designer.DesignerBaseInfoDTO;
import com.drarenor.athena.dto.assembly.designer.DesignerSaveDTO;
import com.drarenor.athena.dto.assembly.importexport.AssemblyImportExportRequestDTO;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanBaseDTO;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanSaveDTO;
import com.drarenor.athena.dto.assetType.AssetTypeBaseDTO;
import com.drarenor.athena.dto.assetType.AssetTypeReqDto;
import com.drarenor.athena.service.assembly.DDesignerService;
import com.drarenor.athena.service.assembly.DSolutionPlanService;
import com.drarenor.athena.service.assembly.importexport.file.ZipFileParser;
import com.drarenor.athena.service.assembly.importexport.processor.DuplicateChecker;
import com.drarenor.athena.service.assembly.importexport.session.ConcurrentImportGuard;
import com.drarenor.athena.service.assembly.importexport.session.ImportSessionManager;
import com.drarenor.athena.service.assembly.importexport.utils.AssemblyImportExportUtils;
import com.drarenor.athena.service.assetType.DAssetTypeService;
import com.drarenor.athena.service.dmc.DmcService;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * 导入处理器
 * 类职责：导入主流程处理器
 * 说明：
 * - 使用ImportSessionManager管理导入会话
 * - 使用ZipFileParser和DuplicateChecker进行解析
 * - 核心业务逻辑：覆盖/跳过/新增
 *
 * @see com.drarenor.athena.service.assembly.importexport.file.ZipFileParser
 * @see com.drarenor.athena.service.assembly.importexport.processor.DuplicateChecker
 * @see com.drarenor.athena.service.assembly.importexport.session.ImportSessionManager
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class AssemblyImportHandler {

    // ==================== 解析类型常量 ====================
    private static final int PARSE_TYPE_FULL = 0;
    /**
     * Selects which preview lists buildParseResult fills; FULL and SOLUTION share one branch, and
     * asset types are returned for every value.
     */
    private static final int PARSE_TYPE_SOLUTION = 1;
    private static final int PARSE_TYPE_DESIGNER = 2;
    private static final int PARSE_TYPE_ASSET_TYPE = 3;

    // ==================== 依赖注入 ====================
    private final ImportSessionManager sessionManager;
    /**
     * Runs each confirm under a lock keyed by the importId, so two confirms of one session do not
     * interleave.
     */
    private final ConcurrentImportGuard concurrentGuard;
    /**
     * Reads the stored upload into a ParseResult and later resolves solution plan image paths to
     * local files through the image mappings.
     */
    private final ZipFileParser zipFileParser;
    /**
     * Compares parsed entries against stored ones by type to set the isDuplicate flag on each
     * preview item.
     */
    private final DuplicateChecker duplicateChecker;
    private final DSolutionPlanService solutionPlanService;
    private final DDesignerService designerService;
    private final DAssetTypeService assetTypeService;
    /**
     * Uploads solution plan images and shares them to obtain the URL saved in place of the local
     * path.
     */
    private final DmcService dmcService;
    /**
     * Only used to serialize the DTO written to the log when an override replaces an existing
     * record.
     */
    private final ObjectMapper objectMapper;

    /**
     * 代理对象（用于自调用事务方法）
     * 设计意图：
     * - Spring AOP 事务管理基于代理对象
     * - 类内部的 this 调用会绕过代理，导致 @Transactional 注解失效
     * - 通过注入代理对象，调用 proxyThis.doImportInTransaction() 确保事务生效
     * 使用说明：
     * - 不在构造函数中注入，通过 setProxyThis() 延迟注入
     */
    protected AssemblyImportHandler proxyThis;

    // ==================== 入口1：解析导入文件 ====================

    /**
     * 解析导入文件（渐进式导入的第一步），等同于 parseSolutionPlan()
     *
     * @param file 导入文件(ZIP/JSON)
     * @return 解析结果(包含sessionId和解析项列表)
     */
    public AssemblyImportExportRequestDTO.ParseResultDTO parseImportFile(MultipartFile file) {
        // Takes the same path as parseSolutionPlan, so solution plan, designer and asset type
        // lists are all returned.
        return parseSolutionPlan(file);
    }

    /**
     * 解析文件中的解决方案、设计器和资产类型
     * @param file 导入文件(ZIP/JSON)
     * @return 解析结果(包含sessionId和解析项列表)
     */
    public AssemblyImportExportRequestDTO.ParseResultDTO parseSolutionPlan(MultipartFile file) {
        // PARSE_TYPE_SOLUTION makes buildParseResult fill the solution plan, designer and asset
        // type lists.
        return parseImportFileInternal(file, PARSE_TYPE_SOLUTION);
    }

    /**
     * 解析文件中的设计器和资产类型
     * @param file 导入文件(ZIP/JSON)
     * @return 解析结果(包含sessionId和解析项列表)
     */
    public AssemblyImportExportRequestDTO.ParseResultDTO parseDesigner(MultipartFile file) {
        // Solution plans are still parsed and stored in the session; they are only left out of the
        // preview.
        return parseImportFileInternal(file, PARSE_TYPE_DESIGNER);
    }

    /**
     * 只解析文件中的资产类型
     * @param file 导入文件(ZIP/JSON)
     * @return 解析结果(包含sessionId和解析项列表)
     */
    public AssemblyImportExportRequestDTO.ParseResultDTO parseAssetType(MultipartFile file) {
        // Only the asset type preview list is filled; the other parsed entries stay in the session
        // data.
        return parseImportFileInternal(file, PARSE_TYPE_ASSET_TYPE);
    }

    /**
     * 解析导入文件-内部统一方法
     *
     * @param file 导入文件(ZIP/JSON)
     * @param parseType 解析类型: 0/1-解决方案、设计器和资产类型, 2-设计器和资产类型, 3-只解析资产类型
     * @return 解析结果(包含sessionId和解析项列表)
     */
    private AssemblyImportExportRequestDTO.ParseResultDTO parseImportFileInternal(MultipartFile file, int parseType) {
        // 生成唯一的会话ID
        String sessionId = UUID.randomUUID().toString();
        // The id is generated before the try so the catch can log it and delete the session even
        // if validation or session creation fails.
        try {
            // 1. 验证文件
            AssemblyImportExportUtils.validateFile(file);

            // 2. 创建会话并保存上传文件
            sessionManager.createSession(sessionId, file.getOriginalFilename(), file.getSize());

            // The upload is copied into the file the session manager allots to this session, and
            // the parser reads that copy rather than the multipart stream.
            File uploadedFile = sessionManager.getUploadedFile(sessionId);
            FileUtil.writeFromStream(file.getInputStream(),uploadedFile);

            // 3. 解析ZIP文件
            ZipFileParser.ParseResult parseResult = zipFileParser.parseZipFile(uploadedFile, sessionId);

            // 4. 检测重复项
            DuplicateChecker.CheckResult checkResult = duplicateChecker.checkDuplicates(
                parseResult.getSolutionPlans(),  // 直接使用，无需转换
                parseResult.getDesigners(),      // 直接使用，无需转换
                parseResult.getAssetTypes()
            );

            // 5. 将解析后的数据保存到Session中（供后续导入使用）
            sessionManager.saveParsedData(sessionId, parseResult);

            // 6. 更新Session状态为parsed
            sessionManager.updateStatus(sessionId, "parsed");

            // 7. 构建返回结果
            AssemblyImportExportRequestDTO.ParseResultDTO result = buildParseResult(parseResult, checkResult, sessionId, parseType);
            // Success is set only after the parsed data was saved and the session marked parsed;
            // buildParseResult throws for an unknown parse type, which lands in the catch and
            // deletes the session.
            result.setSuccess(true);

            // Counts come from the full parse result, not from the filtered preview lists.
            log.info("解析导入文件成功: sessionId={}, 解决方案={}, 设计器={}, 资产类型={}",
                sessionId, parseResult.getSolutionPlans().size(),
                parseResult.getDesigners().size(), parseResult.getAssetTypes().size());

            return result;

        } catch (Exception e) {
            // Any failure, including an invalid file or an unknown parse type, ends here. The
            // session is removed, and a result with success=false and the exception message is
            // returned instead of throwing.
            log.error("解析导入文件失败: sessionId={}", sessionId, e);
            // 解析失败时立即清理资源
            cleanupSession(sessionId);

            // This result carries no importId, so the caller has no session to confirm.
            AssemblyImportExportRequestDTO.ParseResultDTO result = new AssemblyImportExportRequestDTO.ParseResultDTO();
            result.setSuccess(false);
            result.setMsg("解析导入文件失败: " + e.getMessage());
            return result;
        }
    }



    /**
     * 确认导入(渐进式导入的第二步)
     *
     * @param confirmDto 确认导入DTO（包含前端选择的导入项和覆盖策略）
     * @return 导入结果
     */
    public AssemblyImportExportRequestDTO.ConfirmResultDTO confirmImport(AssemblyImportExportRequestDTO.ConfirmImportDTO confirmDto) {
        // 使用并发控制执行导入
        return concurrentGuard.executeWithLock(
            confirmDto.getImportId(),
            () -> {
                // Override modes are filled before the expiry check, and the item DTOs inside
                // confirmDto are changed in place.
                try {
                    // 0. 应用顶层overrideMode 到每个 item 身上
                    fillOverrideModes(confirmDto);

                    // 1. 检查会话是否过期
                    if (sessionManager.isSessionExpired(confirmDto.getImportId())) {
                        // Thrown inside the try, so it is wrapped with the 导入失败 prefix and the
                        // finally block still deletes the session.
                        throw new IllegalStateException("文件已过期,请重新上传文件");
                    }

                    // 2. 从Session中获取解析后的数据
                    ZipFileParser.ParseResult parseResult = sessionManager.getParsedData(
                        confirmDto.getImportId(),
                        ZipFileParser.ParseResult.class
                    );

                    // getParsedData returns what parseImportFileInternal saved under this
                    // importId; without it there is nothing to import.
                    if (parseResult == null) {
                        throw new IllegalStateException("未找到解析数据");
                    }

                    // 3. 执行导入事务
                    AssemblyImportExportRequestDTO.ConfirmResultDTO result = proxyThis.doImportInTransaction(confirmDto, parseResult);

                    // 4. 如果要求自动发布
                    if (Boolean.TRUE.equals(confirmDto.getPublish())) {
                        // Publishing is attempted only when publish is TRUE, so null or false
                        // skips it. It runs after the transactional import call has returned, and
                        // a non-empty error list cancels it before any entity is published.
                        if(!result.getErrorList().isEmpty()){
                            throw new IllegalStateException("存在导入失败的数据,取消自动发布。");
                        }
                        // 发布成功导入的资产类型、设计器和解决方案（不是所有数据）
                        publishImportedEntities(
                            result.getSuccessAssetTypeIds(),
                            result.getSuccessDesignerIds(),
                            result.getSuccessSolutionIds()
                        );
                    }

                    log.info("确认导入成功: sessionId={}, 解决方案成功={}, 设计器成功={}, 资产类型成功={}",
                        confirmDto.getImportId(), result.getSuccessSolutionPlanCount(),
                        result.getSuccessDesignerCount(), result.getSuccessAssetTypeCount());

                    return result;

                } catch (Exception e) {
                    // Every failure, including one from publishing, is rethrown as
                    // IllegalStateException with the cause kept. Messages therefore nest, for
                    // example 导入失败: 自动发布失败: 发布…失败: id=….
                    log.error("确认导入失败: sessionId={}", confirmDto.getImportId(), e);
                    // The finally block deletes the session whether the import succeeded or
                    // failed, so a second confirm with the same importId cannot reuse the parsed
                    // data.
                    throw new IllegalStateException("导入失败: " + e.getMessage(), e);
                } finally {
                    // 导入完成（成功或失败）后立即清理资源
                    cleanupSession(confirmDto.getImportId());
                }
            }
        );
    }

    /**
     * 清理会话资源
     * 设计意图：及时释放临时文件和Session数据，避免资源泄漏
     *
     * @param sessionId 会话ID
     */
    private void cleanupSession(String sessionId) {
        // Exceptions from deleteSession are logged and swallowed, so cleanup in a catch or finally
        // block never replaces the original outcome.
        try {
            sessionManager.deleteSession(sessionId);
            log.info("清理会话资源成功: sessionId={}", sessionId);
        } catch (Exception e) {
            log.error("清理会话资源失败: sessionId={}", sessionId, e);
        }
    }

    /**
     * 在事务中执行导入
     * 覆盖/跳过/新增逻辑
     *
     * @param confirmDto 确认导入DTO
     * @param parseResult 解析结果
     * @return 导入结果
     */
    @Transactional(rollbackFor = Exception.class)
    public AssemblyImportExportRequestDTO.ConfirmResultDTO doImportInTransaction(
            AssemblyImportExportRequestDTO.ConfirmImportDTO confirmDto,
            ZipFileParser.ParseResult parseResult) {

        // rollbackFor = Exception.class rolls back on checked exceptions too. importEntities
        // throws on the first failed item, so any failure leaves this method by exception and
        // rolls back every entity saved before it.
        AssemblyImportExportRequestDTO.ConfirmResultDTO result = new AssemblyImportExportRequestDTO.ConfirmResultDTO();
        result.setErrorList(new ArrayList<>());

        // ✅ 记录成功导入的各个 type 的实体ID
        List<String> successAssetTypeIds = new ArrayList<>();
        List<String> successDesignerIds = new ArrayList<>();
        List<String> successSolutionIds = new ArrayList<>();

        // Asset types go first, then designers, then solution plans; a null or empty list for one
        // kind skips that kind without affecting the others.
        try {
            // 导入资产类型(先导入)
            if (confirmDto.getAssetTypeList() != null && !confirmDto.getAssetTypeList().isEmpty()) {
                importAssetTypes(confirmDto.getAssetTypeList(), parseResult.getAssetTypes(), result, successAssetTypeIds);
            }

            // 导入设计器
            if (confirmDto.getDesignerList() != null && !confirmDto.getDesignerList().isEmpty()) {
                importDesigners(confirmDto.getDesignerList(), parseResult.getDesigners(), result, successDesignerIds);
            }

            // 导入解决方案
            if (confirmDto.getSolutionPlanList() != null && !confirmDto.getSolutionPlanList().isEmpty()) {
                // Solution plans also receive the image mappings so local image paths can be
                // uploaded and replaced before saving.
                importSolutionPlans(confirmDto.getSolutionPlanList(), parseResult.getSolutionPlans(), result, parseResult.getImageMappings(), successSolutionIds);
            }

            // ✅ 将成功导入的实体ID收集到结果DTO中
            result.setSuccessAssetTypeIds(successAssetTypeIds);
            // The id lists are set only when all three imports finished; these are the ids
            // confirmImport publishes.
            result.setSuccessDesignerIds(successDesignerIds);
            result.setSuccessSolutionIds(successSolutionIds);

            return result;
        } catch (Exception e) {
            // Rethrowing unchanged lets the transactional proxy see the exception and roll back.
            log.error("导入事务失败,执行回滚", e);
            throw e;
        }
    }

    // ==================== 辅助构建方法 ====================

    /**
     * 构建解析结果DTO
     * 各集合独立返回，各自独立排序
     *
     * @param parseResult 解析结果
     * @param checkResult 重复检测结果
     * @param sessionId 会话ID
     * @param parseType 解析类型
     */
    private AssemblyImportExportRequestDTO.ParseResultDTO buildParseResult(
            ZipFileParser.ParseResult parseResult,
            DuplicateChecker.CheckResult checkResult,
            String sessionId,
            int parseType) {

        AssemblyImportExportRequestDTO.ParseResultDTO result = new AssemblyImportExportRequestDTO.ParseResultDTO();
        // The session id is returned as importId, the value confirmImport expects back.
        result.setImportId(sessionId);

        // 有意贯穿：解决方案类型同时返回设计器列表
        switch (parseType) {
            // The solution case has no break. FULL and SOLUTION fall into the designer case and
            // fill both lists, DESIGNER fills only designers, and ASSET_TYPE fills neither; lists
            // not set stay as the new DTO leaves them.
            case PARSE_TYPE_FULL:
            case PARSE_TYPE_SOLUTION:
                // 解决方案列表(按重复标记降序、ID降序排序，重复的排在上面)
                List<AssemblyImportExportRequestDTO.ParseResultDTO.SolutionPlanParseItem> solutionItems =
                    convertToSolutionPlanItems(parseResult.getSolutionPlans(), checkResult);
                // Sorted by duplicate flag, then by the data id, both descending.
                solutionItems = sortParseItems(solutionItems,
                    item -> item.getData().getId(),
                    AssemblyImportExportRequestDTO.ParseResultDTO.SolutionPlanParseItem::getIsDuplicate);
                result.setSolutionPlanList(solutionItems);
            case PARSE_TYPE_DESIGNER:
                // 设计器列表(按重复标记降序、ID降序排序，重复的排在上面)
                List<AssemblyImportExportRequestDTO.ParseResultDTO.DesignerParseItem> designerItems =
                    convertToDesignerItems(parseResult.getDesigners(), checkResult);
                designerItems = sortParseItems(designerItems,
                    item -> item.getData().getId(),
                    AssemblyImportExportRequestDTO.ParseResultDTO.DesignerParseItem::getIsDuplicate);
                result.setDesignerList(designerItems);
                break;
            case PARSE_TYPE_ASSET_TYPE:
                break;
            default:
                // Reached only by a parse type outside 0 to 3; the caller's catch turns it into a
                // failed parse and deletes the session.
                throw new IllegalArgumentException("未知的解析类型: "+parseType);
        }

        // 资产类型列表(按重复标记降序、objId降序排序，重复的排在上面)
        List<AssemblyImportExportRequestDTO.ParseResultDTO.AssetTypeParseItem> assetTypeItems =
            convertToAssetTypeItems(parseResult.getAssetTypes(), checkResult);
        // Asset types are added for every parse type and sorted by objId instead of id.
        assetTypeItems = sortParseItems(assetTypeItems,
            item -> item.getData().getObjId(),
            AssemblyImportExportRequestDTO.ParseResultDTO.AssetTypeParseItem::getIsDuplicate
        );
        result.setAssetTypeList(assetTypeItems);
        return result;
    }

    /**
     * 转换解决方案解析项
     */
    private List<AssemblyImportExportRequestDTO.ParseResultDTO.SolutionPlanParseItem> convertToSolutionPlanItems(
            List<SolutionPlanSaveDTO> solutionPlans,
            DuplicateChecker.CheckResult checkResult) {
        // Each saved plan is mapped to its display DTO; the duplicate flag is looked up by the
        // plan's type, not its id.
        return solutionPlans.stream()
            .map(saveDTO -> {
                // 将SaveDTO转换为BaseDTO(用于展示)
                SolutionPlanBaseDTO baseDTO = SolutionConvertor.INSTANCE.saveDTOToBaseDTO(saveDTO);

                AssemblyImportExportRequestDTO.ParseResultDTO.SolutionPlanParseItem item =
                    AssemblyImportExportRequestDTO.ParseResultDTO.SolutionPlanParseItem.from(
                        baseDTO,
                        checkResult.isSolutionDuplicate(saveDTO.getType())
                    );
                return item;
            })
            .collect(Collectors.toList());
    }

    /**
     * 转换设计器解析项
     */
    private List<AssemblyImportExportRequestDTO.ParseResultDTO.DesignerParseItem> convertToDesignerItems(
            List<DesignerSaveDTO> designers,
            DuplicateChecker.CheckResult checkResult) {
        // Works as for solution plans: the display DTO comes from the converter and the duplicate
        // flag is looked up by type.
        return designers.stream()
            .map(saveDTO -> {
                // 将SaveDTO转换为BaseInfoDTO(用于展示)
                DesignerBaseInfoDTO baseDTO = DesignerConvertor.INSTANCE.saveDTOToBaseInfoDTO(saveDTO);

                AssemblyImportExportRequestDTO.ParseResultDTO.DesignerParseItem item =
                    AssemblyImportExportRequestDTO.ParseResultDTO.DesignerParseItem.from(
                        baseDTO,
                        checkResult.isDesignerDuplicate(saveDTO.getType())
                    );
                return item;
            })
            .collect(Collectors.toList());
    }

    /**
     * 转换资产类型解析项
     */
    private List<AssemblyImportExportRequestDTO.ParseResultDTO.AssetTypeParseItem> convertToAssetTypeItems(
            List<AssetTypeReqDto> assetTypes,
            DuplicateChecker.CheckResult checkResult) {
        // Only objId, type and name are copied for display. The icon is passed separately to the
        // item, and the duplicate flag is looked up by type.
        return assetTypes.stream()
            .map(dto -> {
                // 转换为 AssetTypeBaseDTO
                AssetTypeBaseDTO baseDto = new AssetTypeBaseDTO();
                baseDto.setObjId(dto.getObjId());
                baseDto.setType(dto.getType());
                baseDto.setName(dto.getName());

                AssemblyImportExportRequestDTO.ParseResultDTO.AssetTypeParseItem item =
                    AssemblyImportExportRequestDTO.ParseResultDTO.AssetTypeParseItem.from(
                        baseDto,
                        dto.getIcon(),
                        checkResult.isAssetTypeDuplicate(dto.getType())
                    );
                return item;
            })
            .collect(Collectors.toList());
    }

    /**
     * 对解析项进行排序
     * 排序规则：
     * 1. 按重复标识降序（true在前，false在后，null视为false）
     * 2. 按名称降序
     *
     * @param items 解析项列表
     * @param nameExtractor 名称提取器
     * @param duplicateExtractor 重复标识提取器
     * @return 排序后的列表
     */
    private <T> List<T> sortParseItems(
            List<T> items,
            java.util.function.Function<T, String> nameExtractor,
            java.util.function.Function<T,Boolean> duplicateExtractor) {
        // A null list is returned as null and an empty one as is; otherwise a new sorted list is
        // returned and the input is left unchanged.
        if (items == null || items.isEmpty()) {
            return items;
        }

        // The extractor is named for names, but callers pass the id or objId. Example: (dup=false,
        // key b), (dup=true, key a), (dup=true, key c) come out as c, a, b. A null flag counts as
        // false, and a null key counts as the empty string, which sorts last when descending.
        return items.stream()
            .sorted(
                Comparator
                    // 第一排序：按重复标识降序（true在前，null视为false）
                    .comparing(
                        (T item) -> duplicateExtractor.apply(item)!=null?duplicateExtractor.apply(item):false,
                        Comparator.reverseOrder()
                    )
                    // 第二排序：按名称降序
                    .thenComparing(
                        item -> {
                            String name = nameExtractor.apply(item);
                            return name != null ? name : "";
                        },
                        Comparator.reverseOrder()
                    )
            )
            .collect(Collectors.toList());
    }

    // ==================== 具体导入实现(覆盖/跳过/新增逻辑) ====================

    /**
     * 导入资产类型
     */
    private void importAssetTypes(
            List<AssemblyImportExportRequestDTO.ConfirmImportDTO.ImportItemDTO> items,
            List<AssetTypeReqDto> dataList,
            AssemblyImportExportRequestDTO.ConfirmResultDTO result,
            List<String> successTypes) {
        // Asset types are registered through registerAssetType and matched to existing records
        // with findIdByKey.
        importEntities(
            items,
            dataList,
            result,
            EntityType.ASSET_TYPE,
            assetTypeService::registerAssetType,
            assetTypeService::findIdByKey,
            successTypes
        );
    }

    /**
     * 导入设计器
     */
    private void importDesigners(
            List<AssemblyImportExportRequestDTO.ConfirmImportDTO.ImportItemDTO> items,
            List<DesignerSaveDTO> dataList,
            AssemblyImportExportRequestDTO.ConfirmResultDTO result,
            List<String> successTypes) {
        // Designers are saved with designerService.save and matched to existing records with
        // findIdByKey.
        importEntities(
            items,
            dataList,
            result,
            EntityType.DESIGNER,
            designerService::save,
            designerService::findIdByKey,
            successTypes
        );
    }

    /**
     * 导入解决方案
     */
    private void importSolutionPlans(
            List<AssemblyImportExportRequestDTO.ConfirmImportDTO.ImportItemDTO> items,
            List<SolutionPlanSaveDTO> dataList,
            AssemblyImportExportRequestDTO.ConfirmResultDTO result,
            Map<String, String> imageMappings,
            List<String> successTypes) {

        // The plan's image is processed before each save, so by the time save runs, img may hold a
        // shared download URL instead of a local path.
        importEntities(items,
            dataList,
            result,
            EntityType.SOLUTION_PLAN,
                dto -> {
                    processSolutionPlanImage(dto, imageMappings);  // ✅ 图片处理逻辑，传入imageMappings
                    solutionPlanService.save(dto);
                },
            solutionPlanService::findIdByKey,
            successTypes);
    }

    /**
     * 处理SolutionPlan图片：上传到DMC并替换URL
     *
     * @param solutionPlan SolutionPlan对象
     * @param imageMappings 图片路径映射表（临时目录路径）
     */
    private void processSolutionPlanImage(SolutionPlanSaveDTO solutionPlan, Map<String, String> imageMappings) {
        String imgPath = solutionPlan.getImg();

        // 仅处理以 file://assets/ 开头的本地图片路径:将图片上传到 DMC 后再将链接替换掉
        if (imgPath == null || imgPath.isEmpty() || !imgPath.startsWith("file://assets/")) {
            return;
        }

        try {
            // 获取本地图片文件
            File localImageFile = zipFileParser.getLocalImageFile(imgPath,imageMappings);
            // A missing mapping or file is logged and skipped, so the plan is saved with its
            // original path.
            if (localImageFile == null || !localImageFile.exists()) {
                log.warn("SolutionPlan图片文件不存在，跳过上传: imgPath={}", imgPath);
                return;
            }

            // 上传到DMC
            log.info("上传SolutionPlan图片到DMC: localFile={}", localImageFile.getAbsolutePath());
            // The file id from the upload is shared to get the download URL, which overwrites img
            // on the DTO that save receives next.
            String fileId = dmcService.uploadFile2Dmc(localImageFile);

            // 分享文件并获取下载链接
            String downloadUrl = dmcService.shareFile(fileId);
            solutionPlan.setImg(downloadUrl);

            log.info("SolutionPlan图片上传成功: originalPath={}, dmcUrl={}", imgPath, downloadUrl);
        } catch (Exception e) {
            log.error("上传SolutionPlan图片失败，保留原始路径: imgPath={}", imgPath, e);
        }
    }

    /**
     * 通用实体导入逻辑(覆盖/跳过/新增)
     *
     * @param items 前端传入的导入项列表
     * @param dataList 解析出的完整数据列表
     * @param result 导入结果
     * @param entityType 实体类型
     * @param saveAction 保存操作
     * @param idFinder 根据key查找ID
     * @param successIds 成功导入的实体ID列表
     */
    private <T extends IdKeyDto<String, String>> void importEntities(
            List<AssemblyImportExportRequestDTO.ConfirmImportDTO.ImportItemDTO> items,
            List<T> dataList,
            AssemblyImportExportRequestDTO.ConfirmResultDTO result,
            EntityType entityType,
            java.util.function.Consumer<T> saveAction,
            java.util.function.Function<String, String> idFinder,
            List<String> successIds) {

        // 构建type到dto的映射
        Map<String, T> dataMap = dataList.stream()
            .collect(Collectors.toMap(
                IdKeyDto::obtainUniqueKey,
                dto -> dto,
                (a, b) -> a
            ));

        // dataMap above keeps the first DTO when two share a unique key. The counters reach result
        // through entityType.updateCount only after the loop ends, so a thrown item leaves them
        // unset.
        int successCount = 0;
        int skipCount = 0;

        // Items are handled in the order the client sent them; a parsed DTO whose key matches no
        // item is never imported.
        for (AssemblyImportExportRequestDTO.ConfirmImportDTO.ImportItemDTO item : items) {
            try {
                // 1.验证overrideMode
                OverrideMode mode = OverrideMode.codeOf(item.getOverrideMode());
                // Blank modes were replaced in fillOverrideModes, so null here means a code
                // OverrideMode does not recognize.
                if (mode == null) {
                    throw new IllegalArgumentException(
                        String.format("无效的覆盖模式: %s(id=%s, type=%s, mode=%s), 有效值为: skip(跳过), override(覆盖)",
                            entityType.getDescription(), item.getId(),
                            item.getType(), item.getOverrideMode()));
                }

                // 2.根据type获取要导入的数据
                T dto = dataMap.get(item.getType());
                // The item's type is looked up among keys produced by obtainUniqueKey, so an item
                // is found only when its type equals a parsed DTO's unique key.
                if (dto == null) {
                    throw new IllegalArgumentException(String.format("未找到type为%s的%s",
                        item.getType(), entityType.getDescription()));
                }

                // 3.查找数据库中是否存在相同的记录
                String key = dto.obtainUniqueKey();
                // A non-null id means a stored record already has this unique key.
                String existingId = idFinder.apply(key);

                // 根据覆盖模式处理ID和操作
                if (mode == OverrideMode.SKIP) {
                    // Skip模式：如果已存在则跳过，不存在也新增
                    if (existingId != null) {
                        log.info("跳过已存在的{}: type={}, existingId={}",
                            entityType.getDescription(), key, existingId);
                        // Skipped records count toward skipCount and are not added to successIds,
                        // so they are never auto-published.
                        skipCount++;
                        continue;
                    }

                    // Skip模式下数据库不存在，清空ID走新增流程
                    dto.setId(null);
                    // With the id cleared, the save creates a new record; the resulting id is read
                    // back from the DTO further down.
                    log.debug("{}新增导入（Skip模式-数据库不存在）: type={}",
                            entityType.getDescription(), key);
                } else {
                    // Override模式：设置ID走覆盖流程
                    if (existingId != null) {
                        // Reusing the stored id makes the save update that record instead of
                        // adding another one.
                        dto.setId(existingId);
                        // 记录覆盖导入的源数据
                        try {
                            // Serialization only feeds the log; if it fails, the override still
                            // goes ahead with a shorter log line.
                            String sourceDataJson = objectMapper.writeValueAsString(dto);
                            log.info("{}覆盖导入: type={}, existingId={}, sourceData={}",
                                    entityType.getDescription(), key, existingId, sourceDataJson);
                        } catch (JsonProcessingException e) {
                            log.warn("{}序列化源数据失败: type={}", entityType.getDescription(), key,e);
                            log.info("{}覆盖导入: type={}, existingId={}", entityType.getDescription(), key, existingId);
                        }
                    } else {
                        // 数据库不存在时保留dto原有的ID
                        log.debug("{}覆盖导入（数据库中不存在）: type={}, currentId={}",
                            entityType.getDescription(), key, dto.getId());
                    }
                }

                // 4.执行保存
                saveAction.accept(dto);
                // Counted as success only after saveAction returned without throwing.
                successCount++;

                // 5.获取实际保存后的ID并添加到成功列表
                // 优先使用existingId，否则使用dto的ID
                String actualId = (existingId != null) ? existingId : dto.getId();
                // For an overridden existing record, existingId is used. For a new record,
                // dto.getId() is used after save, which is non-null only if the file or the save
                // action supplied it. Without an id the entity stays saved but is not published.
                if (actualId != null) {
                    successIds.add(actualId);
                } else {
                    log.warn("{}保存成功但无法获取ID: type={}", entityType.getDescription(), key);
                }

            } catch (Exception e) {
                // A failure in any item, including an invalid mode or a missing type, records an
                // error item and then rethrows. The loop ends, later items are not attempted, and
                // the surrounding transaction rolls back.
                log.error("导入{}失败: id={}, type={}", entityType.getDescription(), item.getId(),
                    item.getType(), e);
                AssemblyImportExportRequestDTO.ConfirmResultDTO.ImportErrorItem error = new AssemblyImportExportRequestDTO.ConfirmResultDTO.ImportErrorItem();
                error.setType(entityType.getCode());
                error.setId(item.getId());
                error.setErrorMessage(e.getMessage());
                result.getErrorList().add(error);
                throw new IllegalStateException("导入"+entityType.getDescription()+"失败: " + e.getMessage(), e);
            }
        }

        // 6. 更新结果统计
        entityType.updateCount(result, successCount, skipCount);
    }

    /**
     * 填充 overrideMode 从顶层到每个 item
     * 优先级：item的overrideMode > 列表对应的overrideMode > OverrideMode.SKIP
     */
    private void fillOverrideModes(AssemblyImportExportRequestDTO.ConfirmImportDTO confirmDto) {
        // 填充solutionPlanList
        fillOverrideModeForList(confirmDto.getSolutionPlanList(), confirmDto.getSolutionPlanOverrideMode());

        // 填充designerList
        fillOverrideModeForList(confirmDto.getDesignerList(), confirmDto.getDesignerOverrideMode());

        // 填充assetTypeList
        fillOverrideModeForList(confirmDto.getAssetTypeList(), confirmDto.getAssetTypeOverrideMode());
    }

    /**
     * 为列表填充overrideMode
     */
    private void fillOverrideModeForList(List<AssemblyImportExportRequestDTO.ConfirmImportDTO.ImportItemDTO> items, String listOverrideMode) {
        // Priority is the item's mode, then the list's mode, then SKIP. With list mode override,
        // an item with an empty mode gets override and an item set to skip keeps skip. With a null
        // or empty list mode, the item gets SKIP's code.
        if (items == null || items.isEmpty()) {
            return;
        }
        // 如果列表的overrideMode为空，使用默认值SKIP
        String defaultMode = (listOverrideMode != null && !listOverrideMode.isEmpty())
                               ? listOverrideMode
                               : OverrideMode.SKIP.getCode();

        // Items are changed in place, so confirmDto itself carries the resolved modes into
        // importEntities.
        items.forEach(item -> {
            // 如果item没有overrideMode，使用列表的overrideMode，否则保持不变
            if (item.getOverrideMode()==null || item.getOverrideMode().isEmpty()) {
                item.setOverrideMode(defaultMode);
            }
        });
    }

    // ==================== 发布辅助方法 ====================

    /**
     * 通用实体发布逻辑
     *
     * @param ids 要发布的实体ID列表
     * @param entityType 实体类型
     * @param publishAction 发布操作
     */
    private void publishEntities(
            List<String> ids,
            EntityType entityType,
            java.util.function.Consumer<String> publishAction){

        // A null or empty list publishes nothing.
        if (ids == null || ids.isEmpty()) {
            return;
        }

        log.info("开始发布{}: count={}", entityType.getDescription(), ids.size());

        // Ids are published one at a time in list order. The first failure throws, which leaves
        // earlier ids published and later ones untouched.
        for (String id : ids) {
            try {
                publishAction.accept(id);
                log.info("发布{}成功: id={}", entityType.getDescription(), id);
            } catch (Exception e) {
                log.error("发布{}失败: id={}", entityType.getDescription(), id, e);
                throw new IllegalStateException(String.format("发布%s失败: id=%s, 错误: %s",
                    entityType.getDescription(), id,
                    e.getMessage()), e);
            }
        }
    }

    /**
     * 发布导入成功的资产类型、设计器和解决方案
     * 发布逻辑放在 confirmImport() 中,异常中断整个导入
     * @param successAssetTypeIds 成功导入的资产类型ID列表
     * @param successDesignerIds 成功导入的设计器ID列表
     * @param successSolutionIds 成功导入的解决方案ID列表
     */
    private void publishImportedEntities(List<String> successAssetTypeIds,
                                        List<String> successDesignerIds,
                                        List<String> successSolutionIds) {
        // doImportInTransaction sets all three id lists before returning, so size() is called on
        // non-null lists here.
        log.info("开始自动发布导入成功的实体: 资产类型={}, 设计器={}, 解决方案={}",
                successAssetTypeIds.size(), successDesignerIds.size(), successSolutionIds.size());

        // Publishing follows the import order of asset types, designers, then solution plans; any
        // failure is wrapped again here and once more in confirmImport.
        try {
            // 发布资产类型
            publishEntities(successAssetTypeIds, EntityType.ASSET_TYPE, assetTypeService::assetTypePublish);

            // 发布设计器
            publishEntities(successDesignerIds, EntityType.DESIGNER, designerService::publish);

            // 发布解决方案
            publishEntities(successSolutionIds, EntityType.SOLUTION_PLAN, solutionPlanService::publish);

            log.info("自动发布成功: 资产类型={}, 设计器={}, 解决方案={}",
                successAssetTypeIds.size(), successDesignerIds.size(), successSolutionIds.size());
        } catch (Exception e) {
            log.error("自动发布失败", e);
            throw new IllegalStateException("自动发布失败: " + e.getMessage(), e);
        }
    }

    /**
     * 注入代理对象（延迟注入，避免循环依赖）
     */
    @Autowired
    @Lazy
    public void setProxyThis(AssemblyImportHandler proxyThis) {
        // @Lazy makes Spring inject a proxy that resolves this bean on first use, which lets the
        // bean depend on itself; proxyThis stays null until Spring calls this setter.
        this.proxyThis = proxyThis;
    }
}
