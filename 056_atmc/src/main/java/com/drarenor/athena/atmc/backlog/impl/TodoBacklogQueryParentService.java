/*
 * Resolves backlog records from two sources and adds data to them: the PTM remote service is asked
 * first, and the local table behind PtmBacklogMapper supplies whatever PTM does not return.
 * getTaskDefCodeById builds on selectPtmBacklogById and falls back to card rows from
 * BacklogMapper. handleAgentInfo fills each owner's agent id and name, using one EOC call for all
 * tenant users and batched EOC proxy lookups. Smaller helpers pick out selected employee ids,
 * collect ids that PTM marks closed, and reject a target tenant that differs from the current one.
 * Apart from the injected collaborators, the service holds no state.
 */
package com.drarenor.athena.atmc.backlog.impl;

import cn.hutool.core.collection.CollectionUtil;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.application.dto.response.eoc.ProxyUserResp;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocTenantAllUserDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.drarenor.athena.atmc.message.constant.PersonnelStructureEnum;
import com.drarenor.athena.atmc.project.model.PersonnelStructureDTO;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * @desription：待办基础服务层，包含待办的可复用的底层实现逻辑
 */
@Service
public class TodoBacklogQueryParentService {
    private static final Logger log = LoggerFactory.getLogger(TodoBacklogQueryParentService.class);



    @Autowired
    private BacklogMapper backlogMapper;

    @Autowired
    private PtmService ptmService;

    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;

    @Autowired
    private EocService eocService;



    /**
     * Tries the PTM record or table row first, then the card backlog's activity id. It returns
     * null when no source knows the id.
     */
    public String getTaskDefCodeById(Long id) {
        PtmBacklog ptmBacklog = this.selectPtmBacklogById(id);
        if (null != ptmBacklog) {
            //为模板来源的待办，取ptm的taskDefCode
            return ptmBacklog.getTaskDefCode();
        }
        BacklogBO backlogBO = backlogMapper.selectBacklogForCard(id);
        if (null != backlogBO) {
            //为卡实例来源的待办，取backlog记录的tm_activity_id
            return backlogBO.getTmActivityId();
        }
        return null;
    }

    /**
     * A PTM hit skips the table entirely, and only five fields are copied from it. Any other
     * PtmBacklog field stays unset for PTM-sourced results, unlike rows read from the table.
     */
    public PtmBacklog selectPtmBacklogById(Long id) {
        PtmBacklogRecordDTO backlogRecord = ptmService.getBacklogRecord(id);
        if (null != backlogRecord) {
            PtmBacklog ptmBacklog = new PtmBacklog();
            ptmBacklog.setBacklogId(backlogRecord.getId());
            ptmBacklog.setTaskDefCode(backlogRecord.getTaskDefCode());
            ptmBacklog.setProjectCardId(backlogRecord.getProjectCardId());
            ptmBacklog.setType(backlogRecord.getType());
            ptmBacklog.setTenantId(backlogRecord.getTenantId());
            return ptmBacklog;
        }
        return ptmBacklogMapper.selectById(id);
    }

    public List<PtmBacklog> selectPtmBacklogByIds(List<Long> backlogIds) {
        List<PtmBacklog> backlogList = new ArrayList<>();
        List<PtmBacklogRecordDTO> backlogRecordList = ptmService.getBacklogRecordByBacklogIds(backlogIds);

        //临时变量——剩下的从ptm_backlog表中查
        List<Long> atmcBacklogIds = backlogIds;

        if (CollectionUtil.isNotEmpty(backlogRecordList)) {
            // Ids that PTM answered, used to work out what the table must supply. For example, a
            // request for [1,2,3] where PTM returns only 2 makes the table query [1,3].
            List<Long> ptmBacklogIdList = backlogRecordList.stream().map(PtmBacklogRecordDTO::getId).distinct().collect(Collectors.toList());
            //计算出ATMC的backlogId
            atmcBacklogIds = new ArrayList<>(CollectionUtil.subtract(backlogIds, ptmBacklogIdList));

            backlogRecordList.forEach(ptmBacklogRecordDTO -> {
                PtmBacklog ptmBacklog = new PtmBacklog();
                ptmBacklog.setBacklogId(ptmBacklogRecordDTO.getId());
                ptmBacklog.setTaskDefCode(ptmBacklogRecordDTO.getTaskDefCode());
                ptmBacklog.setProjectCardId(ptmBacklogRecordDTO.getProjectCardId());
                ptmBacklog.setType(ptmBacklogRecordDTO.getType());
                ptmBacklog.setTenantId(ptmBacklogRecordDTO.getTenantId());
                backlogList.add(ptmBacklog);
            });
        }

        // Holds all requested ids when PTM returns nothing, so in that case every id is read from
        // the table; the result lists PTM records first, then table rows, not in request order.
        if (CollectionUtil.isNotEmpty(atmcBacklogIds)) {
            // The surrounding guard means no table query runs when PTM covered every requested id.
            List<PtmBacklog> atmcBacklogList = ptmBacklogMapper.selectBatchIds(atmcBacklogIds);
            backlogList.addAll(atmcBacklogList);
        }
        return backlogList;
    }

    /**
     * 已选人员中员工的userId（本人除外）
     */
    public List<String> getSelectedEmpUserIds(List<PersonnelStructureDTO> personnelStructures, AuthoredUser user) {
        // A null list yields an empty result. Only EMPLOYEE-type entries count, and duplicates
        // collapse. Entries with a null userId pass the self-filter, because the current user's id
        // is never equal to null.
        return ListUtils.emptyIfNull(personnelStructures).stream().filter(p -> PersonnelStructureEnum.EMPLOYEE.getType().equals(p.getType()))
                .map(PersonnelStructureDTO::getUserId).filter(userId -> !user.getUserId().equals(userId)).distinct().collect(Collectors.toList());
    }

    /**
     * PTM中已结案的待办id
     */
    public Set<Long> selectPtmClosedBacklogIds(List<PtmBacklog> backlogList) {
        // Queries PTM again for every id in the list. Only records whose closed flag is exactly
        // TRUE are kept, so a null flag counts as open. A null PTM response gives an empty set.
        List<Long> backlogIds = backlogList.stream().map(PtmBacklog::getBacklogId).collect(Collectors.toList());
        return ListUtils.emptyIfNull(ptmService.getBacklogRecordByBacklogIds(backlogIds)).stream().filter(record -> Boolean.TRUE.equals(record.getClosed()))
                .map(PtmBacklogRecordDTO::getId).collect(Collectors.toSet());
    }

    /**
     * 为待办获取代理人信息
     * @param user
     * @param backlogList
     */
    public void handleAgentInfo(AuthoredUser user, List<BacklogBO> backlogList) {
        // A null or empty list returns before any remote call.
        if (CollectionUtil.isEmpty(backlogList)) {
            return;
        }
        // 获取租户所有用户信息
        List<EocTenantAllUserDTO.EocUserDTO> allUser = eocService.getAllUserByTenant();

        // Distinct owner ids, so each owner's proxy is requested once, however many backlogs that
        // owner holds.
        List<String> ownerUserIds = backlogList.stream().map(BacklogBO::getOwnerUserId).distinct().collect(Collectors.toList());
        //批量查询代理人
        Map<String, ProxyUserResp> proxyUserRel = getProxyUserBatch(user, ownerUserIds);

        backlogList.forEach(backlogDTO -> {
            // Backlogs whose owner has no proxy entry keep their agent fields unchanged.
            ProxyUserResp proxyUserResp = proxyUserRel.get(backlogDTO.getOwnerUserId());
            if (null != proxyUserResp) {
                backlogDTO.setOwnerAgentUserId(proxyUserResp.getUserId());
                // The name comes from the tenant user list fetched above. It is null when the
                // proxy is not found there.
                backlogDTO.setOwnerAgentUserName(getUserNameById(proxyUserResp.getUserId(), allUser));
            }
        });
    }

    /**
     * 根据userId查询userName
     * @param userId
     * @param allUser
     * @return
     */
    private String getUserNameById(String userId, List<EocTenantAllUserDTO.EocUserDTO> allUser) {
        if (StringUtils.isEmpty(userId)) {
            return null;
        }
        // A linear scan per call, so total cost grows with backlog count times tenant size. The
        // first match wins, and an empty userId short-circuits to null before the scan.
        Optional<EocTenantAllUserDTO.EocUserDTO> optional =  allUser.stream().filter(eocUserDTO -> userId.equals(eocUserDTO.getUserId())).findFirst();
        return optional.map(EocTenantAllUserDTO.EocUserDTO::getUserName).orElse(null);
    }

    /**
     * @desription 根据用户id获取代理人
     * @param user
     * @param ownerUserIds
     * @return
     */
    private Map<String, ProxyUserResp> getProxyUser(AuthoredUser user, List<String> ownerUserIds) {
        // One remote call per owner id. A null response is still stored, so every requested id
        // appears as a key.
        Map<String, ProxyUserResp> proxyUserRel = new HashMap<>();

        ownerUserIds.forEach(userId -> {
            ProxyUserResp proxyUser = eocService.getProxyUser(userId, user.getToken());
            proxyUserRel.put(userId, proxyUser);
        });
        return proxyUserRel;
    }

    /**
     * @desription 构建用户id关联代理人的数据
     * @param user
     * @param ownerUserIds
     * @return
     */
    private Map<String, ProxyUserResp> getProxyUserBatch(AuthoredUser user, List<String> ownerUserIds) {
        List<ProxyUserResp> proxyUserBatchList = new ArrayList<>();
        // Slices of at most 200 ids. For example, 450 owners give slices of 200, 200 and 50, which
        // means three EOC calls. An empty id list gives no slices and no calls.
        List<List<String>> userPartitionIds = Lists.partition(ownerUserIds, 200);
        userPartitionIds.forEach(userIds -> {
            List<ProxyUserResp> proxyUserBatchListTemp = eocService.getProxyUserBatch(userIds, user.getToken());
            if (CollectionUtils.isNotEmpty(proxyUserBatchListTemp)) {
                proxyUserBatchList.addAll(proxyUserBatchListTemp);
            }
        });
        if (CollectionUtils.isNotEmpty(proxyUserBatchList)) {
            // Keyed by the original owner id, matching the lookup in handleAgentInfo. When several
            // proxies share an owner, the first returned is kept.
            return proxyUserBatchList.stream().collect(Collectors.toMap(ProxyUserResp::getOriginalUserId, v -> v, (p1, p2) -> p1));
        }
        return Maps.newHashMap();
    }

    /**
     * No check is made when either id is empty or the target is the literal text "null". Otherwise
     * a mismatch such as "t1" against "t2" throws the cross-tenant business exception.
     */
    public void checkIsCrossTenantId(String tenantId, String targetTenantId) {
        if(StringUtils.isEmpty(targetTenantId) || StringUtils.isEmpty(tenantId) || "null".equals(targetTenantId)){
            return;
        }
        if(!targetTenantId.equals(tenantId)){
            throw ErrorCodeEnum.ATMC_CROSS_TENANT_ERROR_MSG.getBusinessException();
        }
    }
}
