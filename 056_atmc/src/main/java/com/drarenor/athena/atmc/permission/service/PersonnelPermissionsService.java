/*
 * Decides whether the logged-in user may act on a backlog item or project card described by a
 * PersonnelPermissionsDTO, and throws a business exception when not. checkPersonnelPermission
 * first requires the tenants to match, then tries nine grant rules joined by short-circuit OR, so
 * the first rule that passes stops the rest. Several rules share the DTO as a cache:
 * getPersonInCharge, getManagers and getProxyUsers write fetched values back into it, so later
 * rules reuse what earlier ones loaded and the caller's DTO is changed. The remote lookups go
 * through the injected services.
 */
package com.drarenor.athena.atmc.permission.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.application.dto.response.eoc.ProxyUserResp;
import com.drarenor.athena.atmc.auth.service.TeamPersonInterceptService;
import com.drarenor.athena.atmc.calendar.service.CalendarTeamService;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.restful.audc.AudcService;
import com.drarenor.athena.atmc.http.restful.audc.model.TaskTypeQueryDTO;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardDetailDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.TaskPinningUser;
import com.drarenor.athena.atmc.permission.model.dto.PersonnelPermissionsDTO;
import com.drarenor.athena.atmc.pinning.model.TaskPinningUserDTO;
import com.drarenor.athena.atmc.pinning.service.TaskPinningUserService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang.BooleanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 *    责任人权限 校验业务
 *
 */
@Service
public class PersonnelPermissionsService {

    /**
     * Supplies project card details, read here only to learn a card's person in charge.
     */
    @Autowired
    private PtmService ptmService;

    /**
     * Queried for the users who pinned the project card or backlog item.
     */
    @Autowired
    private TaskPinningUserService taskPinningUserService;

    /**
     * Returns the proxy users for the login user's id and token.
     */
    @Autowired
    private EocService eocService;

    /**
     * Returns the manager id list for the login user's id.
     */
    @Autowired
    private TeamPersonInterceptService teamPersonInterceptService;

    /**
     * Checks whether a backlog item lies in one of the user's teams.
     */
    @Autowired
    private CalendarTeamService calendarTeamService;

    /**
     * Returns a performer's principal task types, which can exclude proxy access.
     */
    @Autowired
    private AudcService audcService;

    /**
     * 责任人权限校验
     * @param personnelPermissionsDTO
     * @param user
     */
    public  void checkPersonnelPermission(PersonnelPermissionsDTO personnelPermissionsDTO, AuthoredUser user){
        //租户相同
        if(!this.checkTenant(personnelPermissionsDTO, user)){
            // An empty tenant id on either side also counts as cross-tenant, so a DTO without
            // targetTenantId is rejected here.
            throw ErrorCodeEnum.ATMC_CROSS_TENANT_ERROR_MSG.getBusinessException();
        }

        // The first three rules need no remote call, and each later rule runs only when all rules
        // before it failed; the lazy lookups fill the DTO, so for example the managers fetched by
        // checkPersonInChargeManager are reused by checkPerformerIdManager.
        Boolean permission =
                        //责任人权限 为该用户本身
                        this.checkPerformerEqUserId(personnelPermissionsDTO, user)
                        //项目卡/工作项 已下放
                        || this.checkShare(personnelPermissionsDTO)
                        //任务Pin的用户
                        || this.checkPinning(personnelPermissionsDTO, user)
                        //责任人权限为json中proxyUsers其中一人, 且责任人权限对应的工作项为代理权限
                        || this.checkPerformerIdProxy(personnelPermissionsDTO, user)
                        //部门负责人权限-负责人是否为该用户本身
                        || this.checkPersonInCharge(personnelPermissionsDTO, user)
                        //负责人在主管列表中
                        || this.checkPersonInChargeManager(personnelPermissionsDTO, user)
                        //责任人在主管列表中
                        || this.checkPerformerIdManager(personnelPermissionsDTO, user)
                        //部门负责人权限-负责人是否为代理人
                        || this.checkPersonInChargeProxy(personnelPermissionsDTO, user)
                        //专案成员权限-任务是否在专案成员所在专案里面
                        || this.checkCalendarTeam(personnelPermissionsDTO, user);


        // Reached only when the tenant matched and every one of the nine rules returned false.
        if(!permission){
            throw ErrorCodeEnum.ATMC_BACKLOG_NO_PERMISSION.getBusinessException();
        }
    }

    /**
     * 专案成员权限 任务是否是专案成员所在的专案
     * @param personnelPermissionsDTO
     * @param user
     * @return
     */
    private Boolean checkCalendarTeam(PersonnelPermissionsDTO personnelPermissionsDTO, AuthoredUser user) {
        // Without a backlog id there is nothing to look up in the user's teams, so the rule fails
        // without a remote call.
        if(null == personnelPermissionsDTO.getBacklogId()){
            return false;
        }
        
        // Only the backlog id identifies the work item; the second argument is passed as null.
        return calendarTeamService.checkWorkItemExistInUserTeam(user,null, personnelPermissionsDTO.getBacklogId());
    }

    /**
     * 租户校验
     * @param personnelPermissionsDTO
     * @param user
     * @return
     */
    private Boolean checkTenant(PersonnelPermissionsDTO personnelPermissionsDTO, AuthoredUser user) {
        String targetTenantId = personnelPermissionsDTO.getTargetTenantId();
        String tenantId = user.getTenantId();

        // String.equals is case-sensitive, so "t1" against "T1" fails.
        return !StringUtils.isEmpty(targetTenantId) && !StringUtils.isEmpty(tenantId) && targetTenantId.equals(tenantId);
    }

    /**
     * 责任人权限为自己
     * @param personnelPermissionsDTO
     * @param user
     * @return
     */
    private Boolean checkPerformerEqUserId(PersonnelPermissionsDTO personnelPermissionsDTO, AuthoredUser user) {
        String performerId = personnelPermissionsDTO.getPerformerId();
        String userId = user.getUserId();

        // Both ids must be non-empty, so two empty ids never grant access.
        return !StringUtils.isEmpty(performerId) && !StringUtils.isEmpty(userId) &&  performerId.equals(userId);
    }

    /**
     * 项目卡/工作项 是否已下放
     * true：已下放 false：未下放
     * @param personnelPermissionsDTO
     * @return
     */
    private Boolean checkShare(PersonnelPermissionsDTO personnelPermissionsDTO) {
        // BooleanUtils.isTrue maps null to false, so an unset isShared flag grants nothing.
        return BooleanUtils.isTrue(personnelPermissionsDTO.getIsShared());
    }

    /**
     * 任务Pin的用户
     * @param personnelPermissionsDTO
     * @param user
     * @return
     */
    private Boolean checkPinning(PersonnelPermissionsDTO personnelPermissionsDTO, AuthoredUser user) {
        // The guard below fails when both ids are null, or when projectCardId is 0 even if a
        // backlogId is present.
        Long projectCardId = personnelPermissionsDTO.getProjectCardId();
        Long backlogId = personnelPermissionsDTO.getBacklogId();

        //项目卡和工作项都为空的情况
        if((null == projectCardId && null == backlogId) || (null != projectCardId && 0L == projectCardId)){
            return false;
        }

        TaskPinningUserDTO taskPinningUserDTO = new TaskPinningUserDTO();

        // Pins are looked up by the project card first; the same query DTO is then reused with the
        // backlog id as a fallback.
        taskPinningUserDTO.setMainTaskId(projectCardId);
        List<TaskPinningUser> taskPinningUserList = taskPinningUserService.getPinningUsersByTask(user, taskPinningUserDTO);

        if(CollectionUtils.isEmpty(taskPinningUserList)){
            // Example: card 10 has no pins but backlog 55 has some, so the second query on 55
            // decides the result.
            taskPinningUserDTO.setMainTaskId(backlogId);
            taskPinningUserList = taskPinningUserService.getPinningUsersByTask(user, taskPinningUserDTO);
        }

        if(CollectionUtils.isEmpty(taskPinningUserList)){
            return false;
        }

        // Collects the pinning user ids; access is granted when the login user's id is among them.
        List<String> pinningUserIds = taskPinningUserList.stream().map(TaskPinningUser::getPinningUserId).collect(Collectors.toList());

        if(CollectionUtils.isEmpty(pinningUserIds)){
            return false;
        }else{
            return pinningUserIds.contains(user.getUserId());
        }
    }


    /**
     * 责任人权限为json中proxyUsers其中一人, 且责任人权限对应的工作项为代理权限
     * @param personnelPermissionsDTO
     * @param user
     * @return
     */
    private Boolean checkPerformerIdProxy(PersonnelPermissionsDTO personnelPermissionsDTO, AuthoredUser user) {
        String performerId = personnelPermissionsDTO.getPerformerId();
        //如果责任人对象为空 直接返回false 校验失败
        if (StringUtils.isEmpty(performerId)) {
            return false;
        }
        if (StringUtils.isEmpty(user.getUserId())) {
            return false;
        }

        // Taken from the DTO if already filled, otherwise fetched for the login user.
        List<String> proxyUserIds = getProxyUsers(personnelPermissionsDTO, user);
        if (CollectionUtils.isEmpty(proxyUserIds)) {
            return false;
        }
        //proxyUsers其中有责任人的账号
        if (!proxyUserIds.contains(performerId)) {
            // The performer must be one of the proxy users, or this rule does not apply.
            return false;
        }

        //如果对应的工作项在责任人的任务类型中存在 则返回false 校验失败
        List<TaskTypeQueryDTO> taskTypeQueryDTOS = audcService.queryPrincipalTaskType(user, Arrays.asList(performerId));
        // With no task types recorded for the performer nothing can be excluded, so proxy access
        // is granted.
        if(CollectionUtils.isEmpty(taskTypeQueryDTOS)){
            return true;
        }
        // Objects.equals compares the task definition codes, so a null code on both sides also
        // matches. Example: the performer has task types A and B; a DTO code C yields true, code A
        // yields false.
        Optional<TaskTypeQueryDTO> taskTypeOptional = taskTypeQueryDTOS.stream().
                filter((e) -> Objects.equals(personnelPermissionsDTO.getTaskDefCode(), e.getTaskDefCode())).findAny();
        if(taskTypeOptional.isPresent()){
            return false;
        }

        return true;
    }

    /**
     * 部门负责人权限
     * @param personnelPermissionsDTO
     * @param user
     * @return
     */
    private Boolean checkPersonInCharge(PersonnelPermissionsDTO personnelPermissionsDTO, AuthoredUser user) {
        Long projectCardId = personnelPermissionsDTO.getProjectCardId();
        //projectCardId为空或者0的情况下 返回false
        if(null == projectCardId || 0L == projectCardId){
            // A card id of null or 0 leaves no card to read the person in charge from, so the rule
            // fails before any PTM call.
            return false;
        }
        if (StringUtils.isEmpty(user.getUserId())) {
            return false;
        }

        // May call PTM and store the result in the DTO for the later rules.
        String personInCharge = getPersonInCharge(personnelPermissionsDTO);
        //为空返回false,PTM 未返回值或者筛选条件 无值时为空  校验失败
        if(StringUtils.isEmpty(personInCharge)){
            return false;
        }

        return personInCharge.equals(user.getUserId());
    }

      /**
     * 负责人在主管列表中
     * @param personnelPermissionsDTO
     * @param user
     * @return
     */
    private Boolean checkPersonInChargeManager(PersonnelPermissionsDTO personnelPermissionsDTO, AuthoredUser user) {
        // No card-id guard comes before this call; a person in charge cached by
        // checkPersonInCharge is reused when present.
        String personInCharge = getPersonInCharge(personnelPermissionsDTO);
        //为空返回false,PTM 未返回值或者筛选条件 无值时为空  校验失败
        if(StringUtils.isEmpty(personInCharge)){
            return false;
        }

        if (StringUtils.isEmpty(user.getUserId())) {
            return false;
        }

        // Managers are those returned for the login user's id; the rule passes when the person in
        // charge is in that list.
        List<String> managerList = getManagers(personnelPermissionsDTO, user);
        if (CollectionUtils.isEmpty(managerList)) {
            return false;
        }
        //personInCharge在管理人员列表中返回true
        return managerList.contains(personInCharge);
    }

      /**
     * 责任人在主管列表中
     * @param personnelPermissionsDTO
     * @param user
     * @return
     */
    private Boolean checkPerformerIdManager(PersonnelPermissionsDTO personnelPermissionsDTO, AuthoredUser user) {
        String performerId = personnelPermissionsDTO.getPerformerId();
        //如果责任人对象为空 直接返回false 校验失败
        if (StringUtils.isEmpty(performerId)) {
            return false;
        }
        if (StringUtils.isEmpty(user.getUserId())) {
            return false;
        }

        // Reuses the manager list cached by checkPersonInChargeManager when that list was
        // non-empty.
        List<String> managerList = getManagers(personnelPermissionsDTO, user);
        if (CollectionUtils.isEmpty(managerList)) {
            return false;
        }
        //performerId在管理人员列表中返回true
        return managerList.contains(performerId);
    }

    /**
     * 部门负责人权限-负责人是否为代理人
     * @param personnelPermissionsDTO
     * @param user
     * @return
     */
    private Boolean checkPersonInChargeProxy(PersonnelPermissionsDTO personnelPermissionsDTO, AuthoredUser user) {
        // Reads the DTO field directly rather than through getPersonInCharge, so it only sees a
        // value supplied by the caller or cached by the earlier person-in-charge rules.
        String personInCharge = personnelPermissionsDTO.getPersonInCharge();
        //如果负责人权限为空 返回false
        if (StringUtils.isEmpty(personInCharge)) {
            return false;
        }

        // Passes when the person in charge is one of the login user's proxy users.
        List<String> proxyUserIds = getProxyUsers(personnelPermissionsDTO, user);
        if (CollectionUtils.isEmpty(proxyUserIds)) {
            return false;
        }
        //proxyUsers其中有负责人的账号
        return proxyUserIds.contains(personInCharge);
    }

    /**
     * 获取主管列表
     * @param personnelPermissionsDTO
     * @return
     */
    private List<String> getManagers(PersonnelPermissionsDTO personnelPermissionsDTO, AuthoredUser user) {
        // A non-empty list already in the DTO counts as cached and is returned without a remote
        // call.
        if (!CollectionUtils.isEmpty(personnelPermissionsDTO.getManagers())) {
            return personnelPermissionsDTO.getManagers();
        }
        List<String> managerList = teamPersonInterceptService.getManagers(user.getUserId());
        // Stored even when empty; because the check above uses isEmpty, an empty stored list leads
        // to a fresh lookup on the next call.
        personnelPermissionsDTO.setManagers(managerList);

        return managerList;
    }

    /**
     * 获取projectCard详情 查询责任人
     * @param personnelPermissionsDTO
     * @return
     */
    private String getPersonInCharge(PersonnelPermissionsDTO personnelPermissionsDTO){
        // A person in charge supplied by the caller or cached earlier wins over PTM.
        if(!StringUtils.isEmpty(personnelPermissionsDTO.getPersonInCharge())){
            return personnelPermissionsDTO.getPersonInCharge();
        }
        //通过projectCardId 获取 projectCard详情
        PtmProjectCardDetailDTO ptmProjectCardDetailDTO = ptmService.getProjectCardDetail(personnelPermissionsDTO.getProjectCardId());

        //projectCard详情不为空时 回填负责人
        if(null != ptmProjectCardDetailDTO){
            // Writes back even a null or empty value from the card, which the callers then treat
            // as no person in charge.
            personnelPermissionsDTO.setPersonInCharge(ptmProjectCardDetailDTO.getPersonInCharge());
        }

        // Null when PTM returned no detail and nothing was set before.
        return personnelPermissionsDTO.getPersonInCharge();
    }

    /**
     * 获取代理队列
     * @param personnelPermissionsDTO
     * @return
     */
    private List<String> getProxyUsers(PersonnelPermissionsDTO personnelPermissionsDTO, AuthoredUser user){
        if(!CollectionUtils.isEmpty(personnelPermissionsDTO.getProxyUsers())){
            return personnelPermissionsDTO.getProxyUsers();
        }
        //查询授权人是当前登录用户
        List<ProxyUserResp> proxyUserResps = eocService.getProxyTargetUsers(user.getUserId(), user.getToken());
        // An empty result returns a new list without caching it, so each later rule that needs
        // proxies asks EOC again.
        if(CollectionUtils.isEmpty(proxyUserResps)){
            return new ArrayList<>();
        }
        // Only user ids are kept; they are compared with performer or person-in-charge ids.
        List<String> proxyUserIds = proxyUserResps.stream().map(ProxyUserResp:: getUserId).collect(Collectors.toList());
        personnelPermissionsDTO.setProxyUsers(proxyUserIds);

        return proxyUserIds;
    }
}
