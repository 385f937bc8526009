/*
 * Fills in display data on project card lists and builds the summary map for a project dashboard.
 * handelAppPermission sets each card's app code, app name and permission flag, using template app
 * data and the current user's apps. handleAgentInfo looks up one proxy per distinct owner and
 * takes names from the tenant's full user list. getProjectStatistics counts cards by status,
 * groups them by localized project name and tallies cards the user does not own per owner, then
 * adds proxy details from EocService. The class holds no state of its own beyond the injected
 * services.
 */
package com.drarenor.athena.atmc.project.service;

import cn.hutool.core.collection.CollectionUtil;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.application.dto.response.eoc.ProxyUserResp;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.enums.PtmCardTypeEnum;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.cac.CacService;
import com.drarenor.athena.manager.cac.sdk.meta.dto.response.UserAppDTO;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocTenantAllUserDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardRecordDTO;
import com.drarenor.athena.manager.knowledgegraph.sdk.meta.dto.response.TmAppDTO;
import com.drarenor.athena.atmc.permission.service.AppPermissionService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProjectHandleParentService {

    private static final Logger log = LoggerFactory.getLogger(ProjectHandleParentService.class);
    @Autowired
    private TaskMapper taskMapper;
    @Autowired
    private PtmService ptmService;
    @Autowired
    public EocService eocService;
    @Autowired
    private CacService cacService;
    @Autowired
    private AppPermissionService appPermissionService;


    /**
     * 获取代理目标用户
     *
     * @param userId
     * @param token
     * @return
     */
    public List<ProxyUserResp> getProxyTargetUsers(String userId, String token) {
        return eocService.getProxyTargetUsers(userId, token);
    }

    /**
     * 处理项目卡片应用权限信息
     *
     * @param projectCardList
     */
    public void handelAppPermission(List<ProjectCardDTO> projectCardList) {
        // Null or empty input returns before any remote call is made.
        if (CollectionUtil.isEmpty(projectCardList)) {
            return;
        }

        // 查询模版图谱中应用信息
        List<String> tmTaskIdList = projectCardList.stream().map(ProjectCardDTO::getTmTaskId).distinct().collect(Collectors.toList());
        List<TmAppDTO> tmAppList = appPermissionService.getAppInfoByCodeAndType(PtmCardTypeEnum.PROJECT.getType(), tmTaskIdList);

        // 查询用户应用信息
        List<UserAppDTO> userAppList = cacService.qryUserAppByUserId(AppAuthContextHolder.getContext().getAuthoredUser().getUserId());

        // 设置应用编号、应用名称与应用权限
        for (ProjectCardDTO projectCardDTO : projectCardList) {
            projectCardDTO.setAppCode(appPermissionService.getAppCode(projectCardDTO.getTmTaskId(), tmAppList));
            projectCardDTO.setAppName(appPermissionService.getAppName(projectCardDTO.getTmTaskId(), tmAppList));
            projectCardDTO.setHasAppPermission(appPermissionService.judgeAppPermission(projectCardDTO.getTmTaskId(),tmAppList,userAppList));
        }
    }

    /**
     * 根据任务id 获取项目编号
     *
     * @return
     */
    public String getProjectCodeById(Long id) {
        // A PTM project card record takes precedence over the local task row; if neither exists,
        // the result is null.
        PtmProjectCardRecordDTO projectCardRecord = ptmService.getProjectCardRecord(id);
        if (null != projectCardRecord) {
            return projectCardRecord.getProjectDefCode();
        }
        Task task = taskMapper.selectById(id);
        if (null != task) {
            return task.getTmTaskId();
        }
        return null;
    }

    /**
     * 获取项目统计
     * @param user
     * @param projectList
     * @return
     */
    public Map getProjectStatistics(AuthoredUser user, List<ProjectCardDTO> projectList) {
        // The result holds "count", "category" and "statistics", and also "proxy" when at least
        // one card is not owned by the user.
        Map<String, Object> map = new HashMap<>();
        map.put("count", projectList.size());//数量

        int exception = 0;//异常
        int overdue = 0;//逾期
        int regular = 0;//常规
        int empty = 0;//空白
        int exceptionAndOverdue = 0;//逾期并且异常

        int emergency = 0;//紧急

        List<Map<String, Object>> categoryList = new ArrayList();
        map.put("category", categoryList);//分类
        List<Map<String, Object>> proxyList = new ArrayList();
        for (ProjectCardDTO projectCardDTO : projectList) {
            // "empty" is counted apart from status, so a card with no tasks and taskCount 0 that
            // is flagged exception adds to both "empty" and "exception". Exception-only,
            // overdue-only and both are exclusive of one another. "regular" needs neither flag and
            // at least one task, so a card is never both empty and regular.
            if (CollectionUtils.isEmpty(projectCardDTO.getTasks()) && projectCardDTO.getTaskCount() == 0) {
                empty++;
            }
            if (projectCardDTO.isException() && !projectCardDTO.isOverdue()) {
                exception++;
            }
            if (!projectCardDTO.isException() && projectCardDTO.isOverdue()) {
                overdue++;
            }
            if (projectCardDTO.isException() && projectCardDTO.isOverdue()) {
                exceptionAndOverdue++;
            }
            if (projectCardDTO.getEmergency() > 0) {
                emergency++;
            }
            if (!projectCardDTO.isException() && !projectCardDTO.isOverdue() && (!CollectionUtils.isEmpty(projectCardDTO.getTasks()) || projectCardDTO.getTaskCount() > 0)) {
                regular++;
            }

            // Groups are found by a linear search on the localized name and kept in first-seen
            // order. For example, cards named A, B, A give [{name A, value 2}, {name B, value 1}].
            String projectName = MessageUtils.getMessageByCurrentLanguage(projectCardDTO.getProjectName());
            Map<String, Object> categoryMap=null;
            for(Map<String, Object> m:categoryList){
                if(m.containsKey("name") && projectName.equals(m.get("name"))) {
                    categoryMap=m;
                    break;
                }
            }
            if(categoryMap == null) {
                categoryMap=new HashMap<>();
                categoryMap.put("name",projectName);
                categoryMap.put("value",0);
                categoryList.add(categoryMap);
            }
            // The value is stored boxed, and the cast unboxes it before adding one.
            categoryMap.put("value",((int)categoryMap.get("value"))+1);

            // Cards the user does not own are tallied per owner user id, and each owner gets one
            // entry in first-seen order.
            if (!projectCardDTO.getIsOwner()) {
                //查询在不在
                Optional<Map<String, Object>> proxyOptional = proxyList.stream().filter(x -> Objects.equals(x.get("userId"), projectCardDTO.getOwnerUserId())).findFirst();
                Map<String, Object> proxyMap = null;
                if (!proxyOptional.isPresent()) {
                    proxyMap = new HashMap<>();
                    proxyMap.put("userId", projectCardDTO.getOwnerUserId());
                    proxyMap.put("count", 0);
                    proxyList.add(proxyMap);
                } else {
                    proxyMap = proxyOptional.get();
                }
                Integer proxyCount = (Integer) proxyMap.get("count");
                proxyCount++;
                proxyMap.put("count", proxyCount);
            }
        }
        Map<String, Object> statisticsMap = new HashMap<>();
        map.put("statistics", statisticsMap);
        statisticsMap.put("exception", exception);
        statisticsMap.put("overdue", overdue);
        statisticsMap.put("emergency", emergency);
        statisticsMap.put("regular", regular);
        statisticsMap.put("empty", empty);
        statisticsMap.put("exceptionAndOverdue", exceptionAndOverdue);
        // The remote proxy lookup runs only when there are non-owned cards.
        if (CollectionUtils.isNotEmpty(proxyList)) {
            List<ProxyUserResp> proxyUserResps = eocService.getProxyTargetUsers(user.getUserId(),user.getToken());
            proxyList.forEach(p -> {
                // An owner missing from the remote proxy list keeps only its id and count.
                ProxyUserResp userDTO = proxyUserResps.stream().filter(x -> Objects.equals(p.get("userId"), x.getUserId())).findFirst().orElse(null);
                if (userDTO == null) {
                    return;
                }
                p.put("userName", userDTO.getUserName());
                p.put("agentBeginDate", userDTO.getAgentBeginDate());
                p.put("agentEndDate", userDTO.getAgentEndDate());
            });
            Map<String, Object> proxyMap = new HashMap<>();
            proxyMap.put("items", proxyList);
            // This total equals the sum of the item counts, since both count the same non-owned
            // cards.
            proxyMap.put("count", projectList.stream().filter(x -> !x.getIsOwner()).count());
            map.put("proxy", proxyMap);
        }
        return map;
    }

    /**
     * 处理项目卡片代理人信息
     *
     * @param user
     * @param projectCardList
     */
    public void handleAgentInfo(AuthoredUser user, List<ProjectCardDTO> projectCardList) {
        if (CollectionUtil.isEmpty(projectCardList)) {
            return;
        }
        // 查询全部用户信息
        List<EocTenantAllUserDTO.EocUserDTO> allUser = eocService.getAllUserByTenant();

        // 查询各负责人的代理人
        List<String> ownerUserIds = projectCardList.stream().map(ProjectCardDTO::getOwnerUserId).distinct().collect(Collectors.toList());
        // Makes one remote getProxyUser call per distinct owner.
        Map<String, ProxyUserResp> proxyUserRel = getProxyUser(user, ownerUserIds);

        // 设置代理人id与名称
        projectCardList.forEach(projectCard -> {
            ProxyUserResp proxyUserResp = proxyUserRel.get(projectCard.getOwnerUserId());
            // Cards whose owner has no proxy entry are left unchanged.
            if (null != proxyUserResp) {
                projectCard.setOwnerAgentUserId(proxyUserResp.getUserId());
                projectCard.setOwnerAgentUserName(getUserNameById(proxyUserResp.getUserId(), allUser));
            }
        });
    }

    /**
     * Returns null when the id is blank or when no tenant user matches; otherwise it returns the
     * first match from a linear scan.
     */
    private String getUserNameById(String userId, List<EocTenantAllUserDTO.EocUserDTO> allUser) {
        if (StringUtils.isBlank(userId)) {
            return null;
        }
        java.util.Optional<EocTenantAllUserDTO.EocUserDTO> optional = allUser.stream().filter(
                eocUserDTO -> userId.equals(eocUserDTO.getUserId())
        ).findFirst();

        return optional.map(EocTenantAllUserDTO.EocUserDTO::getUserName).orElse(null);
    }

    /**
     * The map can hold null values for owners without a proxy, and handleAgentInfo treats these
     * the same as missing keys.
     */
    private Map<String, ProxyUserResp> getProxyUser(AuthoredUser user, List<String> ownerUserIds) {
        Map<String, ProxyUserResp> proxyUserRel = new HashMap<>();
        ownerUserIds.forEach(userId -> {
            ProxyUserResp proxyUser = eocService.getProxyUser(userId,user.getToken());
            proxyUserRel.put(userId, proxyUser);
        });
        return proxyUserRel;
    }

}
