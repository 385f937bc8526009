/*
 * Connects MQTT subscriber clients once the Spring context has refreshed, provided the MQTT switch
 * in ConfigConstant is on. Server configurations are read from MqttServerConfigService and grouped
 * by business source, and each configuration gets its own asynchronous client with a random client
 * id and a MqttConsumerCallback built from the monitor facade, CDC rule service, message executor
 * and server config service. After connecting, the client subscribes to one topic per MQTT CDC
 * monitor rule of its business source, then the client and its configuration are registered in
 * MqttClientSingle under that source. An AtomicBoolean keeps repeated refresh events from
 * connecting a second set of clients.
 */
package com.drarenor.athena.cdme.core.config;

import com.drarenor.app.iot.mqtt.ClientType;
import com.drarenor.app.iot.mqtt.DWMqttClientV2Factory;
import com.drarenor.app.iot.mqtt.config.DWMqttConfig;
import com.drarenor.athena.cdme.core.constant.ConfigConstant;
import com.drarenor.athena.cdme.core.handler.MqttClientSingle;
import com.drarenor.athena.cdme.core.util.MqttUtil;
import com.drarenor.athena.cdme.mq.consumer.mqtt.MqttConsumerCallback;
import com.drarenor.athena.cdme.repository.model.MonitorRuleCdcModel;
import com.drarenor.athena.cdme.repository.model.MqttServerConfigModel;
import com.drarenor.athena.cdme.service.facade.detection.IMonitorFacadeService;
import com.drarenor.athena.cdme.service.srp.db.IMonitorRuleCdcService;
import com.drarenor.athena.cdme.service.srp.db.impl.MqttServerConfigService;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.paho.client.mqttv3.IMqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

@Component
public class CdmeMqttClientListener implements ApplicationListener<ContextRefreshedEvent> {

    private final static Logger LOGGER = LoggerFactory.getLogger(CdmeMqttClientListener.class);

    private final AtomicBoolean isInit = new AtomicBoolean(false);

    @Autowired
    private MqttServerConfigService mqttServerConfigService;

    @Autowired
    private IMonitorRuleCdcService monitorRuleCdcService;

    @Autowired
    private IMonitorFacadeService monitorFacadeService;

    @Autowired
    @Qualifier(value = "cdmeMsgExecutor")
    private ThreadPoolTaskExecutor cdmeMsgExecutor;

    @Override
    public void onApplicationEvent(ContextRefreshedEvent contextRefreshedEvent) {

        //MQTT开关关闭时不启动
        if(!ConfigConstant.MQTT_OPEN) {
            LOGGER.info("MQTT开关关闭，不启动==================================");
            return;
        }

        try {
            // The flag is set before connecting; it is cleared again only when the server list
            // cannot be read, so connected clients are not duplicated on a later refresh.
            if (isInit.compareAndSet(false, true)) {
                List<MqttServerConfigModel> mqttServerEntityList = mqttServerConfigService.getServerList();
                // A null or empty server list leaves the flag set, so later refreshes do not query
                // the list again.
                if (CollectionUtils.isNotEmpty(mqttServerEntityList)) {
                    // Collectors.groupingBy throws NullPointerException for a null business
                    // source; that reaches the outer catch, which clears the flag and connects
                    // nothing from this list.
                    Map<String, List<MqttServerConfigModel>> collect = mqttServerEntityList.stream()
                            .collect(Collectors.groupingBy(res -> res.getBusinessSources()));

                    collect.forEach((k, v) -> {
                        try {
                            // A config that fails inside initMqttClient also skips the rest of its
                            // own group, because the loop there does not catch; other groups still
                            // run.
                            initMqttClient(v);
                        } catch (Exception e) {
                            // A failed group is logged and skipped so the remaining groups are
                            // still initialised.
                            LOGGER.error("MQTT 启动失败，来源：{}，失败原因：{}==================================", k, e);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Clearing the flag lets the next ContextRefreshedEvent attempt the whole start-up
            // again.
            isInit.set(false);
            LOGGER.error("MQTT 启动失败，失败原因：{}==================================", e);
        }

    }

    /**
     * 初始化MQTT客户端并且订阅监控规则中配置的数据表
     * @param mqttServerEntityList
     */
    private void initMqttClient(List<MqttServerConfigModel> mqttServerEntityList) throws Exception {

        for (MqttServerConfigModel mqttServerConfigModel : mqttServerEntityList) {
            DWMqttConfig dwMqttConfig = DWMqttConfig.getDefaultMqttConfig().clone();

            dwMqttConfig.setServerURI(mqttServerConfigModel.getServerHost());
            // clientId: 前缀_随机id
            dwMqttConfig.setClientId("MQME_SUB_" + UUID.randomUUID().toString().replaceAll("-", ""));
            MqttConnectOptions connectionOptions = dwMqttConfig.getConnectOptions();
            // Username and password are applied only when non-blank; otherwise the options keep
            // what the cloned default configuration carries.
            if (StringUtils.isNotBlank(mqttServerConfigModel.getUsername())) {
                connectionOptions.setUserName(mqttServerConfigModel.getUsername());
            }
            if (StringUtils.isNotBlank(mqttServerConfigModel.getPwd())) {
                connectionOptions.setPassword(mqttServerConfigModel.getPwd().toCharArray());
            }
            dwMqttConfig.setConnectOptions(connectionOptions);

            DWMqttClientV2Factory clientFactory = new DWMqttClientV2Factory(dwMqttConfig);
            // The client is created and connected here, before any subscription is attempted.
            IMqttAsyncClient mqttClient = (IMqttAsyncClient) clientFactory.createAndConnectClient(dwMqttConfig.getClientId(), ClientType.ASYNC,
                    new MqttConsumerCallback(monitorFacadeService, monitorRuleCdcService,cdmeMsgExecutor, mqttServerConfigService));
            LOGGER.info("客户端：{}MQTT 启动成功,ops:{}", dwMqttConfig.getClientId(),mqttServerConfigModel.getOps());

            LOGGER.info("MQTT 开始订阅主题来源为：{} ，客户端端为：{},下的topic", mqttServerConfigModel.getBusinessSources(),
                    mqttServerConfigModel.getClientId());
            // The config's ops value is passed as the QoS for every topic of this client.
            subscribeTopics(dwMqttConfig, mqttClient,mqttServerConfigModel,mqttServerConfigModel.getOps());
            // Registration follows subscribing and still happens when some or all subscriptions
            // failed, since subscribeTopics catches MqttException per topic instead of rethrowing.
            MqttClientSingle.getInstance().push(mqttServerConfigModel.getBusinessSources(), mqttClient);
            MqttClientSingle.getInstance().pushConfig(mqttServerConfigModel.getBusinessSources(), mqttServerConfigModel);
        }
    }

    /**
     * 订阅MQTT主题
     * @param mqttConfig
     * @param mqttClient
     * @param mqttServerConfigModel
     * @param ops qos
     */
    private void subscribeTopics(DWMqttConfig mqttConfig, IMqttAsyncClient mqttClient, MqttServerConfigModel mqttServerConfigModel
    ,int ops) {
        // 获取监控规则中配置的数据表，即topic
        List<MonitorRuleCdcModel> ruleList = monitorRuleCdcService.getByCategory("MQTT", mqttServerConfigModel.getBusinessSources());
        // With no MQTT rules for this business source the client stays connected and is still
        // registered, but subscribes to nothing.
        if (CollectionUtils.isEmpty(ruleList)) {
            return;
        }

        StringBuffer errorMsg = new StringBuffer();
        if (CollectionUtils.isNotEmpty(ruleList)) {
            ruleList.forEach(rule -> {
                try {
                    // Each rule maps to one topic built by MqttUtil from tenant sid, table name,
                    // business source and zone; waitForCompletion blocks up to the configured
                    // wait, and a failure is caught per rule so later rules are still subscribed.
                    mqttClient
                            .subscribe(MqttUtil.getTopicByDbname(rule.getTenantSid(), rule.getTableName(),
                                    mqttServerConfigModel.getBusinessSources(), mqttServerConfigModel.getZone()),
                                    ops)
                            .waitForCompletion(mqttConfig.getWaitForCompletion());
                    LOGGER.info("订阅topic, tenantId={}， topic={} 成功", rule.getTenantId(), rule.getTableName());
                } catch (MqttException e) {
                    LOGGER.warn("订阅topic失败, tenantId={}， topic={}，错误：{}", rule.getTenantId(), rule.getTableName(), e);
                    // Failed rules accumulate as tenantId,tableName; pairs, such as
                    // t1,orders;t2,items;, for one summary warning after the loop; a StringBuffer
                    // is used because the lambda can mutate but not reassign a captured local.
                    errorMsg.append(rule.getTenantId()).append(",").append(rule.getTableName()).append(";");
                }
            });
        }


        if (StringUtils.isNotBlank(errorMsg.toString())) {
            LOGGER.warn("订阅topic失败，失败的租户和topic：{}", errorMsg);
        }
    }

}
