/*
 * Handles PTM task-change events from an event bus and pushes each changed task card to its owner
 * as a client message through the aim service, and again to the owner's proxy if one is found. The
 * handler first looks up the PtmBacklog row by backlog id and retries while it is missing. Once
 * the row is found, the card is filled in place with app permission fields, business data fields
 * chosen by configuration switches, a business message, and source flags from the PTM trace. It is
 * then serialized, localized by the receiver's language when it carries a withName, and sent. The
 * event's authored user is written into the shared AppAuthContextHolder context before the
 * enrichment calls run.
 */
package com.drarenor.athena.atmc.ptm.eventbus.subscriber;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.RetryableAction;
import com.drarenor.athena.appcore.util.RetryableOperationToolkit;
import com.drarenor.athena.atmc.application.dto.response.eoc.ProxyUserResp;
import com.drarenor.athena.atmc.backlog.service.BacklogBatchQueryBusinessDataService;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.config.service.ConfigService;
import com.drarenor.athena.atmc.dev.platform.model.PageCode;
import com.drarenor.athena.atmc.enums.VerifyAppPermissionEnum;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.aim.AimService;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmTaskCardITraceDTO;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.drarenor.athena.atmc.permission.model.req.VerifyAppPermissionReq;
import com.drarenor.athena.atmc.permission.model.resp.VerifyAppPermissionResp;
import com.drarenor.athena.atmc.permission.service.AppPermissionService;
import com.drarenor.athena.atmc.ptm.eventbus.event.PtmTaskChangeEvent;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.eventbus.Subscribe;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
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
 * 自定义订阅者
 */

@Component
public class PtmTaskChangedSubscriber {
    private static final Logger log = LoggerFactory.getLogger(PtmTaskChangedSubscriber.class);
    @Autowired
    private AimService aimService;
    @Autowired
    private UserService userService;
    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;
    @Autowired
    protected EocService eocService;
    @Autowired
    private AppPermissionService appPermissionService;
    @Autowired
    BacklogBatchQueryBusinessDataService backlogBatchQueryBusinessDataService;
    @Autowired
    private PtmService ptmService;
    @Autowired
    private ConfigService configService;

    /**
     * Entry point for PtmTaskChangeEvent posts. Logging and processing run in separate try blocks,
     * so a failure to serialize the event for the log does not stop processing. Any exception from
     * processing is logged as a warning and not rethrown.
     */
    @Subscribe
    public void activityStartedHandle(PtmTaskChangeEvent event) {
        // 打印当前event
        try {
            log.info("【PtmTaskChangedSubscriber-event】：{}", JsonUtils.objectToString(event));
        } catch (Exception ex) {
            log.warn(ex.getMessage(), ex);
        }

        try {
            this.processEvent(event);
        } catch (Exception ex) {
            log.warn(ex.getMessage(), ex);
        }
    }

    /**
     * 新增\变更:1表、更新mqtt
     * 删除:1表、更新mqtt
     *
     * @param event
     */
    private void processEvent(PtmTaskChangeEvent event) {
        // The task card carried by the event drives everything below; an event without one is
        // ignored.
        log.info("接收ptm消息_处理消息_PTM待办消息_event发送_PtmTaskChangeEvent_发送MQTT消息_入参:event={}", JSON.toJSONString(event));

        TaskCardDTO taskCardDTO = event.getTaskCardDTO();

        if (taskCardDTO == null) {
            return;
        }

        // Passed to the toolkit as the retry limit for the backlog lookup below.
        int maxRetryTimes = 5;
        // The lookup runs inside active and the decision inside needRetry. Sending happens from
        // needRetry as soon as a non-null row is returned, so the message goes out at most once
        // per successful lookup. Exceptions thrown while sending leave through needRetry and
        // finally reach the catch in activityStartedHandle.
        RetryableOperationToolkit.operate(maxRetryTimes, new RetryableAction<PtmBacklog>() {
            @Override
            public PtmBacklog active(int retryTime) {
                //1表、更新mqtt
                return ptmBacklogMapper.selectById(taskCardDTO.getBacklogId());
            }

            @Override
            public boolean needRetry(PtmBacklog ptmBacklog) {
                // A found row ends the retries (false) after sending. A missing row waits and asks
                // for another attempt (true).
                if (ptmBacklog != null) {
                    //如果有值，则更新mqtt
                    sendAppMsg(event);
                    return false;
                } else {
                    try {
                        // Pauses 500 ms before the toolkit is asked to look the row up again.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        log.warn("【PtmTaskChangedSubscriber】exception:{}", e);
                        e.printStackTrace();
                        // The interrupt is swallowed here, so the thread's interrupt flag is set
                        // again to keep it visible to later code on this thread.
                        Thread.currentThread().interrupt();
                    }
                    log.info("【PtmTaskChangedSubscriber】 has no ptmBacklog mysqlData:{}",
                            event.getTaskCardDTO().getBacklogId());
                    return true;
                }
            }
        });
        log.info("接收ptm消息_处理消息_PTM待办消息_event发送_PtmTaskChangeEvent_发送MQTT消息_结束");
    }

    /**
     * append internationalization content if need
     *
     * @param taskCardDTO
     * @param receiverUserId
     * @param tenantId
     * @return
     * @throws JsonProcessingException
     */
    private String parseMessageJsonContent(TaskCardDTO taskCardDTO, String receiverUserId, String tenantId, String token) throws JsonProcessingException {
        // With no withName, the card is serialized as it is. With a withName, the receiver's
        // language is looked up, and a lookup failure or blank result also falls back to plain
        // serialization.
        if (StringUtils.isBlank(taskCardDTO.getWithName())) {
            return JsonUtils.createObjectMapper().writeValueAsString(taskCardDTO);
        } else {
            String lang = null;
            try {
                lang = userService.getUserLangNameByUserId(receiverUserId, tenantId, token);
            } catch (Exception ex) {
                log.info("发送mqtt消息通知客户新增任务卡获取用户语言别发生异常，userId: {}, tenantId: {}, ex:", receiverUserId, tenantId, ex);
                lang = null;
            }
            if (StringUtils.isNotBlank(lang)) {
                // Converts the card into a generic map so fields can be replaced without changing
                // the TaskCardDTO itself.
                Map<Object, Object> map = JsonUtils.createObjectMapper().convertValue(taskCardDTO, new TypeReference<Map<Object, Object>>() {
                });
                // The raw withName fields are cleared and the localized texts are put under name
                // and tmActivityName. The client therefore receives one resolved label per field
                // for the receiver's language.
                map.put("withName", null);
                map.put("tmActivityWithName", null);
                map.put("name", MessageUtils.getMessageByLanguage(taskCardDTO.getWithName(), lang));
                map.put("tmActivityName", MessageUtils.getMessageByLanguage(taskCardDTO.getTmActivityWithName(), lang));
                return JsonUtils.createObjectMapper().writeValueAsString(map);
            } else {
                return JsonUtils.createObjectMapper().writeValueAsString(taskCardDTO);
            }
        }
    }

    /**
     * 发送消息
     *
     * @param event
     */
    private void sendAppMsg(PtmTaskChangeEvent event) {
        // Sends only to the card's owner. Proxy delivery is handled inside
        // sendTaskChangeMessageToClient.
        try {
            TaskCardDTO taskCardDTO = event.getTaskCardDTO();

            // 发送task通知给负责人
            sendTaskChangeMessageToClient(event.getOperation(), taskCardDTO, taskCardDTO.getOwnerUserId(), event.getAuthoredUser());
        } catch (JsonProcessingException ex) {
            // JSON failures while building message content become the ATMC_JSON_PROCESSING_EX
            // business exception. Other throwables pass through unchanged.
            throw ErrorCodeEnum.ATMC_JSON_PROCESSING_EX.getBusinessException();

        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Mutates taskCardDTO throughout, so fields set here, such as app permission and isOwner,
     * remain on the caller's object afterwards. The steps run in order: permission, business data,
     * data fields, business message, trace, send to target, then send to proxy. Enrichment
     * failures are logged and skipped, but failures in the trace query, aim send or proxy lookup
     * propagate.
     */
    public void sendTaskChangeMessageToClient(PtmMqOperation operation, TaskCardDTO taskCardDTO, String targetUserId,
                                              AuthoredUser authoredUser) throws JsonProcessingException {
        log.info("init taskCard Data: {}", taskCardDTO);
        // add task card white List
        // 1. get app Permission;
        VerifyAppPermissionResp resp = getAppPermission(taskCardDTO.getBacklogId(), targetUserId);

        Map<Long, Object> dataFieldsMap = new HashMap<>();
        // Business data is loaded when the taskCardWhiteList switch is on for the card's tenant,
        // or when the taskOnOff switch checked with the literal key "true" is on.
        if (configService.operationConfig(taskCardDTO.getTenantId(), 0, "taskCardWhiteList")
                // 默认开关
                || configService.operationConfig("true", 0, "taskOnOff")) {
            try {
                log.info("接收ptm消息_处理消息_PTM待办消息_event发送_PtmTaskChangeEvent_发送MQTT消息_获取任务卡配置_入参:backlogId={},tmActivityId={}", taskCardDTO.getBacklogId(), taskCardDTO.getTmActivityId());
                // This reads the authored user from the current context, which is set to the
                // event's own user just before the query.
                AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
                dataFieldsMap = backlogBatchQueryBusinessDataService.addDataFieldsByBacklogId(taskCardDTO.getBacklogId(),
                        taskCardDTO.getTmActivityId(), AppAuthContextHolder.getContext().getAuthoredUser());
                log.info("接收ptm消息_处理消息_PTM待办消息_event发送_PtmTaskChangeEvent_发送MQTT消息_获取任务卡配置_出参:dataFieldsMap={}", JSON.toJSONString(dataFieldsMap));
                log.info("【processBacklogMessage-dataFieldsMap】：{}", dataFieldsMap);
                // The result is keyed by backlog id. If there is no entry, data is null and the
                // next line throws; the catch below logs it, and the card keeps no group, labels,
                // columns or order.
                Map data = (Map) dataFieldsMap.get(taskCardDTO.getBacklogId());
                taskCardDTO.setGroup((Map) data.get("group"));
                taskCardDTO.setLabels((List) data.get("label"));
                taskCardDTO.setColumns((List) data.get("columns"));
                taskCardDTO.setOrder((Map) data.get("order"));
            } catch (Exception e) {
                log.error("get business data failure: {}, :{}", e.getMessage(), taskCardDTO.getBacklogId());
            }
        }

        // A null permission response leaves appCode, appName and hasAppPermission as they came in
        // the event.
        if (null != resp) {
            taskCardDTO.setAppCode(resp.getAppCode());
            taskCardDTO.setAppName(resp.getAppName());
            taskCardDTO.setHasAppPermission(resp.getHasAppPermission());
        }

        // Sets the context user again, so it is the event's user even when the business data
        // branch above was skipped.
        AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);

        // 2. 换成oc的  tenantid targetTenantId替换tenantID
        String tenantId = StringUtils.isNotEmpty(taskCardDTO.getTargetTenantId()) ? taskCardDTO.getTargetTenantId() : taskCardDTO.getTenantId();
        log.info(" processed taskCard Data: {}", taskCardDTO);
        // - add task card fields , white list and not white List
        boolean flag = false;
        // Note that this switch is checked with the authored user's tenant here, while the
        // business data branch above used the card's tenant.
        if (configService.operationConfig(authoredUser.getTenantId(), 0, "taskCardWhiteList")) {
            flag = true;
            try {
                log.info("接收ptm消息_处理消息_PTM待办消息_event发送_PtmTaskChangeEvent_发送MQTT消息_补充任务卡配置_入参:taskCardDTO={}", JSON.toJSONString(taskCardDTO));
                backlogBatchQueryBusinessDataService.addDataFields(Collections.singletonList(taskCardDTO), authoredUser);
                log.info("接收ptm消息_处理消息_PTM待办消息_event发送_PtmTaskChangeEvent_发送MQTT消息_补充任务卡配置_出参:taskCardDTO={}", JSON.toJSONString(taskCardDTO));
            } catch (Exception ex) {
                log.error("add data fields failure: {}, :{}", ex.getMessage(), taskCardDTO.getBacklogId());
            }
        }
        // Runs only when the whitelist switch is off for the user's tenant and taskOnOff is on. As
        // long as operationConfig returns the same value for both checks, at most one of the two
        // addDataFields blocks runs.
        if (!configService.operationConfig(authoredUser.getTenantId(), 0, "taskCardWhiteList")
                && configService.operationConfig("true", 0, "taskOnOff")) {
            flag = true;
            try {
                log.info("接收ptm消息_处理消息_PTM待办消息_event发送_PtmTaskChangeEvent_发送MQTT消息_补充任务卡配置_入参:taskCardDTO={}", JSON.toJSONString(taskCardDTO));
                backlogBatchQueryBusinessDataService.addDataFields(Collections.singletonList(taskCardDTO), authoredUser);
                log.info("接收ptm消息_处理消息_PTM待办消息_event发送_PtmTaskChangeEvent_发送MQTT消息_补充任务卡配置_出参:taskCardDTO={}", JSON.toJSONString(taskCardDTO));
            } catch (Exception ex) {
                log.error("add data fields failure: {}, :{}", ex.getMessage(), taskCardDTO.getBacklogId());
            }
        }
        // v2补充任务卡配置
        if (!flag && configService.operationConfig("true", 0, "taskOnOffV2")) {
            try {
                log.info("接收ptm消息_处理消息_PTM待办消息_event发送_PtmTaskChangeEvent_发送MQTT消息_补充任务卡配置V2_入参:taskCardDTO={},pageCode={}", JSON.toJSONString(taskCardDTO), "task-card");
                backlogBatchQueryBusinessDataService.addDataFieldsV2(Collections.singletonList(taskCardDTO), authoredUser, "task-card");
                log.info("接收ptm消息_处理消息_PTM待办消息_event发送_PtmTaskChangeEvent_发送MQTT消息_补充任务卡配置V2_出参:taskCardDTO={}", JSON.toJSONString(taskCardDTO));
            } catch (Exception ex) {
                log.error("add data fieldsV2 failure: {}, :{}", ex.getMessage(), taskCardDTO.getBacklogId());
            }
        }
        // - set Message
        try {
            log.info("接收ptm消息_处理消息_PTM待办消息_event发送_PtmTaskChangeEvent_发送MQTT消息_设置BusinessMessage_入参:taskCardDTO={},pageCode={}", JSON.toJSONString(taskCardDTO), "task-card");
            // The business message is set on every path, regardless of which data field branch
            // ran; failures are logged only.
            backlogBatchQueryBusinessDataService.setBusinessMessage(taskCardDTO, authoredUser, PageCode.TASK_CARD.getValue());
            log.info("接收ptm消息_处理消息_PTM待办消息_event发送_PtmTaskChangeEvent_发送MQTT消息_设置BusinessMessage_出参:taskCardDTO={}", JSON.toJSONString(taskCardDTO));
        } catch (Exception ex) {
            log.error("set business message failure: {}, :{}", ex.getMessage(), taskCardDTO.getBacklogId());
        }

        List<Long> taskCards = new ArrayList<>();
        taskCards.add(taskCardDTO.getBacklogId());
        // add processInstanceID 、 transferName等信息
        List<PtmTaskCardITraceDTO> traceList = ptmService.queryTaskCardTrace(taskCards, authoredUser.getUserId());

        if (CollectionUtils.isNotEmpty(traceList)) {
            PtmTaskCardITraceDTO traceDTO = traceList.get(0);

            setSourceInfo(taskCardDTO, traceDTO);
        }

        MessageDO messageDO = new MessageDO();
        // The content is built for the target user. The language lookup uses the target's id, with
        // the resolved tenant and the event user's token.
        messageDO.setJsonContent(this.parseMessageJsonContent(taskCardDTO, targetUserId, tenantId, authoredUser.getToken()));
        messageDO.setCategory(operation.getMqttCategory());
        messageDO.setSendDate(LocalDateTime.now());
        // Each send gets a new random gid, but the proxy send below reuses this same MessageDO and
        // therefore the same gid.
        messageDO.setGid(UUID.randomUUID().toString());
        messageDO.setTenantId(tenantId);
        messageDO.setUserId(targetUserId);
        messageDO.setType("Task");
        messageDO.setSubType(taskCardDTO.getTmActivityId());

        List<String> users = new ArrayList<>();
        users.add(targetUserId);
        log.info(" messageDo data: {}", messageDO);
        log.info("接收ptm消息_处理消息_PTM待办消息_event发送_PtmTaskChangeEvent_发送MQTT消息_发送消息给用户_入参:token={}, tenantId={}, userIdList={}, message={}", authoredUser.getToken(), tenantId, users, messageDO);
        // The message is sent to a list with only the target user, authenticated with the event
        // user's token.
        aimService.sendMessageToClient(authoredUser.getToken(), tenantId, users, messageDO);
        log.info("接收ptm消息_处理消息_PTM待办消息_event发送_PtmTaskChangeEvent_发送MQTT消息_发送消息给用户_结束");
        log.info("【PtmTaskChangedSubscriber-sendmqtt-1】token：{}，tenantId：{}，users：{}，message：{}", authoredUser.getToken(), tenantId, users, JsonUtils.objectToString(messageDO));

        // The proxy is looked up for the card's owner, not for targetUserId; the two are the same
        // when this is called from sendAppMsg. A response without a user id means no second send.
        ProxyUserResp proxyUserResp = eocService.getProxyUser(taskCardDTO.getOwnerUserId(), authoredUser.getToken());
        // 有代理人 再发送一次
        if (proxyUserResp != null && proxyUserResp.getUserId() != null) {
            // Permission is checked again for the proxy, so the proxy message carries the proxy's
            // own app code, name and permission flag.
            VerifyAppPermissionResp proxyResp = getAppPermission(taskCardDTO.getBacklogId(), proxyUserResp.getUserId());

            if (null != proxyResp) {
                taskCardDTO.setAppCode(proxyResp.getAppCode());
                taskCardDTO.setAppName(proxyResp.getAppName());
                taskCardDTO.setHasAppPermission(proxyResp.getHasAppPermission());
            }

            //代理人不是代办人
            taskCardDTO.setIsOwner(false);

            // The same list and MessageDO are reused. Only the recipient and the JSON content
            // change; category, gid, tenant, sendDate and userId stay as set for the first send.
            users.clear();
            users.add(proxyUserResp.getUserId());
            // Content is serialized again for the proxy, so localization follows the proxy user's
            // language.
            messageDO.setJsonContent(this.parseMessageJsonContent(taskCardDTO, proxyUserResp.getUserId(), tenantId, authoredUser.getToken()));

            LogDto logDto = new LogDto("请求aim发送新消息给代理用户", tenantId);
            log.info(logDto.toString());
            log.info("接收ptm消息_处理消息_PTM待办消息_event发送_PtmTaskChangeEvent_发送MQTT消息_发送消息给代理人_入参:token={}, tenantId={}, userIdList={}, message={}", authoredUser.getToken(), tenantId, users, messageDO);
            aimService.sendMessageToClient(authoredUser.getToken(), tenantId, users, messageDO);
            log.info("接收ptm消息_处理消息_PTM待办消息_event发送_PtmTaskChangeEvent_发送MQTT消息_发送消息给代理人_结束");
            log.info("【PtmTaskChangedSubscriber-sendmqtt-2】token：{}，tenantId：{}，users：{}，message：{}", authoredUser.getToken(), tenantId, users, messageDO);
        }
    }

    /**
     * Copies the previous performer and, when present, the trace create time onto the card. It
     * then sets one source flag chosen by the trace type.
     */
    private void setSourceInfo(TaskCardDTO taskCardDTO, PtmTaskCardITraceDTO traceDTO) {

        taskCardDTO.setOldPerformerId(traceDTO.getOldPerformerId());
        taskCardDTO.setOldPerformerName(traceDTO.getOldPerformerName());

        if (null != traceDTO.getCreateTime()) {
            taskCardDTO.setCreateTime(traceDTO.getCreateTime());
        }

        // 1是转办 2,3是重办 4是加签 9撤回 10移交
        Integer type = traceDTO.getType();
        // A null type is treated as 0, which matches no case and sets no flag. For example, type 3
        // falls through with case 2 and sets reexecute to true.
        switch (type == null ? 0 : type) {
            // 加签
            case 4:
                taskCardDTO.setAddTask(true);
                break;
            case 1:
                // 是转办  ---- [转办 1]
                taskCardDTO.setReassign(true);
                break;
            case 2:
            case 3:
                // 重办  ---- [重办 2,3]
                taskCardDTO.setReexecute(true);
                break;
            case 9:
                // 撤回  ----- [撤回,9]
                taskCardDTO.setRecall(true);
                break;
            case 10:
                // 移交
                taskCardDTO.setApprovalStateCode("handover");
                break;
            default:
                break;
        }
    }

    /**
     *
     * @param backlogId 业务id
     * @param userId     用户id
     * @return
     */
    private VerifyAppPermissionResp getAppPermission(Long backlogId, String userId) {
        // Builds a TASK-type permission check for this backlog id and user. The service's response
        // is returned unchanged, and callers treat null as no permission data.
        VerifyAppPermissionReq req = new VerifyAppPermissionReq();
        req.setType(VerifyAppPermissionEnum.TASK.getValue());
        req.setBusinessId(backlogId);
        req.setUserId(userId);
        return appPermissionService.verifyAppPermission(req);
    }
}
