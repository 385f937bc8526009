/*
 * Serves REST endpoints for report folders and reports: it builds folder trees for the
 * back-management and portal scenes, creates, updates, moves and deletes folders and reports,
 * grants access, and keeps a per-tenant availability flag. Handlers check their input against the
 * folder table, always filtered on the report folder type, before handing persistence, tree
 * building and search to the folder, report and authorization services. The private isExistFolder
 * check is shared by several handlers, so they reject the same folder ids. The availability flag
 * lives only in the cache service, keyed by tenant id. Most handlers catch every exception and
 * answer with SYSTEM_ERROR and a localized message.
 */
package com.drarenor.athena.semc.controller.portal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.semc.common.BizException;
import com.drarenor.athena.semc.common.ErrorCodeConstant;
import com.drarenor.athena.semc.common.ResponseBody;
import com.drarenor.athena.semc.common.ResultPageBean;
import com.drarenor.athena.semc.common.ServiceException;
import com.drarenor.athena.semc.common.enums.BizObjectTypeEnum;
import com.drarenor.athena.semc.common.enums.BusinessSceneEnum;
import com.drarenor.athena.semc.common.enums.FolderLevelEnum;
import com.drarenor.athena.semc.common.enums.FolderTypeEnum;
import com.drarenor.athena.semc.controller.BasicController;
import com.drarenor.athena.semc.dto.PageInfo;
import com.drarenor.athena.semc.dto.portal.FineReportQueryReq;
import com.drarenor.athena.semc.dto.portal.QueryReportReq;
import com.drarenor.athena.semc.dto.portal.SaveReportUrlParamReq;
import com.drarenor.athena.semc.entity.common.BizObjAuthRel;
import com.drarenor.athena.semc.entity.common.Folder;
import com.drarenor.athena.semc.entity.portal.FineReport;
import com.drarenor.athena.semc.service.cache.ICacheService;
import com.drarenor.athena.semc.service.cache.impl.CacheServiceImpl;
import com.drarenor.athena.semc.service.common.IBizObjAuthRelService;
import com.drarenor.athena.semc.service.common.IFolderService;
import com.drarenor.athena.semc.service.portal.IFineReportService;
import com.drarenor.athena.semc.util.ResponseEntityWrapperUtil;
import com.drarenor.athena.semc.vo.common.BizObjAuthRelBatchVo;
import com.drarenor.athena.semc.vo.common.DeleteFolderVo;
import com.drarenor.athena.semc.vo.common.FolderViewVo;
import com.drarenor.athena.semc.vo.common.FolderVo;
import com.drarenor.athena.semc.vo.common.MoveFolderChildVo;
import com.drarenor.athena.semc.vo.common.MoveFolderListVo;
import com.drarenor.athena.semc.vo.common.MoveFolderVo;
import com.drarenor.athena.semc.vo.portal.FineReportVo;
import com.drarenor.athena.semc.vo.portal.MoveFineReportVo;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.github.linpeilie.Converter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 帆软报表管理接口
 *
 */
@RestController
@RequestMapping("/semc/fineReport")
public class FineReporterController extends BasicController<IFineReportService, FineReport> {

    private static final Logger log = LoggerFactory.getLogger(FineReporterController.class);

    /**
     * Used both through its service methods (addOrModFolder, delFolder, moveFolder) and directly
     * through its base mapper for existence and list queries on folders.
     */
    @Resource
    private IFolderService folderService;
    /**
     * Holds the report-side logic: folder trees per scene, report lists, duplicate checks,
     * ordering, search and VO building.
     */
    @Resource
    private IFineReportService fineReportService;
    /**
     * Stores authorization relations for reports, and is also queried by auth_name during keyword
     * search.
     */
    @Resource
    private IBizObjAuthRelService bizObjAuthRelService;
    /**
     * Backs the availability flag; only the two availability endpoints read or write it.
     */
    @Resource
    private ICacheService cacheService;
    @Resource
    private MessageUtils messageUtils;
    /**
     * Maps request VOs to entities (FolderVo to Folder, FineReportVo to FineReport) after all
     * checks pass, so a rejected request never builds an entity.
     */
    @Resource
    private Converter converter;

    /**
     * 查询全部目录
     *
     * @return 目录列表
     */
    @GetMapping("/qryFolder")
    public ResponseEntity<BaseResultDTO<List<FolderViewVo>>> qryFolder() {
        try {
            // The back-management scene value is the only thing that sets this call apart from
            // qryCurrentUserFolder, which passes the portal scene to the same service method.
            List<FolderViewVo> folderViewList = fineReportService.qryFineReportFolder(BusinessSceneEnum.BACK_MANAGEMENT.getValue());
            log.info("FineReporterController qryFolder result:{}", folderViewList);
            return ResponseEntityWrapperUtil.wrapperOk(folderViewList);
        } catch (Exception e) {
            log.error("FineReporterController qryFolder exception", e);
            // Any exception, including one thrown by the service, is logged and answered with
            // SYSTEM_ERROR instead of reaching the framework's error handling.
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR.intValue(), messageUtils.getMessage("error.message.common.system-error"));
        }
    }

    /**
     * 根据目录Id查询该目录下全部帆软报表
     *
     * @param folderId 目录Id
     * @return 帆软报表列表
     */
    @GetMapping("/qryFineReport/{folderId}")
    public ResponseEntity<BaseResultDTO<List<FineReportVo>>> qryFineReport(@PathVariable("folderId") @NotNull(message = "{NotNull.DeleteFolderVo.id}") @Valid Long folderId) {
        try {
            //验证目录id,如果不存存在,返回错误提示.
            if (!isExistFolder(folderId)) {
                // An id of a folder with another object type fails here too, because isExistFolder
                // also filters on obj_type, so the caller gets PARAM_ILLEGAL_ERROR rather than an
                // empty list.
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_ILLEGAL_ERROR.intValue(), messageUtils.getMessage("error.message.folder.non.exists"));
            }
            // Reached only for an existing report folder; the list is returned as the service
            // builds it.
            List<FineReportVo> resultFineReportList = fineReportService.qryFineReport(folderId);
            return ResponseEntityWrapperUtil.wrapperOk(resultFineReportList);
        } catch (Exception e) {
            log.error("FineReporterController qryFineReport exception", e);
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR.intValue(), messageUtils.getMessage("error.message.common.system-error"));
        }
    }

    /**
     * 查询当前用户有权限访问的目录
     */
    @GetMapping("/qryCurrentUserFolder")
    public ResponseEntity<BaseResultDTO<List<FolderViewVo>>> qryCurrentUserFolder() {
        try {
            // Same service call as qryFolder but with the portal scene, so the tree is the one
            // meant for the current user's portal view.
            List<FolderViewVo> folderViewList = fineReportService.qryFineReportFolder(BusinessSceneEnum.PORTAL.getValue());
            // The tree is serialized to JSON for the log, so a large tree produces a long log
            // line.
            log.info("FineReporterController qryCurrentUserFolder end, result:{}", JSONObject.toJSONString(folderViewList));
            return ResponseEntityWrapperUtil.wrapperOk(folderViewList);
        } catch (Exception e) {
            log.error("FineReporterController qryCurrentUserFolder exception", e);
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR.intValue(), messageUtils.getMessage("error.message.common.system-error"));
        }
    }

    /**
     * 查询当前用户有权限访问的帆软报表
     */
    @GetMapping("/qryCurrentUserFineReport/{folderId}")
    public ResponseEntity<BaseResultDTO<List<FineReportVo>>> qryCurrentUserFineReport(@PathVariable("folderId") @NotNull(message = "{NotNull.DeleteFolderVo.id}") @Valid Long folderId,
                                                                                      @RequestParam @NotBlank(message = "{NotBlank.DeleteFolderVo.empId}") @Valid String empId) {
        try {
            //验证目录id,如果不存存在,返回错误提示.
            if (!isExistFolder(folderId)) {
                // Same folder check as qryFineReport, done before the per-user query so an unknown
                // folder is reported as an illegal parameter.
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_ILLEGAL_ERROR.intValue(), messageUtils.getMessage("error.message.folder.non.exists"));
            }
            // The empId request parameter goes to the service together with the folder id, so the
            // result depends on both.
            List<FineReportVo> resultFineReportList = fineReportService.qryCurrentUserFineReport(folderId, empId);
            return ResponseEntityWrapperUtil.wrapperOk(resultFineReportList);
        } catch (Exception e) {
            log.error("FineReporterController qryCurrentUserFineReport exception", e);
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR.intValue(), messageUtils.getMessage("error.message.common.system-error"));
        }
    }

    /**
     * 新建或修改目录(目录名称不可重复，目录最多允许3层)
     *
     * @param folderVo 目录信息
     * @return 操作结果
     */
    @PostMapping("/addOrModFolder")
    public ResponseEntity<?> addOrModFolder(@RequestBody @Valid FolderVo folderVo) {
        try {
            // The incoming VO is logged through its toString before any normalization or checks.
            log.info("FineReporterController addOrModFolder begin folderVo:{}", folderVo);
            //前端会传空""，原这里处理下
            if (Objects.nonNull(folderVo.getParentFolderId()) && StringUtils.isEmpty(folderVo.getParentFolderId() + "")) {
                folderVo.setParentFolderId(null);
            }
            //逻辑判断并校验
            boolean isNameExist;
            // A missing id means create; any id means update of that folder, and the level and
            // parent checks below apply only to create.
            if (Objects.isNull(folderVo.getId())) {
                //新建时
                if (Objects.isNull(folderVo.getLevel())) {
                    // On create the level is required; without it nothing else is checked and
                    // FOLDER_LEVEL_NOT_EXISTS is returned.
                    return ResponseEntityWrapper.wrapperFail(ErrorCodeConstant.FOLDER_LEVEL_NOT_EXISTS, messageUtils.getMessage("error.message.folder.level.not.exists"));
                }
                //当目录父id不为空时验证父目录是否存在(父目录只能在同一个业务对象范围内)
                if (Objects.nonNull(folderVo.getParentFolderId())) {
                    // The parent is looked up only among report-type folders, so a parent id that
                    // belongs to another object type counts as missing.
                    Folder parentFolder = folderService.getBaseMapper().selectOne(new QueryWrapper<Folder>()
                            .eq("obj_type", FolderTypeEnum.FINE_REPORT.getValue())
                            .eq("id", folderVo.getParentFolderId()));
                    // A missing parent gives FOLDER_PARENT_NOT_EXISTS, and a parent already at
                    // FolderLevelEnum.THIRD gives FOLDER_LEVEL_ERROR, because its child would be
                    // one level past the third.
                    if (Objects.isNull(parentFolder)) {
                        return ResponseEntityWrapper.wrapperFail(ErrorCodeConstant.FOLDER_PARENT_NOT_EXISTS, messageUtils.getMessage("error.message.folder.root.non.exists"));
                    } else if (FolderLevelEnum.THIRD.getValue().equals(parentFolder.getLevel())) {
                        //目录最多三层,判断父目录如果为第三层则不允许再添加子目录
                        return ResponseEntityWrapper.wrapperFail(ErrorCodeConstant.FOLDER_LEVEL_ERROR, messageUtils.getMessage("error.message.folder.child.add.level"));
                    }
                }
                //目录名称不可重复
                isNameExist = folderService.getBaseMapper().exists(new QueryWrapper<Folder>()
                        .eq("obj_type", FolderTypeEnum.FINE_REPORT.getValue())
                        .eq("name", folderVo.getName()));
            } else {
                // On update the folder's own row is excluded with ne on id, so saving it under its
                // current name is not a duplicate, while another report folder with that name
                // still is.
                isNameExist = folderService.getBaseMapper().exists(new QueryWrapper<Folder>()
                        .eq("obj_type", FolderTypeEnum.FINE_REPORT.getValue())
                        .eq("name", folderVo.getName())
                        .ne("id", folderVo.getId()));
            }
            // Names are unique across all report-type folders, whatever their parent or level; the
            // same name under two different parents is still rejected.
            if (isNameExist) {
                return ResponseEntityWrapper.wrapperFail(ErrorCodeConstant.FOLDER_CHILD_CREATE_NAME_ERROR, messageUtils.getMessage("error.message.folder.name.exists"));
            }
            // Conversion and the write run only after every check has passed, so a rejected
            // request leaves the table untouched.
            Folder folder = converter.convert(folderVo, Folder.class);
            folderService.addOrModFolder(folder);
        } catch (Exception e) {
            log.error("FineReporterController addOrModFolder exception", e);
            return ResponseEntityWrapper.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, messageUtils.getMessage("error.message.common.system-error"));
        }
        // Reached only when no early return and no exception happened inside the try.
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * 删除目录
     *
     * @param deleteFolderVo 删除目录信息
     * @return 操作结果
     */
    @DeleteMapping("/delFolder")
    public ResponseEntity<?> delFolder(@RequestBody @Valid DeleteFolderVo deleteFolderVo) {
        //前端会传空""，原这里处理下
        if (Objects.nonNull(deleteFolderVo.getParentFolderId()) && StringUtils.isEmpty(deleteFolderVo.getParentFolderId() + "")) {
            // This normalization runs before the try block, so an exception here is not turned
            // into a failure response by this handler.
            deleteFolderVo.setParentFolderId(null);
        }
        try {
            log.info("FineReporterController delFolder deleteFolderVo:{}", JSONObject.toJSONString(deleteFolderVo));
            //判断是否为根目录,当不存在其他根目录时不允许删除该根目录
            if (Objects.isNull(deleteFolderVo.getParentFolderId())) {
                // For a root folder (no parent), deletion goes ahead only if another report-type
                // root exists: with roots 5 and 7, deleting 5 finds 7 and proceeds; with only root
                // 5 the request is refused.
                boolean isExistsRoot = folderService.getBaseMapper().exists(new QueryWrapper<Folder>()
                        .isNull("parent_folder_id")
                        .ne("id", deleteFolderVo.getId())
                        .eq("obj_type", FolderTypeEnum.FINE_REPORT.getValue()));
                if (!isExistsRoot) {
                    // The refusal reuses the SYSTEM_ERROR code; the message is what tells the
                    // client it was a root-deletion case.
                    return ResponseEntityWrapper.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, messageUtils.getMessage("error.message.folder.root.delete"));
                }
            }
            // The folder type is passed along so the service acts within report folders.
            folderService.delFolder(deleteFolderVo.getId(), FolderTypeEnum.FINE_REPORT.getValue());
        } catch (Exception e) {
            log.error("FineReporterController delFolder exception", e);
            return ResponseEntityWrapper.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, messageUtils.getMessage("error.message.common.system-error"));
        }
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * 移动目录
     * 支持跨层级拖动，如果层级大于3属于异常场景
     * 成功后，返回全部目录列表
     *
     * @param moveFolderListVoListVo 移动后的目录列表,可能是多个也可能是单个
     * @return 操作结果
     */
    @PostMapping("/moveFolder")
    public ResponseEntity<BaseResultDTO<List<FolderViewVo>>> moveFolder(@RequestBody @Validated MoveFolderListVo moveFolderListVoListVo) {
        try {
            // The whole request is logged as JSON before any processing.
            log.info("FineReporterController moveFolder moveFolderVoListVo:{}", JSONObject.toJSONString(moveFolderListVoListVo));
            // Each entry is a moved top-level folder together with its nested children as arranged
            // after the drag.
            List<MoveFolderVo> moveFolderVoList = moveFolderListVoListVo.getMoveFolderVoList();
            //获取当前目录id与层级映射,获取拖动目录及其所有下级
            Map<Long, MoveFolderChildVo> childrenFolderMap = Maps.newHashMap();
            //构建数据
            moveFolderVoList.forEach(moveFolderVo -> buildChildFolderMap(childrenFolderMap, moveFolderVo.getChildren()));
            if (MapUtils.isNotEmpty(childrenFolderMap)) {
                //校验层级不大于3
                for (MoveFolderChildVo moveFolderChildVo : childrenFolderMap.values()) {
                    // Any descendant whose level exceeds the value of FolderLevelEnum.THIRD
                    // rejects the whole move before anything is written.
                    if (moveFolderChildVo.getLevel() > FolderLevelEnum.THIRD.getValue()) {
                        return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.FOLDER_LEVEL_ERROR.intValue(), messageUtils.getMessage("error.message.folder.not.same"));
                    }
                }
            }
            //更新层级及父目录id
            folderService.moveFolder(moveFolderVoList, childrenFolderMap);
            //返回全部层级目录
            List<FolderViewVo> folderViewList = fineReportService.qryFineReportFolder(BusinessSceneEnum.BACK_MANAGEMENT.getValue());
            return ResponseEntityWrapperUtil.wrapperOk(folderViewList);
        } catch (Exception e) {
            log.error("FineReporterController moveFolder exception", e);
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR.intValue(), messageUtils.getMessage("error.message.common.system-error"));
        }
    }

    /**
     * Depth-first walk that flattens a nested children list into the map. A null or empty list
     * ends the recursion, and a repeated id overwrites the earlier entry. Example: children [A
     * with children [B]] puts A, then B.
     */
    private void buildChildFolderMap(Map<Long, MoveFolderChildVo> childrenFolderMap, List<MoveFolderChildVo> childrenFolderList) {
        if (CollectionUtils.isNotEmpty(childrenFolderList)) {
            childrenFolderList.forEach(childFolder -> {
                childrenFolderMap.put(childFolder.getId(), childFolder);
                buildChildFolderMap(childrenFolderMap, childFolder.getChildren());
            });
        }
    }

    /**
     * 新建或修改帆软报表
     *
     * @param fineReportVo 帆软报表vo
     * @return 操作结果
     */
    @PostMapping("/addOrModFineReport")
    public ResponseEntity<?> addOrModFineReport(@RequestBody @Valid FineReportVo fineReportVo) {
        try {
            // The VO is logged as JSON before the folder and duplicate checks.
            log.info("FineReporterController addOrModFineReport begin fineReportVo:{}", JSONObject.toJSONString(fineReportVo));
            //验证目录id,如果不存存在,返回错误提示.
            if (!isExistFolder(fineReportVo.getFolderId())) {
                // The report's folderId must name an existing report-type folder before any
                // duplicate check runs.
                return ResponseEntityWrapper.wrapperFail(ErrorCodeConstant.PARAM_ILLEGAL_ERROR, messageUtils.getMessage("error.message.folder.non.exists"));
            }
            //报表名称重复时提示
            boolean existsName = fineReportService.isReportExist(1, fineReportVo);
            if (existsName) {
                // Duplicate names and duplicate urls both use the SYSTEM_ERROR code; the client
                // tells them apart only by the message.
                return ResponseEntityWrapper.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, messageUtils.getMessage("error.message.fineReport.name.exists"));
            }
            // 报表url重复时提示
            boolean existsUrl = fineReportService.isReportExist(2, fineReportVo);
            if (existsUrl) {
                return ResponseEntityWrapper.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, messageUtils.getMessage("error.message.fineReport.url.exists"));
            }
            FineReport fineReport = converter.convert(fineReportVo, FineReport.class);
            // The org, role and user selections go to the service beside the converted entity, so
            // they are handled in the same save call as the report.
            fineReportService.addOrModFineReport(fineReport, fineReportVo.getOrg(), fineReportVo.getRole(), fineReportVo.getUser());
        } catch (Exception e) {
            log.error("FineReporterController addOrModFineReport exception", e);
            return ResponseEntityWrapper.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, messageUtils.getMessage("error.message.common.system-error"));
        }
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * True only when a folder with this id exists under the report folder type; an unknown id or a
     * folder of another type gives false.
     */
    private boolean isExistFolder(Long folderId) {
        return folderService.getBaseMapper().exists(new QueryWrapper<Folder>()
                .eq("obj_type", FolderTypeEnum.FINE_REPORT.getValue())
                .eq("id", folderId));
    }

    /**
     * 移动帆软报表
     *
     * @param moveFineReportVo 帆软报表vo
     * @return 操作结果
     */
    @PostMapping("/moveFineReport")
    public ResponseEntity<?> moveFineReport(@RequestBody @Valid MoveFineReportVo moveFineReportVo) {
        try {
            // The request is logged through its toString on entry.
            log.info("FineReporterController moveFineReport begin moveFineReportVo:{}", moveFineReportVo);
            //验证目录id是否存在,如不存在返回错误提示
            boolean isFolderExist = folderService.getBaseMapper().exists(new QueryWrapper<Folder>()
                    .eq("obj_type", FolderTypeEnum.FINE_REPORT.getValue())
                    .in("id", Arrays.asList(moveFineReportVo.getSourceFolderId(), moveFineReportVo.getTargetFolderId())));
            if (!isFolderExist) {
                return ResponseEntityWrapper.wrapperFail(ErrorCodeConstant.PARAM_ILLEGAL_ERROR, messageUtils.getMessage("error.message.folder.non.exists"));
            }

            // Runs after the existence query; the same id for source and target gets a
            // folder-specific message instead of a pointless update.
            if (Objects.equals(moveFineReportVo.getSourceFolderId(), moveFineReportVo.getTargetFolderId())) {
                //移动前后目录相同时返回错误提示
                return ResponseEntityWrapper.wrapperFail(ErrorCodeConstant.PARAM_ILLEGAL_ERROR, messageUtils.getMessage("error.message.fineReport.folder"));
            }

            // The highest order already used in the target folder is read within the current
            // tenant, taken from the authenticated context.
            Integer maxOrder = fineReportService.queryMaxOrder(moveFineReportVo.getTargetFolderId(), AppAuthContextHolder.getContext().getAuthoredUser().getTenantId());
            log.debug("FineReporterController target folder id:{}, report max order:{}", moveFineReportVo.getTargetFolderId(), maxOrder);

            // 获取被移动报表
            FineReport fineReport = fineReportService.getBaseMapper().selectById(moveFineReportVo.getId());
            //更新移动后的目录id
            fineReport.setFolderId(moveFineReportVo.getTargetFolderId());

            // Appends the report at the end of the target folder: with maxOrder 4 the new order is
            // 5, and an empty folder (null max) gives 1.
            fineReport.setReportOrder((maxOrder == null ? 0 : maxOrder) + 1);
            //保存数据
            fineReportService.updateById(fineReport);
        } catch (Exception e) {
            log.error("FineReporterController moveFineReport exception, param:{}", JSONObject.toJSONString(moveFineReportVo), e);
            return ResponseEntityWrapper.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, messageUtils.getMessage("error.message.common.system-error"));
        }
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * 删除帆软报表
     *
     * @param id 报表id
     * @return 操作结果
     */
    @DeleteMapping("/delFineReport/{id}")
    public ResponseEntity<?> delFineReport(@PathVariable("id") @NotNull(message = "{NotNull.Folder.id}") @Valid Long id) {
        try {
            // No existence check comes before the call; whatever the service throws is logged and
            // answered with SYSTEM_ERROR.
            fineReportService.delFineReport(id);
        } catch (Exception e) {
            log.error("FineReporterController delFineReport exception", e);
            return ResponseEntityWrapper.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, messageUtils.getMessage("error.message.common.system-error"));
        }
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * 帆软报表授权
     *
     * @param bizObjAuthRelBatchVo 授权业务对象列表
     * @return 操作结果
     */
    @PostMapping("/modFineReportAuth")
    public ResponseEntity<?> modFineReportAuth(@RequestBody @Valid BizObjAuthRelBatchVo bizObjAuthRelBatchVo) {
        try {
            log.info("FineReporterController modFineReportAuth begin bizObjAuthRelBatchVo:{}", bizObjAuthRelBatchVo);
            // The batch is tagged with BizObjectTypeEnum.FINE_REPORT, so the relations are stored
            // against report objects.
            bizObjAuthRelService.addBizObjectAuthRel(bizObjAuthRelBatchVo, BizObjectTypeEnum.FINE_REPORT.getValue());
            return ResponseEntityWrapper.wrapperOk();
        } catch (Exception e) {
            log.error("FineReporterController modFineReportAuth exception", e);
            return ResponseEntityWrapper.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, messageUtils.getMessage("error.message.common.system-error"));
        }
    }

    /**
     * 保存帆软报表url参数
     *
     * @param saveReportUrlParamReq 报表信息
     * @return 操作结果
     */
    @PostMapping("/saveReportUrlParam")
    public ResponseEntity<BaseResultDTO<Boolean>> saveReportUrlParam(@RequestBody @Valid SaveReportUrlParamReq saveReportUrlParamReq) {
        try {
            log.info("FineReporterController saveReportUrlParam saveReportUrlParamReq:{}", JSONObject.toJSONString(saveReportUrlParamReq));
            fineReportService.saveReportUrlParam(saveReportUrlParamReq);
            // TRUE is returned only when the service call completes without throwing; any failure
            // gives SYSTEM_ERROR instead of FALSE.
            return ResponseEntityWrapperUtil.wrapperOk(Boolean.TRUE);
        } catch (Exception e) {
            log.error("FineReporterController save report url param exception", e);
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR.intValue(), messageUtils.getMessage("error.message.common.system-error"));
        }
    }

    /**
     * 修改帆软报表可用状态
     */
    @PostMapping("/changeFineReportAvailability/{availability}")
    public ResponseEntity<?> changeFineReportAvailability(@PathVariable("availability") boolean availability) {
        try {
            //存储在缓存中，不写数据库
            cacheService.cache("FineReport-Availability:" + AppAuthContextHolder.getContext().getAuthoredUser().getTenantId(), String.valueOf(availability), CacheServiceImpl.DEFAULT_DURATION);
            return ResponseEntityWrapper.wrapperOk();
        } catch (Exception e) {
            log.error("FineReporterController changeFineReportAvailability exception", e);
            return ResponseEntityWrapper.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, messageUtils.getMessage("error.message.common.system-error"));
        }
    }

    /**
     * 查询帆软报表可用状态
     */
    @GetMapping("/qryFineReportAvailability")
    public ResponseEntity<BaseResultDTO<Boolean>> qryFineReportAvailability() {
        try {
            //默认为可用
            Object result = cacheService.get("FineReport-Availability:" + AppAuthContextHolder.getContext().getAuthoredUser().getTenantId());
            // A missing entry counts as available. Otherwise the stored string is parsed with
            // Boolean.parseBoolean, so only "true" in any case gives true and any other text gives
            // false.
            return ResponseEntityWrapperUtil.wrapperOk(Objects.isNull(result) ? Boolean.TRUE : Boolean.parseBoolean(result.toString()));
        } catch (Exception e) {
            log.error("FineReporterController qryFineReportAvailability exception", e);
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR.intValue(), messageUtils.getMessage("error.message.common.system-error"));
        }
    }

    /**
     * 根据帆软目录名称/帆软报表名称/帆软报表授权对象名称查询帆软报表
     */
    @PostMapping("/queryReportByKey")
    public ResponseEntity<BaseResultDTO<List<FineReportVo>>> queryReportByCondition(@RequestBody @Valid QueryReportReq queryReportReq) {
        try {
            // Duplicate keys are dropped first, so each key adds its LIKE condition only once.
            List<String> keyList = queryReportReq.getKeyList().stream().distinct().collect(Collectors.toList());

            //根据报表名称模糊查询
            QueryWrapper<FineReport> reportParam = new QueryWrapper<>();
            // Each key adds an OR'ed LIKE on the report name inside one nested group, so a report
            // matching any key qualifies.
            reportParam.or(x -> keyList.forEach(key -> x.or().like("name", key)));

            //根据目录名称模糊查询
            QueryWrapper<Folder> folderParam = new QueryWrapper<>();
            folderParam.eq("obj_type", FolderTypeEnum.FINE_REPORT.getValue());
            // The type filter is ANDed with a nested group of OR'ed name matches, so the ORs
            // cannot widen the search beyond report-type folders.
            folderParam.and(x -> keyList.forEach(key -> x.or().like("name", key)));
            List<Folder> folderList = folderService.getBaseMapper().selectList(folderParam);
            if (CollectionUtils.isNotEmpty(folderList)) {
                List<Long> folderIdList = folderList.stream().map(Folder::getId).collect(Collectors.toList());
                // Reports in any matching folder are ORed into the report filter, so a key that
                // matches a folder name returns every report in that folder.
                reportParam.or().in("folder_id", folderIdList);
            }

            //根据授权对象名称模糊查询
            QueryWrapper<BizObjAuthRel> authRelParam = new QueryWrapper<>();
            authRelParam.eq("biz_obj_type", FolderTypeEnum.FINE_REPORT.getValue());
            // Authorization relations whose auth_name contains any key add their business object
            // ids as further matches.
            authRelParam.and(x -> keyList.forEach(key -> x.or().like("auth_name", key)));
            List<BizObjAuthRel> authRelList = bizObjAuthRelService.getBaseMapper().selectList(authRelParam);
            if (CollectionUtils.isNotEmpty(authRelList)) {
                List<String> objIdList = authRelList.stream().map(BizObjAuthRel::getBizObjId).collect(Collectors.toList());
                // Those ids widen the report filter with one more OR on id, so the three criteria
                // combine: name, folder name or authorized party.
                reportParam.or().in("id", objIdList);
            }

            //查询报表数据
            List<FineReport> reportList = fineReportService.getBaseMapper().selectList(reportParam);
            // When none of the criteria matches a report, an empty list is returned and no folder
            // lookup runs.
            if (CollectionUtils.isEmpty(reportList)) {
                return ResponseEntityWrapperUtil.wrapperOk(Lists.newArrayList());
            }

            //获取报表文件夹，构建FineReportVo
            List<Long> folderIdList = reportList.stream().map(FineReport::getFolderId).distinct().collect(Collectors.toList());
            List<Folder> reportFolderList = folderService.getBaseMapper().selectList(new QueryWrapper<Folder>()
                    .eq("obj_type", FolderTypeEnum.FINE_REPORT.getValue())
                    .in("id", folderIdList));
            List<FineReportVo> fineReportVoList = fineReportService.buildFineReportVoList(reportFolderList, reportList);

            return ResponseEntityWrapperUtil.wrapperOk(fineReportVoList);

        } catch (Exception e) {
            log.error("FineReporterController query report by key occur exception", e);
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR.intValue(), messageUtils.getMessage("error.message.common.system-error"));
        }
    }

    /**
     * 【门户】查询报表列表(支持分页)
     */
    @PostMapping("/pageQuery")
    public ResultPageBean pageQueryReport(@Valid @RequestBody FineReportQueryReq reportPageQueryReq) {
        log.info("/semc/fineReport/pageQuery param: reportPageQueryReq:{}", JSON.toJSONString(reportPageQueryReq));
        // The tenant is read from the authenticated context before the try block, so a failure
        // here is not converted by the handlers below.
        String tenantId = AppAuthContextHolder.getContext().getAuthoredUser().getTenantId();
        List<FineReportVo> fineReportVoList = new ArrayList<>();
        // 当前用户的查询条件为空，则直接返回空列表
        if (StringUtils.isEmpty(reportPageQueryReq.getQryCondition())) {
            // The empty page reports a total of 0 while echoing the requested page number and
            // size.
            return ResultPageBean.success(ResponseBody.getInstance(fineReportVoList, PageInfo.getPageInfo(reportPageQueryReq.getPageNum(), reportPageQueryReq.getPageSize(), 0)));
        }
        try {
            // The service builds the page result itself; the controller returns it unchanged.
            return fineReportService.fineReportSearch(tenantId, reportPageQueryReq);
        } catch (BizException bizException) {
            // Business exceptions are not logged; they map to ADAPT_SYSTEM_ERROR with a
            // report-open message, while other exceptions are logged and map to SYSTEM_ERROR.
            return ResultPageBean.bizException(BizException.getDefaultBizException(ErrorCodeConstant.ADAPT_SYSTEM_ERROR, messageUtils.getMessage("error.message.report.open-error")));
        } catch (Exception e) {
            log.error("/semc/fineReport/pageQuery exception", e);
            ResultPageBean resultPageBean = ResultPageBean.sysException(new ServiceException(ErrorCodeConstant.SYSTEM_ERROR, messageUtils.getMessage("error.message.common.system-error")));
            return resultPageBean;
        }
    }

    /**
     * 查询报表详情
     *
     * @param reportId 报表id
     * @param scene    场景
     */
    @GetMapping("/queryReportById")
    public ResponseEntity<BaseResultDTO<FineReport>> queryFineReportById(@RequestParam Long reportId,
                                                                         @RequestParam Integer scene) {
        try {
            // Both reportId and scene are required request parameters, and scene goes to the
            // service unchanged along with the id.
            FineReport fineReport = fineReportService.queryFineReportById(reportId, scene);
            return ResponseEntityWrapperUtil.wrapperOk(fineReport);
        } catch (Exception e) {
            log.error("FineReporterController query fine report by id exception", e);
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR.intValue(), messageUtils.getMessage("error.message.common.system-error"));
        }
    }

}
