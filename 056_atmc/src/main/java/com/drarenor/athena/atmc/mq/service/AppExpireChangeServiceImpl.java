/*
 * Handles three app lifecycle events for a tenant: expiry, renewal and cleanup. Each handler
 * receives a TmAppExpireChangeComponentDTO carrying the tenant id, app code, event type, project
 * codes, report codes and activity codes (getBaseDataEntry). Every handler follows the same order:
 * clear the cache, change local tables through mappers inside a transaction, then ask AtdmService
 * to change the state of recycle records. The cache and recycle-record steps catch every exception
 * and only log a warning, so their failure does not roll back the mapper changes. An exception
 * from a mapper propagates and rolls back the whole transaction.
 */
package com.drarenor.athena.atmc.mq.service;

import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.cache.CacheServiceWrapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.dao.ptm.PtmProjectCardMapper;
import com.drarenor.athena.atmc.dao.clearData.ClearSystemDataMapper;
import com.drarenor.athena.atmc.http.restful.atdm.AtdmService;
import com.drarenor.athena.atmc.http.restful.atdm.model.RecycleRecordStateChangeDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmAppExpireChangeComponentDTO;
import com.drarenor.athena.atmc.report.service.ReportCommonConditionService;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AppExpireChangeServiceImpl implements AppExpireChangeService {
    private static final Logger log = LoggerFactory.getLogger(AppExpireChangeServiceImpl.class);
    private final EnvProperties envProperties;
    private final TaskMapper taskMapper;
    private final PtmProjectCardMapper ptmProjectCardMapper;
    private final ClearSystemDataMapper clearSystemDataMapper;
    private final AtdmService atdmService;
    private final CacheServiceWrapper cacheServiceWrapper;
    private final ReportCommonConditionService reportCommonConditionService;

    /**
     * 应用过期：标记任务、项目及回收记录为过期
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void handleAppExpire(TmAppExpireChangeComponentDTO appExpireChangeProjectComponent) {
        // Tasks and project cards are selected by the project code list, while recycle records are
        // selected by the activity codes from getBaseDataEntry, so the two sets of codes must both
        // be filled for the event to reach every store.
        String tenantId = appExpireChangeProjectComponent.getTenantId();
        List<String> projectCodeList = appExpireChangeProjectComponent.getProject();
        clearAiCache(tenantId, appExpireChangeProjectComponent.getAppCode(), appExpireChangeProjectComponent.getEventType());
        taskMapper.markTaskExpired(tenantId, projectCodeList);
        ptmProjectCardMapper.markProjectExpired(tenantId, projectCodeList);
        // Runs last, after the database updates, so a remote failure here is logged and the local
        // expiry still commits.
        markRecycleRecordExpired(tenantId, appExpireChangeProjectComponent.getAppCode(), appExpireChangeProjectComponent.getBaseDataEntry());
    }

    /**
     * The warning names the tenant, app code and activity codes so a failed remote call can be
     * traced, and then the method returns normally.
     */
    private void markRecycleRecordExpired(String tenantId, String appCode, List<String> activityCodeList) {
        RecycleRecordStateChangeDTO recycleRecordStateChange = createRecycleRecordStateChangeDTO(tenantId, activityCodeList);
        try {
            atdmService.markRecycleRecordExpired(recycleRecordStateChange);
        } catch (Exception ex) {
            log.warn("handleAppExpireChange-{}-{}-{}, mark recycle record expired failed, error: {}", tenantId, appCode, activityCodeList, ex.getMessage());
        }
    }

    /**
     * Builds the request shared by the expire, unexpire and delete calls. Account and password
     * come from the recycle settings in EnvProperties, and tenant id and activity list are set
     * without any checks.
     */
    private RecycleRecordStateChangeDTO createRecycleRecordStateChangeDTO(String tenantId, List<String> activityCodeList) {
        RecycleRecordStateChangeDTO recycleRecordStateChange = new RecycleRecordStateChangeDTO();
        recycleRecordStateChange.setTenantId(tenantId);
        recycleRecordStateChange.setActivityCodeList(activityCodeList);
        recycleRecordStateChange.setAccount(envProperties.getRecycleUserName());
        recycleRecordStateChange.setPassword(envProperties.getRecyclePassword());
        return recycleRecordStateChange;
    }

    /**
     * 应用续约：取消任务、项目及回收记录的过期标记
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void handleAppRenew(TmAppExpireChangeComponentDTO appExpireChangeProjectComponent) {
        // Mirror of handleAppExpire, calling the "no expired" counterparts in the same order, so a
        // renewal reverses an expiry step for step.
        String tenantId = appExpireChangeProjectComponent.getTenantId();
        List<String> projectCodeList = appExpireChangeProjectComponent.getProject();
        clearAiCache(tenantId, appExpireChangeProjectComponent.getAppCode(), appExpireChangeProjectComponent.getEventType());
        taskMapper.markTaskNoExpired(tenantId, projectCodeList);
        ptmProjectCardMapper.markProjectNoExpired(tenantId, projectCodeList);
        markRecycleRecordUnexpired(tenantId, appExpireChangeProjectComponent.getAppCode(), appExpireChangeProjectComponent.getBaseDataEntry());
    }

    /**
     * Same swallow-and-log handling as markRecycleRecordExpired, for the unexpire call.
     */
    private void markRecycleRecordUnexpired(String tenantId, String appCode, List<String> activityCodeList) {
        RecycleRecordStateChangeDTO recycleRecordStateChange = createRecycleRecordStateChangeDTO(tenantId, activityCodeList);
        try {
            atdmService.markRecycleRecordUnexpired(recycleRecordStateChange);
        } catch (Exception ex) {
            log.warn("handleAppExpireChange-{}-{}-{}, mark recycle record unexpired failed, error: {}", tenantId, appCode, activityCodeList, ex.getMessage());
        }
    }

    /**
     * 应用清理：清除卡片、项目、报表条件数据并标记回收记录为已删除
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void handleAppClean(TmAppExpireChangeComponentDTO appExpireChangeProjectComponent) {
        String tenantId = appExpireChangeProjectComponent.getTenantId();
        List<String> projectCodeList = appExpireChangeProjectComponent.getProject();
        clearAiCache(tenantId, appExpireChangeProjectComponent.getAppCode(), appExpireChangeProjectComponent.getEventType());

        // With 1000 ids per page and at most 100 pages, one call handles at most 100,000 card ids.
        int pageSize = 1000;
        int maxPagePages = 100;
        boolean hasNextPage = true;

        // 分批查询待删除的卡片并清理，最多处理maxPagePages页
        for (int pageIndex = 0; pageIndex < maxPagePages && hasNextPage; pageIndex++) {
            // The offset grows by pageSize each round: page 0 reads from 0, page 2 from 2000, each
            // fetching up to 1000 ids.
            int limitStart = pageIndex * pageSize;
            List<Long> needDeleteCardIdList = clearSystemDataMapper.selectCardIdsToDelete(tenantId, projectCodeList, limitStart, pageSize);
            log.info("handleAppClean\uff0cselectCardIdsToDelete\u3010{}\u3011\u3010{}\u3011\u3010{}\u3011\u3010{}\u3011", pageIndex, pageSize, tenantId, projectCodeList);
            if (CollectionUtils.isNotEmpty(needDeleteCardIdList)) {
                clearSystemDataMapper.clearTaskAndActivityByProjectCodeWorkItemMessage(needDeleteCardIdList);
            }
            // A short or empty page ends the loop. For example, 1000 ids lets the loop continue,
            // 437 ids stops it. If the last page holds exactly 1000 ids, one more query returns
            // empty and stops it.
            if (CollectionUtils.isEmpty(needDeleteCardIdList) || needDeleteCardIdList.size() < pageSize){
                hasNextPage = false;
            }
        }
        // Runs after the card loop: the project backlog for the projects, then report conditions
        // for the DTO's report codes, then the remote deletion mark for the activity codes.
        ptmProjectCardMapper.clearPtmProjectBacklogCompletely(tenantId, projectCodeList);
        reportCommonConditionService.deleteConditionByReportCode(tenantId, appExpireChangeProjectComponent.getReport());
        markRecycleRecordDeleted(tenantId, appExpireChangeProjectComponent.getAppCode(), appExpireChangeProjectComponent.getBaseDataEntry());
    }

    /**
     * The tenant, app code and event type go only into the warning; clearAllCache receives just
     * the constant 1000L, so the clear is not limited to this tenant or app.
     */
    private void clearAiCache(String tenantId, String appCode, String eventType) {
        try {
            cacheServiceWrapper.clearAllCache(1000L);
        } catch (Exception ex) {
            log.warn("handleAppExpireChange-{}-{}-{}, clear AI cache failed, error: {}", tenantId, appCode, eventType, ex.getMessage());
        }
    }

    /**
     * Same swallow-and-log handling as the other recycle calls, here for the deletion mark used by
     * handleAppClean.
     */
    private void markRecycleRecordDeleted(String tenantId, String appCode, List<String> activityCodeList) {
        RecycleRecordStateChangeDTO recycleRecordStateChange = createRecycleRecordStateChangeDTO(tenantId, activityCodeList);
        try {
            atdmService.markRecycleRecordDeleted(recycleRecordStateChange);
        } catch (Exception ex) {
            log.warn("handleAppExpireChange-{}-{}-{}, mark recycle record deleted failed, error: {}", tenantId, appCode, activityCodeList, ex.getMessage());
        }
    }

    /**
     * All dependencies arrive through this constructor and are held in final fields, so the
     * service holds no state that changes between calls.
     */
    public AppExpireChangeServiceImpl(final EnvProperties envProperties, final TaskMapper taskMapper,
            final PtmProjectCardMapper ptmProjectCardMapper, final ClearSystemDataMapper clearSystemDataMapper,
            final AtdmService atdmService, final CacheServiceWrapper cacheServiceWrapper,
            final ReportCommonConditionService reportCommonConditionService) {
        this.envProperties = envProperties;
        this.taskMapper = taskMapper;
        this.ptmProjectCardMapper = ptmProjectCardMapper;
        this.clearSystemDataMapper = clearSystemDataMapper;
        this.atdmService = atdmService;
        this.cacheServiceWrapper = cacheServiceWrapper;
        this.reportCommonConditionService = reportCommonConditionService;
    }
}
