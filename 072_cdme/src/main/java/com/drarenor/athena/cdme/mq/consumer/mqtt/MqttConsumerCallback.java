/*
 * Turns MQTT messages into unified change messages and hands them to a thread pool for detection.
 * messageArrived checks the topic and payload, splits the topic into a zone and a business topic,
 * and reads the tenant from the payload. converter matches the tenant's enabled create-type
 * detection rules against the configured servers for that zone. It then maps the payload through
 * each rule's data mapping into change records shaped with op, after, source and ts_ms. Each
 * resulting record runs as its own MqttMsgThread on the shared executor, so this callback returns
 * without waiting for detection to finish.
 */
package com.drarenor.athena.cdme.mq.consumer.mqtt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.iot.mqtt.callback.DWMqttCallback;
import com.drarenor.athena.cdme.core.thread.MqttMsgThread;
import com.drarenor.athena.cdme.core.util.ActionParamsUtil;
import com.drarenor.athena.cdme.core.util.MonitorHelper;
import com.drarenor.athena.cdme.core.util.StringUtil;
import com.drarenor.athena.cdme.repository.model.MonitorRuleCdcModel;
import com.drarenor.athena.cdme.repository.model.MqttServerConfigModel;
import com.drarenor.athena.cdme.service.facade.detection.IMonitorFacadeService;
import com.drarenor.athena.cdme.service.srp.db.IMonitorRuleCdcService;
import com.drarenor.athena.cdme.service.srp.db.IMqttServerConfigService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

public class MqttConsumerCallback extends DWMqttCallback {

    private static final Logger LOGGER = LoggerFactory.getLogger(MqttConsumerCallback.class);

    private final IMonitorFacadeService monitorFacadeService;
    private final IMonitorRuleCdcService monitorRuleCdcService;
    /**
     * Pool that runs one MqttMsgThread per unified message; messageArrived only submits work to it
     * and never waits on the results.
     */
    private final ThreadPoolTaskExecutor cdmeMsgExecutor;
    private final IMqttServerConfigService mqttServerConfigService;

    public MqttConsumerCallback(IMonitorFacadeService monitorFacadeService,
        IMonitorRuleCdcService monitorRuleCdcService,
        ThreadPoolTaskExecutor cdmeMsgExecutor,
        IMqttServerConfigService mqttServerConfigService) {
        this.monitorFacadeService = monitorFacadeService;
        this.monitorRuleCdcService = monitorRuleCdcService;
        this.cdmeMsgExecutor = cdmeMsgExecutor;
        this.mqttServerConfigService = mqttServerConfigService;
    }

    /**
     * 收到MQTT消息后，按侦测规则转化为统一格式消息，并交由线程池处理。
     *
     * @param topic the name of the topic on the message was published to
     * @param message the actual message.
     */
    @Override
    public void messageArrived(String topic, MqttMessage message) {
        // The payload is decoded with the platform default charset, both here and again when
        // parsed below.
        LOGGER.info("接收消息主题 : {}, 接收消息内容 : {}", topic, new String(message.getPayload()));
        if (StringUtil.isEmpty(topic)) {
            LOGGER.warn("主题为空，消息不处理");
            return;
        }
        //第一段为区域，从第六段起为业务主题
        String[] topicArray = topic.split("/");
        // Segments 0 to 4 are required because the business topic starts at index 5; for example
        // "a/b/c/d/e" has only five segments and is dropped.
        if (topicArray.length < 6) {
            LOGGER.warn("主题格式不符合规范，消息不处理，topic={}", topic);
            return;
        }
        // Rebuilds the business topic from segment 5 onward, so "z1/x/x/x/x/orders/created" gives
        // zone "z1" and topic "orders/created".
        StringBuffer topicName = new StringBuffer();
        topicName.append(topicArray[5]);
        for (int i = 6; i < topicArray.length; i++) {
            topicName.append("/").append(topicArray[i]);
        }

        JSONObject msgJsonObjec = JSON.parseObject(new String(message.getPayload()));

        String tenantId = msgJsonObjec.getString("TenantID");

        LOGGER.info("接收消息的业务主题：{}，租户：{}", topicName, tenantId);

        if (StringUtils.isBlank(tenantId)) {
            LOGGER.warn("消息报文中缺少租户信息，tenantId={}", tenantId);
            return;
        }

        // Segment 0 is the zone that converter compares against each server config's zone.
        List<JSONObject> uniJsonObjectList = converter(topicArray[0], tenantId, topicName.toString(), msgJsonObjec);

        if (CollectionUtils.isEmpty(uniJsonObjectList)) {
            LOGGER.info("消息没有匹配的侦测规则，不做后续处理");
            return;
        }

        LOGGER.info("转化后的消息条数：{}", uniJsonObjectList.size());

        // Each unified message is submitted separately, so one tenant message can start several
        // detections that run in parallel and in no fixed order.
        uniJsonObjectList.forEach(uniJsonObject -> {
            cdmeMsgExecutor.execute(new MqttMsgThread(monitorFacadeService, uniJsonObject, tenantId, topicName.toString()));
        });
    }

    /**
     * Returns an empty list when no rule or server matches; callers treat that as no further
     * processing.
     */
    private List<JSONObject> converter(String topicArea, String tenantId, String topicName, JSONObject msgJsonObjec) {
        List<JSONObject> uniJsonObjectList = Lists.newArrayList();
        // First pass: finds create-type ("c") rules for this tenant and topic only to learn which
        // database names they use.
        List<MonitorRuleCdcModel> byTenantIdAndTableAndChangeType = monitorRuleCdcService
            .getByTenantIdAndTableAndChangeType(tenantId, topicName,
                MonitorHelper.getChangeType("c"));
        if (CollectionUtils.isNotEmpty(byTenantIdAndTableAndChangeType)) {
            List<String> collect = byTenantIdAndTableAndChangeType.stream().map(res -> res.getDbName())
                .collect(Collectors.toList());
            List<MqttServerConfigModel> dbNameList = mqttServerConfigService.getServerList();
            if(CollectionUtils.isEmpty(dbNameList)){
                return uniJsonObjectList;
            }
            // Keeps only servers whose business source is one of those database names and whose
            // zone equals the topic's first segment.
            List<MqttServerConfigModel> collect1 = dbNameList.stream()
                .filter(res -> collect.contains(res.getBusinessSources()) && StringUtils.equals(res.getZone(), topicArea))
                .collect(Collectors.toList());
            collect1.forEach(mqttServerConfigModel -> {
                List<MonitorRuleCdcModel> monitorRuleCdcModelList = new ArrayList<>();
                // Second pass per matching server: the list handed to the service is read
                // afterwards as the rules for this tenant, source, topic and change type.
                monitorRuleCdcService
                    .queryCdcRuleByTenantIdAndTableAndOp(monitorRuleCdcModelList, tenantId, mqttServerConfigModel.getBusinessSources(), topicName,
                        MonitorHelper.getChangeType("c"));
                if (CollectionUtils.isNotEmpty(monitorRuleCdcModelList)) {
                    monitorRuleCdcModelList.forEach(cdcRule -> {
                        //校验侦测规则valid字段，DISABLED不发起侦测
                        if ("DISABLED".equals(cdcRule.getValid())) {
                            LOGGER.info("侦测:{} 侦测规则禁用，无法发起侦测，tenantId={}，topicName={}", cdcRule.getRuleId(),
                                tenantId, topicName);
                            return;
                        }
                        if (StringUtils.isEmpty(cdcRule.getActionParams())) {
                            LOGGER.error("侦测:{} 侦测规则没有配置数据映射，无法发起侦测，tenantId={}，topicName={}", cdcRule.getRuleId(), tenantId, topicName);
                            return;
                        }
                        // actionParams holds a JSON array mapping; each object the mapping yields
                        // from the payload becomes one unified message.
                        JSONArray actionParams = JSON.parseArray(cdcRule.getActionParams());
                        //按数据映射解析消息，每个结果生成一条统一格式消息
                        ActionParamsUtil.parse(actionParams, msgJsonObjec).forEach(res -> {
                            JSONObject uniJsonObject = new JSONObject();
                            uniJsonObject.put("op", "c");
                            ((JSONObject) res).put("tenant_id", tenantId);
                            ((JSONObject) res).put("ruleId", cdcRule.getRuleId());
                            uniJsonObject.put("after", res);
                            // source.db is the server's business source and source.table is the
                            // business topic, so downstream code sees the MQTT topic as a table.
                            JSONObject source = new JSONObject();
                            source.put("db", mqttServerConfigModel.getBusinessSources());
                            source.put("table", topicName);
                            uniJsonObject.put("source", source);
                            uniJsonObject.put("ts_ms", System.currentTimeMillis());
                            uniJsonObjectList.add(uniJsonObject);
                            LOGGER.info("侦测{}:统一格式消息：{}", cdcRule.getRuleId(), uniJsonObject.toJSONString());
                        });
                    });
                }
            });
        }
        return uniJsonObjectList;
    }

}
