/*
 * Handles project-card change events from the event bus by pushing a refreshed card to the card's
 * person in charge and, if that person has a proxy, to the proxy as well. handleEvent logs and
 * swallows any failure. processEvent puts the event's user into the shared auth context and calls
 * sendProjectChangeMessageToClient. That method enriches one ProjectCardDTO in place with
 * permission fields, optional data fields, business messages and trace source, then serializes it
 * into a MessageDO. The same DTO and MessageDO are reused for the proxy send, so the proxy's
 * values overwrite those set for the first recipient.
 */
package com.drarenor.athena.atmc.ptm.eventbus.subscriber;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.application.dto.response.eoc.ProxyUserResp;
import com.drarenor.athena.atmc.backlog.service.BacklogBatchQueryBusinessDataService;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqType;
import com.drarenor.athena.atmc.config.service.ConfigService;
import com.drarenor.athena.atmc.dev.platform.model.PageCode;
import com.drarenor.athena.atmc.enums.VerifyAppPermissionEnum;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.aim.AimService;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardITraceDTO;
import com.drarenor.athena.atmc.permission.model.req.VerifyAppPermissionReq;
import com.drarenor.athena.atmc.permission.model.resp.VerifyAppPermissionResp;
import com.drarenor.athena.atmc.permission.service.AppPermissionService;
import com.drarenor.athena.atmc.project.service.ProjectHandleService;
import com.drarenor.athena.atmc.ptm.eventbus.event.PtmProjectChangeEvent;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.eventbus.Subscribe;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * PTM项目卡有变更的订阅者
 */
@Component
public class PtmProjectChangedSubscriber {


    private static final Logger log = LoggerFactory.getLogger(PtmProjectChangedSubscriber.class);
    @Autowired
    private AimService aimService;
    @Autowired
    private UserService userService;
    @Autowired
    protected EocService eocService;
    @Autowired
    private AppPermissionService appPermissionService;
    @Autowired
    private ConfigService configService;

    @Autowired
    private ProjectHandleService projectHandleService;

    @Autowired
    private BacklogBatchQueryBusinessDataService backlogBatchQueryBusinessDataService;

    @Autowired
    private PtmService ptmService;

    /**
     * Every exception is caught and only logged as a warning, so a failed refresh never propagates
     * back to whoever posted the event.
     */
    @Subscribe
    public void handleEvent(PtmProjectChangeEvent event) {
        try {
            log.info("【PtmProjectChangedSubscriber-event】：{}", event);
            processEvent(event);
        } catch (Exception ex) {
            log.warn(ex.getMessage(), ex);
        }
    }

    private void processEvent(PtmProjectChangeEvent event) throws JsonProcessingException {
        ProjectCardDTO projectCardDTO = event.getProject();
        // An event without a card is dropped silently; a null authored user is not checked and
        // would throw just below, ending in handleEvent's catch.
        if (projectCardDTO == null) return;

        AuthoredUser authoredUser = event.getAuthoredUser();

        // Set before any downstream service call in this flow, so the event's user is the one held
        // in the shared auth context while they run.
        AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);

        // The ternary covers the whole concatenation: tenant "t1" with card 42 gives "t1;42", but
        // a null tenant gives "" and the card id is dropped from that field too.
        LogDto logDto = new LogDto("PTM项目有变更,实时刷新项目卡，项目卡id:" + projectCardDTO.getId(),
                authoredUser.getTenantId() == null ? "" : authoredUser.getTenantId() + ";" + projectCardDTO.getId());
        log.info(logDto.toString());

        //向项目卡负责人发送消息
        sendProjectChangeMessageToClient(event.getOperation(), projectCardDTO,
                projectCardDTO.getPersonInCharge(), authoredUser,event.getPtmMqType());

    }

    /**
     * Mutates projectCardDTO and leaves it in the proxy's state if a proxy exists. targetUserId
     * receives the first message, but the proxy lookup uses the card's personInCharge;
     * processEvent passes personInCharge, so both agree there. Serialization failures surface as
     * JsonProcessingException.
     */
    public void sendProjectChangeMessageToClient(PtmMqOperation operation,
                                                 ProjectCardDTO projectCardDTO,
                                                 String targetUserId,
                                                 AuthoredUser authoredUser,
                                                 PtmMqType ptmMqType) throws JsonProcessingException {
        if(PtmMqType.projectCard.equals(ptmMqType)){
            log.info("接收ptm消息_处理消息_项目卡消息_event发送_PtmProjectChangeEvent_实时刷新项目卡_入参:operation={},projectCardDTO={}", JSON.toJSONString(operation),JSON.toJSONString(projectCardDTO));
        }else{
            log.info("接收ptm消息_处理消息_PTM待办消息_event发送_PtmProjectChangeEvent_实时刷新项目卡_入参:operation={},projectCardDTO={}", JSON.toJSONString(operation),JSON.toJSONString(projectCardDTO));
        }

        //获取info/更新appcode
        VerifyAppPermissionResp resp = verifyAppPermission(projectCardDTO.getId(), targetUserId);
        // A null response keeps whatever app code, name and permission flag the card arrived with.
        if (null != resp) {
            projectCardDTO.setAppCode(resp.getAppCode());
            projectCardDTO.setAppName(resp.getAppName());
            projectCardDTO.setHasAppPermission(resp.getHasAppPermission());
        }
        // Either switch alone is enough to add the data fields.
        if (configService.operationConfig("true", 0, "taskOnOff")||
              configService.operationConfig("true", 0, "taskOnOffV2") ) {
            if(PtmMqType.projectCard.equals(ptmMqType)){
                log.info("接收ptm消息_处理消息_项目卡消息_event发送_PtmProjectChangeEvent_实时刷新项目卡_执行addDataFieldsV2");
            }else{
                log.info("接收ptm消息_处理消息_PTM待办消息_event发送_PtmProjectChangeEvent_实时刷新项目卡_执行addDataFieldsV2");
            }
            projectHandleService.addDataFieldsV2(Collections.singletonList(projectCardDTO), authoredUser, "project-card");
        }


        //添加业务消息到projectCardDTO
        backlogBatchQueryBusinessDataService.setBusinessMessageForProject(Collections.singletonList(projectCardDTO), authoredUser, PageCode.PROJECT_CARD.getValue());
        if(PtmMqType.projectCard.equals(ptmMqType)){
            log.info("接收ptm消息_处理消息_项目卡消息_event发送_PtmProjectChangeEvent_实时刷新项目卡_执行setBusinessMessageForProject");
        }else{
            log.info("接收ptm消息_处理消息_PTM待办消息_event发送_PtmProjectChangeEvent_实时刷新项目卡_执行setBusinessMessageForProject");
        }

        //查询项目卡来源
        List<Long> projectCards = new ArrayList<>();
        // A null card id throws here, before any message is sent.
        projectCards.add(Long.valueOf(projectCardDTO.getId()));
        List<PtmProjectCardITraceDTO> traceList = ptmService.queryProjectCardTrace(projectCards,authoredUser.getUserId());
        if(CollectionUtils.isNotEmpty(traceList)){
            // Only the first trace entry is used; an empty or null list leaves the source fields
            // untouched.
            PtmProjectCardITraceDTO traceDTO = traceList.get(0);
            setSourceInfo(projectCardDTO,traceDTO);
        }
        //发送消息
        MessageDO messageDO = new MessageDO();
        // Serialized only after all enrichment, so the JSON carries the permission, data,
        // business-message and source fields; the language lookup is done for targetUserId.
        messageDO.setJsonContent(parseMessageJsonContent(projectCardDTO, targetUserId, authoredUser.getTenantId(), authoredUser.getToken()));
        messageDO.setCategory(operation.getMqttCategory());
        messageDO.setSendDate(LocalDateTime.now());
        // A fresh random gid per call; the proxy send below reuses this same gid.
        messageDO.setGid(UUID.randomUUID().toString());
        messageDO.setTenantId(authoredUser.getTenantId());
        messageDO.setUserId(targetUserId);
        messageDO.setType("Project");

        List<String> users = new ArrayList<>();
        users.add(targetUserId);
        //向该users发送消息
        aimService.sendMessageToClient(authoredUser.getToken(), authoredUser.getTenantId(), users, messageDO);
        if(PtmMqType.projectCard.equals(ptmMqType)){
            log.info("接收ptm消息_处理消息_项目卡消息_event发送_PtmProjectChangeEvent_实时刷新项目卡_执行aim用户通知");
        }else{
            log.info("接收ptm消息_处理消息_PTM待办消息_event发送_PtmProjectChangeEvent_实时刷新项目卡_执行aim用户通知");
        }
        log.info("【PtmProjectChangedSubscriber】tenantId：{}，users：{}，message：{}", authoredUser.getTenantId(), users, JsonUtils.objectToString(messageDO));
        //判断项目卡的负责人是不是被代理了，给代理人也重新发一次消息
        ProxyUserResp proxyUserResp = eocService.getProxyUser(projectCardDTO.getPersonInCharge(), authoredUser.getToken());
        if (proxyUserResp != null && proxyUserResp.getUserId() != null) {
            VerifyAppPermissionResp proxyResp = verifyAppPermission(projectCardDTO.getId(), proxyUserResp.getUserId());
            if (null != proxyResp) {
                projectCardDTO.setAppCode(proxyResp.getAppCode());
                projectCardDTO.setAppName(proxyResp.getAppName());
                projectCardDTO.setHasAppPermission(proxyResp.getHasAppPermission());
            }
            // Because the DTO is shared, this flag stays false on the caller's object after the
            // method returns.
            projectCardDTO.setIsOwner(false);
            // Re-serialized in the proxy's language. Only the JSON content and the recipient list
            // change; gid, send date, category and userId keep the values set for the first send.
            messageDO.setJsonContent(parseMessageJsonContent(projectCardDTO, proxyUserResp.getUserId(), authoredUser.getTenantId(), authoredUser.getToken()));
            // The recipient list is reused, so it is cleared first to make the proxy the only
            // receiver.
            users.clear();
            users.add(proxyUserResp.getUserId());

            LogDto logDtoProxy = new LogDto("请求aim发送新消息给代理用户", authoredUser.getTenantId());
            log.info(logDtoProxy.toString());
            aimService.sendMessageToClient(authoredUser.getToken(), authoredUser.getTenantId(), users, messageDO);
            if(PtmMqType.projectCard.equals(ptmMqType)){
                log.info("接收ptm消息_处理消息_项目卡消息_event发送_PtmProjectChangeEvent_实时刷新项目卡_执行aim代理用户通知");
            }else{
                log.info("接收ptm消息_处理消息_PTM待办消息_event发送_PtmProjectChangeEvent_实时刷新项目卡_执行aim代理用户通知");
            }
            log.info("【PtmProjectChangedSubscriber】tenantId：{}，users：{}，message：{}", authoredUser.getTenantId(), users, messageDO);
        }
        if(PtmMqType.projectCard.equals(ptmMqType)){
            log.info("接收ptm消息_处理消息_项目卡消息_event发送_PtmProjectCardEvent_实时刷新项目卡_结束");
        }else{
            log.info("接收ptm消息_处理消息_PTM待办消息_event发送_PtmProjectCardEvent_实时刷新项目卡_结束");
        }
    }

    /**
     * 组装项目卡来源
     * @param projectCardDTO
     */
    private void setSourceInfo(ProjectCardDTO projectCardDTO, PtmProjectCardITraceDTO traceDTO){
        // Old performer fields are copied even when null, overwriting existing values; the create
        // time is replaced only when the trace has one.
        projectCardDTO.setOldPerformerId(traceDTO.getOldPerformerId());
        projectCardDTO.setOldPerformerName(traceDTO.getOldPerformerName());
        if (null != traceDTO.getCreateTime()) {
            projectCardDTO.setCreateTime(traceDTO.getCreateTime());
        }
        Integer type = traceDTO.getType();
        // A null type maps to 0 and matches no case. For example, type 3 sets handover to true;
        // neither flag is ever reset to false here.
        switch (type == null ? 0 : type){
            case 1:
                //转派
                projectCardDTO.setReassign(true);
                break;
            case 3:
                //转办
                projectCardDTO.setHandover(true);
                break;
            //其他情况不做处理
        }
    }

    /**
     * Returns the card as JSON, localized for the receiver when possible. Localization needs at
     * least one non-blank multilingual name and a non-blank language for receiverUserId; otherwise
     * the DTO is written as is.
     */
    private String parseMessageJsonContent(ProjectCardDTO projectCardDTO, String receiverUserId, String tenantId, String token) throws JsonProcessingException {
        if (!StringUtils.isBlank(projectCardDTO.getWithName()) || !StringUtils.isBlank(projectCardDTO.getProjectDefWithName())) {
            String lang = getUserLang(token, receiverUserId, tenantId);
            log.info("发送mqtt消息通知客户新增项目卡获取用户语言别是：userId: {}, tenantId: {}, lang: {}", receiverUserId, tenantId, lang);
            if (StringUtils.isNotBlank(lang)) {
                // Converting to a map lets the name keys be replaced in the output without
                // altering the DTO itself.
                Map<Object, Object> map = JsonUtils.createObjectMapper().convertValue(projectCardDTO, new TypeReference<Map<Object, Object>>() {
                });
                // Both multilingual fields are blanked and both plain names overwritten even if
                // only one of them was non-blank.
                map.put("withName", null);
                map.put("projectDefWithName", null);

                map.put("name", MessageUtils.getMessageByLanguage(projectCardDTO.getWithName(), lang));
                map.put("projectName", MessageUtils.getMessageByLanguage(projectCardDTO.getProjectDefWithName(), lang));

                // A new ObjectMapper is created for each conversion and write in this method.
                return JsonUtils.createObjectMapper().writeValueAsString(map);
            }
        }
        // Fallback path: no multilingual names, or no language could be found for the receiver.
        return JsonUtils.createObjectMapper().writeValueAsString(projectCardDTO);
    }

    private String getUserLang(String token, String userId, String tenantId) {
        String lang;
        try {
            // Any failure of the lookup becomes null, which makes parseMessageJsonContent fall
            // back to unlocalized JSON instead of aborting the send.
            lang = userService.getUserLangNameByUserId(userId, tenantId, token);
        } catch (Exception ex) {
            lang = null;
            log.info("发送mqtt消息通知客户新增项目卡获取用户语言别发生异常，userId: {}, tenantId: {}, ex:", userId, tenantId, ex);
        }
        return lang;
    }

    /**
     * Checks project-type app permission for one card and user; both callers treat a null result
     * as "leave the card's app fields unchanged".
     */
    private VerifyAppPermissionResp verifyAppPermission(Long ptmProjectCardId, String userId) {
        VerifyAppPermissionReq req = new VerifyAppPermissionReq();
        req.setType(VerifyAppPermissionEnum.PROJECT.getValue());
        req.setBusinessId(ptmProjectCardId);
        req.setUserId(userId);
        return appPermissionService.verifyAppPermission(req);
    }
}
