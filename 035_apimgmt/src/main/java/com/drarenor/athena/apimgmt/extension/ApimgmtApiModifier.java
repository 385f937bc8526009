/*
 * Restructures the response field trees of stored API versions and saves each result as a new
 * record. batchProcessAndUpgrade pages through search results, keeps only the latest version of
 * each API whose status is confirmed, draft or developing, and passes it to processSingleApi.
 * processSingleApi loads the field hierarchy and rebuilds it through modifyStandardApiField: the
 * success result's children move under an array node named success, the failed response gets a
 * copy of that result plus an error node, token_id is inserted after description, and
 * sql_code/description become required. It then saves through the self proxy so the @Transactional
 * save takes effect, and drives review and confirmation as the "system" account.
 */
package com.drarenor.athena.apimgmt.extension;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.exceptions.ValidateException;
import cn.hutool.core.lang.Assert;

import com.drarenor.athena.apimgmt.apiservice.ApiComfirmedUpdateService;
import com.drarenor.athena.apimgmt.apiservice.ApiReviewUpdateService;
import com.drarenor.athena.apimgmt.converter.StandardApiBoConverter;
import com.drarenor.athena.apimgmt.converter.StandardApiDataNameConverter;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiDataNameDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiVersionDao;
import com.drarenor.athena.apimgmt.enums.ColumnTypeEnum;
import com.drarenor.athena.apimgmt.exception.BaseException;
import com.drarenor.athena.apimgmt.model.AdvanceSearchValue;
import com.drarenor.athena.apimgmt.model.StandardApi;
import com.drarenor.athena.apimgmt.model.StandardApiDataName;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.model.bo.StandardApiBo;
import com.drarenor.athena.apimgmt.model.bo.StandardApiDataNameBo;
import com.drarenor.athena.apimgmt.model.bo.StandardApiVerBo;
import com.drarenor.athena.apimgmt.service.ApiMgmtQueryService;
import com.drarenor.athena.apimgmt.service.model.Page;
import com.drarenor.athena.apimgmt.service.util.ApiVersionServiceUtil;
import com.drarenor.athena.apimgmt.util.StandardApiMessageUtil;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

import javax.annotation.Nullable;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Component
@RequiredArgsConstructor
public class ApimgmtApiModifier {

    /**
     * Shared mapper between StandardApiBo and the StandardApi entity, used by save.
     */
    protected static final StandardApiBoConverter CONVERTER = StandardApiBoConverter.INSTANCE;

    /**
     * Prefix written at the start of every log message in this class.
     */
    protected static final String TASK_NAME = "api数据处理";

    protected final ApiMgmtQueryService apiMgmtQueryService;

    protected final ApiReviewUpdateService apiReviewUpdateService;

    protected final ApiComfirmedUpdateService apiComfirmedUpdateService;

    protected final ApiMgmtStandardApiDao apiDao;

    protected final ApiMgmtStandardApiVersionDao apiVersionDao;

    protected final ApiMgmtStandardApiDataNameDao standardApiDataNameDao;

    protected ApimgmtApiModifier proxyThis;


    /**
     * 分页循环查询所有API
     */
    public void batchProcessAndUpgrade(List<List<AdvanceSearchValue>> conditions, String teamType, String tenantId,
                                       boolean searchType, boolean viewAllApi) {
        // Pages are 1-based and hold 100 rows each; the loop ends on the first empty page or once
        // pageNum passes the computed page count.
        int pageNum = 1;
        int pageSize = 100;
        Page<StandardApiVersion> page;
        do {
            // 1. 根据分页参数分页查询API版本
            page = apiDao.advanceApiSearch(conditions, teamType, tenantId, searchType, viewAllApi, pageNum, pageSize, false);
            // An empty page returns at once, so a search with no hits does no work.
            if (CollUtil.isEmpty(page.getList())) {
                return;
            }

            // 2. 遍历处理所有API版本
            for (StandardApiVersion ver : page.getList()) {
                Integer status = ver.getApprovedStatusCode();
                // Versions without an approval status are skipped, which also keeps the ==
                // comparisons below from unboxing a null.
                if (status == null) {
                    continue;
                }
                // Only the newest version of each API is migrated; older versions stay as they
                // are.
                boolean isLatestVer = apiMgmtQueryService.isLatestVer(ver.getApiId(), ver.getId());

                //不是最新版本的api不处理
                if (!isLatestVer) {
                    continue;
                }
                // Each API is wrapped on its own so one failure is logged and the loop moves on:
                // BaseException is logged as a warning with its message only, and any other
                // exception is logged as an error with its stack trace.
                try {

                    // 3. 处理已确认、草稿和设计&治理状态的API
                    // 其他状态的api不处理
                    if (status == StandardApiVerBo.Status.COMFIRMED.getCode()
                            || status == StandardApiVerBo.Status.DRAFT.getCode()
                            || status==StandardApiVerBo.Status.DEVELOPING.getCode()) {
                        processSingleApi(ver.getApiId(), ver.getId());
                    }
                } catch (BaseException e) {
                    log.warn("{}, api业务处理异常！apiId:{},msg:{}", TASK_NAME, ver.getApiId(), e.getMessage());
                } catch (Exception e) {
                    log.error("{}, Failed to process API ID: {}", TASK_NAME, ver.getApiId(), e);
                }
            }
            // The page count is getPageTotal() divided by pageSize, rounded up; for example 250
            // gives ceil(2.5) = 3, so pages 1 to 3 are read.
            pageNum++;
        } while (pageNum <= Math.ceil((double) page.getPageTotal() / pageSize));
    }


    // 配置API的字段，数据清理
    public void processSingleApi(Long apiId, Long verId) throws Exception {
        // 1. 获取API最新版本信息下字段信息
        StandardApiBo bo = findByIdAndVer(apiId, verId);
        // A missing API only logs a warning; nothing is saved or reviewed.
        if (bo == null) {
            log.warn("{}：API ID: {} not found", TASK_NAME, apiId);
            return;
        }
        // The field tree must be read here, while latestVer still carries its stored id, because
        // findApiVerField looks fields up by that id and the confirmed branch clears it below.
        StandardApiVerBo latestVer = bo.getVersion();

        // API字段处理
        List<StandardApiDataName> fieldList = modifyStandardApiField(bo);
        // The confirmed branch creates a higher version number as a new draft and then reviews and
        // confirms it; the draft branch only saves; the developing branch turns the version back
        // into a draft, saves it and reviews it without confirming.
        Integer status = latestVer.getApprovedStatusCode();
        if (status == StandardApiVerBo.Status.COMFIRMED.getCode()) {
            // 处理已发布的：提升API版本号并提交审核后发布，审核人为系统用户 system
            String newVersion = ApiVersionServiceUtil.getNextVersion(latestVer.getVersion());
            // A null id makes save write the version as a new row, and save then copies the
            // generated id back into bo.
            latestVer.setId(null);
            latestVer.setVersion(newVersion);
            latestVer.setUpdateHistory("System auto-upgrade and restructure.");
            latestVer.setApprovedStatusCode(StandardApiVerBo.Status.DRAFT.getCode());
            latestVer.setApprovedAcct("system");
            latestVer.setApprovedTime(LocalDateTime.now());

            // Goes through proxyThis so the delete and insert inside save share one transaction.
            proxyThis.save(bo, fieldList);

            // 提交审核并发布
            StandardApiVersion newVerEntity = apiVersionDao.get(bo.getVersion().getId());
            // The id read here was set by save, so this loads the row that was just inserted; if
            // it cannot be found, review and confirmation are skipped.
            if (newVerEntity != null) {
                apiReviewUpdateService.reviewAndSync(newVerEntity, "system");
                apiComfirmedUpdateService.confirmAndSync(newVerEntity, "system");
            }
        } else if (status == StandardApiVerBo.Status.DRAFT.getCode()) {
            // 处理草稿
            proxyThis.save(bo, fieldList);
        } else if(status==StandardApiVerBo.Status.DEVELOPING.getCode()){//处理设计&治理
            // 将api修改为草稿状态
            latestVer.setApprovedStatusCode(StandardApiVerBo.Status.DRAFT.getCode());

            // Saved first so that the review below works on the stored draft row.
            proxyThis.save(bo, fieldList);
            // 提交审核
            StandardApiVersion current = apiVersionDao.get(bo.getVersion().getId());
            // The developing path stops after review and does not call confirmAndSync.
            if (current != null) {
                apiReviewUpdateService.reviewAndSync(current, "system");
            }
        }

    }

    /**
     * Returns whatever findById gives back, which may be null; processSingleApi handles that case.
     */
    protected StandardApiBo findByIdAndVer(Long apiId, Long verId) {
        return apiMgmtQueryService.findById(apiId, verId);
    }

    /**
     * 查询指定版本的字段，并组装为层级结构
     *
     * @return list
     */
    public List<StandardApiDataName> findApiVerField(StandardApiBo bo) {
        // Loads the flat field rows of this version and nests them into root nodes with children,
        // which the modify methods then edit in place.
        Long apiVerId = bo.getVersion().getId();
        List<StandardApiDataName> dataNames = standardApiDataNameDao.getByApiVerId(apiVerId, true);
        return StandardApiMessageUtil.generateListOfHierarchyNodes(dataNames, apiVerId);
    }


    /**
     * 保存API及版本
     *
     * <p>说明：先删除旧版本记录，再清空版本及字段的id，按新记录保存
     *
     */
    @Transactional
    public void save(StandardApiBo bo, List<StandardApiDataName> fieldList) {
        // The first converted version is the one saved; Assert.notEmpty throws
        // IllegalArgumentException when the entity has none.
        StandardApi entity = CONVERTER.toEntity(bo);
        List<StandardApiVersion> versions = entity.getStandardApiVersions();
        Assert.notEmpty(versions, "api版本不能为空！");
        if (CollUtil.isNotEmpty(versions)) {
            // The old version row is deleted and the version and all its fields are saved again
            // with null ids, so they are stored as new rows rather than updated.
            StandardApiVersion version = entity.getStandardApiVersions().get(0);

            // 删除旧版本记录
            apiVersionDao.delete(version.getId(), false);
            // 清空id，按新记录保存
            version.setId(null);
            // Clears ids through every level of the tree, not just the roots.
            clearDataNameIds(fieldList);
            entity.getStandardApiVersions().get(0).setStandardApiDataNames(fieldList);
        }
        apiDao.save(entity);
        // Copies the generated ids back so callers can load the new version through bo.
        bo.setId(entity.getId());
        bo.getVersion().setId(entity.getStandardApiVersions().get(0).getId());
    }

    public List<StandardApiDataName> modifyStandardApiField(StandardApiBo bo) {
        List<StandardApiDataName> fieldList = findApiVerField(bo);

        // An API with no fields is not reshaped and an empty list is returned; save then attaches
        // that empty list.
        if (CollUtil.isEmpty(fieldList)) {
            return Collections.emptyList();
        }

        // The node returned is the success response's result node, now holding only the success
        // child, and it is used as the template for the failed response.
        StandardApiDataName successNode = modifySuccessResultStructure(bo.getVersion(), fieldList);

        // Must run after the success step, since it copies the result that step built.
        modifyFailedResultStructure(bo.getVersion(), fieldList, successNode);

        return fieldList;
    }

    protected StandardApiDataName modifySuccessResultStructure(StandardApiVerBo version, List<StandardApiDataName> roots) {
        // Message type 2 marks success-response fields and type 3 marks failed-response fields, as
        // the exception texts show.
        int successMsgType = 2;
        // 1.将result下所有字段移动到新success字段下，并设置result下直接节点
        StandardApiDataName resultNode = getResultNode(roots, successMsgType, "result");
        // A success response without a result root aborts this API with ValidateException, which
        // the batch loop catches and logs.
        if (resultNode == null) {
            throw new ValidateException("success响应找不到result节点！");
        }

        // 判断是否已存在success节点
        boolean hasSuccessNode = CollUtil.emptyIfNull(resultNode.getChildrens()).stream()
                .anyMatch(node -> node.getColumnType().equals(ColumnTypeEnum.D.name())
                        && "success".equals(node.getStandardDataName())
                        && Boolean.TRUE.equals(node.getIsArray()));
        // A result that already holds an array D node named success counts as migrated, so a
        // second run throws instead of nesting the fields twice.
        if (hasSuccessNode) {
            throw new ValidateException("result节点已存在success字段节点！");
        }

        // 2.将sql_code/description设置为必填
        modifyCodeAndDesc(version, roots, successMsgType);

        // 3.在result节点下新增success节点，原result下字段移至success下并下降一级
        StandardApiDataName successNode = StandardApiDataNameBo.createPo(version.getVersion(), successMsgType, ColumnTypeEnum.D.name(),
                "success", "object", "成功信息", "成功信息", "success");
        successNode.setIsArray(true);
        successNode.setIsRequired(true);
        successNode.setParentId(resultNode.getId());
        // The success node takes a new list holding the old children, and every descendant's
        // column type is moved one level down to match its new depth.
        successNode.setChildrens(new ArrayList<>(resultNode.getChildrens()));
        setChildColumnTypeToNextLevel(successNode);

        // result下直接节点仅保留success
        List<StandardApiDataName> newChildren = new ArrayList<>();
        newChildren.add(successNode);

        // After this, result is a required non-array object whose only child is success.
        resultNode.setIsArray(false);
        resultNode.setDataType("object");
        resultNode.setIsRequired(true);
        resultNode.setChildrens(newChildren);

        //4.与result同层级增加token_id字段
        StandardApiDataName tokenNode = addTokenIdNode(version, roots, successMsgType);
        // token_id is required in the success response but not in the failed one.
        tokenNode.setIsRequired(true);

        // Callers get result, not success, so the failed response can copy the whole subtree.
        return resultNode;
    }

    protected StandardApiDataName addTokenIdNode(StandardApiVerBo version, List<StandardApiDataName> roots, int msgType) {
        // Finds the first root named description with this message type; if there is none, it
        // falls back to size - 2, so with 5 roots token_id is inserted at index 4, just before the
        // last root.
        int descriptionIndex = IntStream.range(0, roots.size())
                .filter(i -> "description".equals(roots.get(i).getStandardDataName())
                        && roots.get(i).getMsgType() == msgType)
                .findFirst()
                .orElse(roots.size() - 2);
        // Fewer than two roots give a negative fallback, which is raised to 0, so the insert goes
        // at index 1.
        if (descriptionIndex < 0) {
            descriptionIndex = 0;
            log.warn("未找到description节点，将token_id添加到最前！");
        }
        StandardApiDataName tokenNode = StandardApiDataNameBo.createPo(version.getVersion(), msgType, ColumnTypeEnum.E.name(),
                "token_id", "string", "续约标识", "續約標識", "Renewal Flag");

        // 添加到description之后
        roots.add(descriptionIndex + 1, tokenNode);
        // The node is also added to roots in place, so callers only set its required flag.
        return tokenNode;
    }

    /**
     * 获取指定类型的指定名称的根节点
     *
     * @return StandardApiDataName 匹配的节点，未找到时为null
     */
    @Nullable
    protected StandardApiDataName getResultNode(List<StandardApiDataName> roots, int msgType, String nodeName) {
        // Returns the first root matching both message type and name; roots with a null message
        // type never match, and null is returned when nothing matches.
        return roots.stream()
                .filter(n -> n.getMsgType() != null && n.getMsgType().equals(msgType)
                        && nodeName.equals(n.getStandardDataName()))
                .findFirst()
                .orElse(null);
    }

    protected void modifyFailedResultStructure(StandardApiVerBo version, List<StandardApiDataName> roots, StandardApiDataName successResultNode) {
        // The failed response must not already have a result root; one found there throws
        // ValidateException.
        int errorMsgType = 3;
        // 1.failed响应不应已存在result节点
        StandardApiDataName resultNode = getResultNode(roots, errorMsgType, "result");
        if (resultNode != null) {
            throw new ValidateException("failed响应已存在result节点！");
        }

        // 2.将sql_code/description设置为必填
        modifyCodeAndDesc(version, roots, errorMsgType);

        // 3.从success result复制一份作为failed result，并设为非必填
        StandardApiDataName failedResultNode = StandardApiDataNameConverter.INSTANCE.copy(successResultNode);
        // The copy gets message type 3 throughout before its success child is looked up, because
        // getResultNode matches on message type.
        setAllNodeMsgType(failedResultNode, errorMsgType);
        // result和result.success皆为非必填
        failedResultNode.setIsRequired(false);
        failedResultNode.setIsArray(false);
        // A missing success child only logs an error, and the error node is still added.
        StandardApiDataName successNode = getResultNode(failedResultNode.getChildrens(), errorMsgType, "success");
        if(successNode!=null){
            successNode.setIsRequired(false);
        } else {
            log.error("{},apiId:{},verId：{}，未找到fail result.success节点!", TASK_NAME, version.getApiId(), version.getId());
        }

        // 4.failed result下 添加error节点
        StandardApiDataName errorNode = StandardApiDataNameBo.createPo(version.getVersion(), errorMsgType, ColumnTypeEnum.D.name(),
                "error", "object", "失败信息", "失敗信息", "error");
        // error is a non-array-optional sibling of success under the failed result, holding three
        // required children.
        errorNode.setIsArray(true);
        errorNode.setIsRequired(false);
        errorNode.setChildrens(createErrorChildren(version.getVersion(), errorMsgType));
        failedResultNode.getChildrens().add(errorNode);

        // 5.与result同层级增加token_id字段，非必填
        StandardApiDataName tokenNode = addTokenIdNode(version, roots, errorMsgType);
        tokenNode.setIsRequired(false);

        // The failed result is appended as the last root, after the token_id that was inserted
        // just above.
        roots.add(failedResultNode);
    }

    /**
     * Makes sql_code and description required for the given message type; a missing node is logged
     * and skipped, not thrown.
     */
    protected void modifyCodeAndDesc(StandardApiVerBo version, List<StandardApiDataName> roots, int msgType) {
        StandardApiDataName sqlCodeNode = getResultNode(roots, msgType, "sql_code");
        if (sqlCodeNode != null) {
            sqlCodeNode.setIsRequired(true);
        } else {
            log.error("{},apiId:{},verId：{}，未找到fail sql_code节点!", TASK_NAME, version.getApiId(), version.getId());
        }

        StandardApiDataName descNode = getResultNode(roots, msgType, "description");
        if (descNode != null) {
            descNode.setIsRequired(true);
        } else{
            log.error("{},apiId:{},verId：{}，未找到fail description节点!", TASK_NAME, version.getApiId(), version.getId());
        }
    }

    /**
     * 设置节点以及子节点的msgType为指定msgType
     */
    protected void setAllNodeMsgType(StandardApiDataName failedResultNode, Integer msgType) {
        // Walks the whole subtree depth-first; a null child list is treated as empty.
        failedResultNode.setMsgType(msgType);
        CollUtil.emptyIfNull(failedResultNode.getChildrens()).forEach(v -> setAllNodeMsgType(v, msgType));
    }

    /**
     * The node itself keeps its column type; every descendant at every depth is passed through
     * ColumnTypeEnum.nextLevel.
     */
    protected void setChildColumnTypeToNextLevel(StandardApiDataName node) {
        CollUtil.emptyIfNull(node.getChildrens()).forEach(v -> {
            v.setColumnType(ColumnTypeEnum.nextLevel(v.getColumnType()));
            setChildColumnTypeToNextLevel(v);
        });
    }

    /**
     * Builds message and stack as DF strings and data as an SD object, all required, under the
     * failed result's error node.
     */
    protected List<StandardApiDataName> createErrorChildren(String version, int msgType) {
        List<StandardApiDataName> list = new ArrayList<>();
        list.add(StandardApiDataNameBo.createPo(version, msgType, ColumnTypeEnum.DF.name(),
                "message", "string", "业务错误描述", "業務錯誤描述", "Description of the error problem"));
        list.add(StandardApiDataNameBo.createPo(version, msgType, ColumnTypeEnum.SD.name(),
                "data", "object", "数据", "數據", "Input parameter data"));
        list.add(StandardApiDataNameBo.createPo(version, msgType, ColumnTypeEnum.DF.name(),
                "stack", "string", "堆栈信息", "堆棧信息", "Error stack information"));
        list.forEach(v -> {
            v.setIsRequired(true);
        });
        return list;
    }

    /**
     * Null or empty lists end the recursion.
     */
    protected void clearDataNameIds(List<StandardApiDataName> list) {
        if (CollUtil.isEmpty(list)) {
            return;
        }
        for (StandardApiDataName next : list) {
            next.setId(null);
            clearDataNameIds(next.getChildrens());
        }
    }

    @Autowired
    @Lazy
    public void setProxyThis(ApimgmtApiModifier proxyThis) {
        this.proxyThis = proxyThis;
    }
}
