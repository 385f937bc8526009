/*
 * Collects a user's backlog items over a date range from three sources and resolves backlog ids
 * for external callers. queryUserBacklogListByTimeRange builds a user set from the request, the
 * logged-in user and the users they act as proxy for. It then pulls work items from the PTM
 * service, overdue and exception rows from one mapper and calendar rows from another, and maps
 * each source through its own converter into one flat list. getBacklogId resolves a footprint
 * through smart data and then asks PTM for matching backlog ids.
 */
package com.drarenor.athena.atmc.backlog.service;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.application.dto.response.eoc.ProxyUserResp;
import com.drarenor.athena.atmc.backlog.domain.external.BacklogItemExDTO;
import com.drarenor.athena.atmc.backlog.domain.external.QryBacklogIdDTO;
import com.drarenor.athena.atmc.backlog.domain.external.UserTimeRangeDTO;
import com.drarenor.athena.atmc.core.meta.enums.ActivityState;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmDataFootPrintDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmWorkItemV2DTO;
import com.drarenor.athena.atmc.http.restful.smartdata.SmartDataService;
import com.drarenor.athena.atmc.http.util.AppTimeUtil;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExternalQueryBacklogServiceImpl implements ExternalQueryBacklogService {
    @Autowired
    private PtmService ptmService;
    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;
    @Autowired
    private UserService userService;
    @Autowired
    private BacklogMapper backlogMapper;
    @Autowired
    private SmartDataService smartDataService;
    @Autowired
    private EocService eocService;

    @Override
    public List<BacklogItemExDTO> queryUserBacklogListByTimeRange(String clientId, UserTimeRangeDTO userTimeRangeDTO) {
        // The dates arrive as plain day strings, and appending times makes the range cover whole
        // days. Equal begin and end dates therefore still span 00:00:00 to 23:59:59.
        String beginTime = userTimeRangeDTO.getBeginDate() + " 00:00:00";
        String endTime = userTimeRangeDTO.getEndDate() + " 23:59:59";
        // The check runs on the widened strings, so a single-day request compares a start-of-day
        // time with an end-of-day time.
        AppTimeUtil.checkTimeRange(beginTime, endTime, "beginDate must before endDate");
        // A set is used so that duplicates among the requested ids, the caller and the proxy
        // targets collapse. A null or empty request list just leaves the caller and their proxy
        // targets.
        Set<String> userIds = new HashSet<>();
        if (CollectionUtils.isNotEmpty(userTimeRangeDTO.getUserIds())) {
            userIds.addAll(userTimeRangeDTO.getUserIds());
        }

        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        String tenantId = authoredUser.getTenantId();
        String userId = authoredUser.getUserId();

        // The caller is included even when the request names only other users.
        userIds.add(userId);
        // Adds the users the caller is a proxy for, fetched with the caller's token. A null or
        // empty result adds none.
        List<ProxyUserResp> proxyUsers = eocService.getProxyTargetUsers(tenantId, authoredUser.getToken());
        if (CollectionUtils.isNotEmpty(proxyUsers)) {
            userIds.addAll(proxyUsers.stream().map(ProxyUserResp::getUserId).collect(Collectors.toSet()));
        }

        List<BacklogItemExDTO> allBacklogList = new ArrayList<>();
        // The PTM call receives the raw dates, while the two mapper queries below receive the
        // widened time strings.
        List<PtmWorkItemV2DTO> ptmBacklogList = ptmService.queryUserWorkItemListByTimeRange(userIds, userTimeRangeDTO.getBeginDate(), userTimeRangeDTO.getEndDate());
        allBacklogList.addAll(this.convertPtmWorkItemV2DTO(userId, ptmBacklogList));

        // Both mapper queries are scoped by tenant as well as by the user set. The PTM call is
        // scoped only by users and dates.
        List<PtmBacklog> overdueAndExceptionBacklogList = ptmBacklogMapper.selectUserOverdueAndExceptionByTimeRange(tenantId, userIds, beginTime, endTime);
        allBacklogList.addAll(this.convertPtmBacklog(userId, overdueAndExceptionBacklogList));

        List<BacklogBO> calendarBacklogList = backlogMapper.selectUserCalendarByTimeRange(tenantId, userIds, beginTime, endTime);
        allBacklogList.addAll(this.convertBacklogDTO(userId, calendarBacklogList));

        // Results are concatenated without deduplication or sorting: PTM items first, then overdue
        // and exception rows, then calendar rows. An item present in two sources appears twice.
        return allBacklogList;
    }


    /**
     * Returns the first id PTM reports for the footprint's activity id and the request's BPM
     * activity id. It returns null when no footprint is found, its actId is empty, or PTM returns
     * no ids.
     */
    @Override
    public Long getBacklogId(QryBacklogIdDTO qryBacklogIdDTO) {
        PtmDataFootPrintDTO ptmDataFootPrintDTO = smartDataService.queryByActTmpId(qryBacklogIdDTO.getTaskCode(), qryBacklogIdDTO.getBk());
        if (null != ptmDataFootPrintDTO && !StringUtils.isEmpty(ptmDataFootPrintDTO.getActId())) {
            // actId must parse as a long; a non-numeric value makes Long.valueOf throw
            // NumberFormatException.
            List<Long> backlogIds = ptmService.getBacklogByCondotion(Long.valueOf(ptmDataFootPrintDTO.getActId()), qryBacklogIdDTO.getBpmActivityId());
            if (CollectionUtils.isNotEmpty(backlogIds)) return backlogIds.get(0);
        }
        return null;
    }

    /**
     * Maps PTM work items. An item is closed when its state code is at or above COMPLETED's code.
     * isOwner is true only when the performer is the caller, not a proxied or requested user. A
     * null or empty input returns an empty list.
     */
    private List<BacklogItemExDTO> convertPtmWorkItemV2DTO(String userId, List<PtmWorkItemV2DTO> ptmBacklogList) {
        List<BacklogItemExDTO> backlogItemList = new ArrayList<>();
        if (CollectionUtils.isEmpty(ptmBacklogList)) return backlogItemList;

        for (PtmWorkItemV2DTO ptmBacklog : ptmBacklogList) {
            BacklogItemExDTO backlogItem = BacklogItemExDTO.builder()
                    .backlogId(ptmBacklog.getBacklogId())
                    .workitemId(ptmBacklog.getWorkItemId())
                    .name(ptmBacklog.getTaskName())
                    .type(ptmBacklog.getType())
                    .closed(ptmBacklog.getState() >= ActivityState.COMPLETED.getCode())
                    .tenantId(ptmBacklog.getTenantId())
                    .startTime(ptmBacklog.getStartTime())
                    .planEndTime(ptmBacklog.getPlanEndTime())
                    .isOwner(StringUtils.equals(userId, ptmBacklog.getPerformerId()))
                    .ownerUserId(ptmBacklog.getPerformerId())
                    .ownerUserName(ptmBacklog.getPerformerName())
                    .build();

            backlogItemList.add(backlogItem);
        }

        return backlogItemList;
    }

    /**
     * Overdue and exception rows already carry their own closed flag, so no state comparison is
     * done here. The start time is taken from createTime rather than a start field.
     */
    private List<BacklogItemExDTO> convertPtmBacklog(String userId, List<PtmBacklog> ptmBacklogList) {
        List<BacklogItemExDTO> backlogItemList = new ArrayList<>();
        if (CollectionUtils.isEmpty(ptmBacklogList)) return backlogItemList;

        for (PtmBacklog ptmBacklog : ptmBacklogList) {
            BacklogItemExDTO backlogItem = BacklogItemExDTO.builder()
                    .backlogId(ptmBacklog.getBacklogId())
                    .workitemId(ptmBacklog.getWorkItemId())
                    .name(ptmBacklog.getTaskName())
                    .type(ptmBacklog.getType())
                    .closed(ptmBacklog.getClosed())
                    .tenantId(ptmBacklog.getTenantId())
                    .startTime(ptmBacklog.getCreateTime())
                    .planEndTime(ptmBacklog.getPlanEndTime())
                    .isOwner(StringUtils.equals(userId, ptmBacklog.getPerformerId()))
                    .ownerUserId(ptmBacklog.getPerformerId())
                    .ownerUserName(ptmBacklog.getPerformerName())
                    .build();

            backlogItemList.add(backlogItem);
        }

        return backlogItemList;
    }

    /**
     * Calendar rows without a work item id get their backlog id in that slot. Of the three
     * converters, only this one copies a proxy token. A null state gives closed null rather than
     * false; otherwise closed follows the same COMPLETED comparison as the PTM mapping.
     */
    private List<BacklogItemExDTO> convertBacklogDTO(String userId, List<BacklogBO> backlogList) {
        List<BacklogItemExDTO> backlogItemList = new ArrayList<>();
        if (CollectionUtils.isEmpty(backlogList)) return backlogItemList;

        for (BacklogBO backlog : backlogList) {
            BacklogItemExDTO backlogItem = BacklogItemExDTO.builder()
                    .backlogId(backlog.getId())
                    .workitemId(null == backlog.getWorkItemId() ? backlog.getId() : backlog.getWorkItemId())
                    .name(backlog.getName())
                    .proxyToken(backlog.getProxyToken())
                    .type(backlog.getType())
                    .closed(null == backlog.getState() ? null : backlog.getState() >= ActivityState.COMPLETED.getCode())
                    .tenantId(backlog.getTenantId())
                    .startTime(backlog.getStartTime())
                    .planEndTime(backlog.getEndTime())
                    .isOwner(StringUtils.equals(userId, backlog.getPerformerId()))
                    .ownerUserId(backlog.getPerformerId())
                    .ownerUserName(backlog.getPerformerName())
                    .build();

            backlogItemList.add(backlogItem);
        }

        return backlogItemList;
    }

}
