/*
 * Base for event models that turn a JSON event message into an AthenaMessageEvent. parse replaces
 * a missing body or extension map with an empty one, so buildEvent can read them without null
 * checks. buildEvent resolves the tenant's API user, copies the question text, language, assistant
 * code and application code from the maps, and attaches a query schema request built from the
 * event. consumeMessage drives the subclass's distributeMessages and then acknowledges or rejects
 * the delivery.
 */
package com.drarenor.athena.adt.agileReport.event.service.impl;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.adt.agileReport.event.domain.EventSubscribeDTO;
import com.drarenor.athena.adt.agileReport.event.service.EventInterface;
import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaReqDTO;
import com.drarenor.athena.adt.domain.report.impl.AgileReportDataServiceImpl;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.iam.sdk.manager.IamManager;
import com.rabbitmq.client.Channel;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 战情事件消息 {tenantId, userId, msgBody, msgExt}: 以租户集成账号的身份、消息中用户的名义提问
 */
@Slf4j
public abstract class AbsReportEventService implements EventInterface {

    @Autowired
    private AgileReportDataServiceImpl agileReportDataService;

    /**
     * The ack comes only after distributeMessages returns. Any exception is logged and the single
     * delivery is nacked without requeue, so the broker does not put it back on the queue.
     */
    @Override
    public void consumeMessage(String msg, Channel channel, long deliveryTag) throws IOException {
        try {
            distributeMessages(msg, new HashMap<>());
            channel.basicAck(deliveryTag, false);
        } catch (Exception e) {
            log.error("consume {} event failed: {}", modelType(), e.getMessage(), e);
            channel.basicNack(deliveryTag, false, false);
        }
    }

    /**
     * A message lacking msgBody or msgExt gets empty maps; buildEvent relies on this when it calls
     * msgExt.get without a null check.
     */
    protected EventSubscribeDTO parse(String msg) {
        EventSubscribeDTO dto = JSON.parseObject(msg, EventSubscribeDTO.class);
        if (dto.getMsgBody() == null) {
            dto.setMsgBody(new HashMap<>());
        }
        if (dto.getMsgExt() == null) {
            dto.setMsgExt(new HashMap<>());
        }
        return dto;
    }

    protected AthenaMessageEvent buildEvent(EventSubscribeDTO dto) {
        // The user comes from the tenant's API virtual token. A userId in the message then
        // replaces that user's id, so the question is asked in that user's name.
        AuthoredUser user = IamManager.queryApiVirtualToken(dto.getTenantId());
        if (dto.getUserId() != null) {
            user.setUserId(dto.getUserId());
        }
        Map<String, Object> msgExt = dto.getMsgExt();
        AthenaMessageEvent event = new AthenaMessageEvent();
        event.setUser(user);
        event.setMsgBody(dto.getMsgBody());
        event.setMsgExt(msgExt);
        event.setQuestion(MapUtils.getString(dto.getMsgBody(), "text"));
        event.setLang(MapUtils.getString(msgExt, "language"));
        event.setAsaCode(MapUtils.getString(msgExt, "asaCode"));
        event.setAppCode(MapUtils.getString(msgExt, "applicationCode"));
        // getMessageType receives the event with every field set above it, including the subscribe
        // flag.
        event.setSubscribe(true);
        event.setMessageType(agileReportDataService.getMessageType(event, user));
        // Each built event gets a fresh Snowflake id as its serial number.
        event.setGenerateSerialNo(SnowflakeIdWorker.getInstance().newId());
        event.setAskTime(LocalDateTime.now());
        // Both product versions are fixed to V1 for event-driven questions.
        event.setProductVersion("V1");
        event.setSseProductVersion("V1");
        // If present, datasetIdList is taken as the list parsed from JSON; if absent, it becomes
        // an empty list.
        Object datasetIdList = msgExt.get("datasetIdList");
        event.setDatasetIdList(datasetIdList != null ? (List<String>) datasetIdList : new ArrayList<>());
        // The schema request is built only after the event fields are set. Dataset ids, app code
        // and product version are then copied onto it explicitly.
        QuerySchemaReqDTO querySchemaReqDTO = QuerySchemaReqDTO.builderSchemaReq(event);
        querySchemaReqDTO.setDatasetIdList(event.getDatasetIdList());
        querySchemaReqDTO.setAppCode(event.getAppCode());
        querySchemaReqDTO.setProductVersion(event.getProductVersion());
        event.setQuerySchemaReqDTO(querySchemaReqDTO);
        return event;
    }
}
