/*
 * Decides whether the logged-in user may submit a backlog or project card, throwing a business
 * exception when not. Each public entry point resolves a responsible person — a self-built
 * workitem performer, a PTM backlog performer or a project card's person in charge — and then runs
 * the shared private check. The check passes when there is no responsible person, when the user is
 * that person, when the user is their proxy, or when the user holds the superadmin role. On the
 * PTM task path, a proxy is additionally refused when the task's activity code matches one of the
 * performer's task types from audc.
 */
package com.drarenor.athena.atmc.backlog.impl;

import cn.hutool.core.util.BooleanUtil;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.application.dto.response.eoc.ProxyUserResp;
import com.drarenor.athena.atmc.backlog.service.BacklogAuthorityService;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.service.ptm.CommonPtmTransformService;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.restful.audc.AudcService;
import com.drarenor.athena.atmc.http.restful.audc.model.TaskTypeQueryDTO;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.iam.RoleService;
import com.drarenor.athena.atmc.http.restful.iam.model.RoleDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardRecordDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BacklogAuthorityServiceImpl implements BacklogAuthorityService {

    private static final Logger log = LoggerFactory.getLogger(BacklogAuthorityServiceImpl.class);

    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    private MessageUtils messageUtils;

    @Autowired
    private RoleService roleService;

    @Autowired
    EocService eocService;

    @Autowired
    private CommonPtmTransformService commonPtmTransformService;

    @Autowired
    private PtmService ptmService;

    @Autowired
    private AudcService audcService;

    /**
     * 提交时根据登录信息及代办责任人信息验证当前提交权限
     *
     * @param user
     * @param backlogId 代办id
     */
    @Override
    public void validateSubmitIdentity(AuthoredUser user, Long backlogId) {

        // The self-built workitem is tried first and the PTM backlog second. If neither exists,
        // performerId stays null and the check lets the submit through.
        String performerId = null;
        //查询自研体系待办
        BpmActivityWorkitem workitem = bpmActivityWorkitemMapper.selectById(backlogId);
        if (workitem == null) {
            //查询PTM体系待办
            Backlog backlog = commonPtmTransformService.translateBacklogById(backlogId);
            if (backlog != null) {
                performerId = backlog.getPerformerId();
            }
        } else {
            performerId = workitem.getPerformerId();
        }

        validateSubmitIdentity(performerId, user, null, false);
    }

    /**
     * PTM任务卡片提交时根据登录信息及代办责任人信息验证当前提交权限
     *
     * @param user
     * @param backlogId 代办id
     */
    @Override
    public void validatePtmSubmitIdentity(AuthoredUser user, Long backlogId) {
        // activityCode is null when the PTM backlog is not found; performerId is then null too, so
        // the check returns before using it.
        String performerId = null;
        Backlog backlog = commonPtmTransformService.translateBacklogById(backlogId);
        if (backlog != null) {
            performerId = backlog.getPerformerId();
        }
        String activityCode = Objects.isNull(backlog) ? null : backlog.getActivityCode();

        // Only this entry point turns on the task-definition-code check for proxies.
        validateSubmitIdentity(performerId, user, activityCode, true);
    }

    /**
     * 项目卡片提交时根据登录信息及代办责任人信息验证当前提交权限
     *
     * @param user
     * @param projectCardId 项目卡片记录id
     */
    @Override
    public void validatePtmProjectSubmitIdentity(AuthoredUser user, Long projectCardId) {

        // The project card record's person in charge plays the role of the performer.
        String personInCharge = null;

        PtmProjectCardRecordDTO ptmProjectCardRecordDTO = ptmService.getProjectCardRecord(projectCardId);
        if (ptmProjectCardRecordDTO != null) {
            personInCharge = ptmProjectCardRecordDTO.getPersonInCharge();
        }

        validateSubmitIdentity(personInCharge, user, null, false);
    }

    /**
     * The order of checks matters: no performer, then same user, then proxy, then superadmin, and
     * otherwise an exception.
     */
    private void validateSubmitIdentity(String performerId, AuthoredUser user, String activityCode, boolean isValidateTaskDefCode) {

        // 无处理人时不校验
        if (StringUtils.isBlank(performerId)) {
            return;
        }

        if (Objects.equals(performerId, user.getUserId())) {
            return;
        }

        // The proxy lookup is made once and reused by both checks below.
        boolean isProxy = isProxy(user, performerId);
        // validateTaskDefCode either returns true or throws, so a proxy either passes here or gets
        // ATMC_SUBMIT_NO_PERMISSION.
        if(isProxy && validateTaskDefCode(performerId, user, activityCode, isValidateTaskDefCode)){
            return;
        }

        if (!Objects.equals(performerId, user.getUserId()) && !isProxy) {

            // A user with no roles, or with none whose id is "superadmin", receives
            // AUXILIARY_NOPERMISSION_TO_COMMIT_DUPLICATE.
            List<RoleDTO> roleDTOList = roleService.queryUserRoles(user.getUserId());

            if (CollectionUtils.isNotEmpty(roleDTOList)) {
                Optional<RoleDTO> roleDTOOptional =
                        roleDTOList.stream().filter(x -> x.getId().equals("superadmin")).findFirst();
                if (roleDTOOptional.isPresent()) {
                    return;
                }
            }
            throw ErrorCodeEnum.AUXILIARY_NOPERMISSION_TO_COMMIT_DUPLICATE.getBusinessException();
        }

    }

    /**
     * 检验任务定义代号是否存在于责任人的任务类别中(存在则不能提交)
     * @param performerId
     * @param user
     * @param taskDefCode
     * @param isValidateTaskDefCode
     */
    private boolean validateTaskDefCode(String performerId, AuthoredUser user, String taskDefCode, boolean isValidateTaskDefCode) {

        //部分待办不需验证最后一个逻辑,直接返回
        if(BooleanUtil.isFalse(isValidateTaskDefCode)){
            return true;
        }

        // 查询任务类别名称列表
        List<TaskTypeQueryDTO> taskTypeQueryDTOS = audcService.queryPrincipalTaskType(user, Arrays.asList(performerId));

        // A performer with no task types imposes no restriction.
        if (CollectionUtils.isEmpty(taskTypeQueryDTOS)) {
            return true;
        }

        // The codes are compared with Objects.equals, so a null taskDefCode matches a task type
        // whose code is also null and leads to the exception.
        Optional<TaskTypeQueryDTO> taskTypeOptional = taskTypeQueryDTOS.stream().filter(e -> Objects.equals(taskDefCode, e.getTaskDefCode())).findAny();
        // 存在匹配的任务类别时, 抛出
        if(taskTypeOptional.isPresent()){
            throw ErrorCodeEnum.ATMC_SUBMIT_NO_PERMISSION.getBusinessException();
        }
        return true;
    }

    /**
     * True when performerId is one of the users the current user acts as proxy for, according to
     * EOC. For example, if the current user proxies for u2 and u3, the performer u3 gives true and
     * u4 gives false; an empty list always gives false.
     */
    @Override
    public boolean isProxy(AuthoredUser currentUser, String performerId) {
        List<ProxyUserResp> proxyUserResps = eocService.getProxyTargetUsers(currentUser.getUserId(),
                currentUser.getToken());
        if (!CollectionUtils.isEmpty(proxyUserResps)) {
            for (ProxyUserResp proxyUserResp : proxyUserResps) {
                if (Objects.equals(performerId, proxyUserResp.getUserId())) {
                    return true;
                }
            }
        }
        return false;
    }


}
