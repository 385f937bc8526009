/*
 * Manages the MQTT clients that receive change-data messages for rules in the "MQTT" category.
 * initMqttClient builds and connects one async client per server config, subscribes it to the
 * topics derived from that business source's rules, and stores the client and its config in
 * MqttClientSingle under the business source. connect, disconnect, sub and unsub fetch that client
 * again by the request's source and act on it, after checkTenant has matched the tenant to the
 * caller's token. reset and initMqttClient only act when the "cdme.mqttOpen" property parses as
 * true.
 */
package com.drarenor.athena.cdme.provider;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.iot.mqtt.ClientType;
import com.drarenor.app.iot.mqtt.DWMqttClientV2Factory;
import com.drarenor.app.iot.mqtt.config.DWMqttConfig;
import com.drarenor.athena.cdme.core.enums.ErrorCodeEnum;
import com.drarenor.athena.cdme.core.exception.ArgumentValidException;
import com.drarenor.athena.cdme.core.handler.MqttClientSingle;
import com.drarenor.athena.cdme.core.util.MqttUtil;
import com.drarenor.athena.cdme.core.util.StringUtil;
import com.drarenor.athena.cdme.mq.consumer.mqtt.MqttConsumerCallback;
import com.drarenor.athena.cdme.pojo.request.MqttRequest;
import com.drarenor.athena.cdme.repository.model.MonitorRuleCdcModel;
import com.drarenor.athena.cdme.repository.model.MqttServerConfigModel;
import com.drarenor.athena.cdme.service.client.IIamClient;
import com.drarenor.athena.cdme.service.facade.detection.IMonitorFacadeService;
import com.drarenor.athena.cdme.service.srp.db.IMonitorRuleCdcService;
import com.drarenor.athena.cdme.service.srp.db.impl.MqttServerConfigService;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.UUID;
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
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

/**
 * mqtt服务实现
 *
 */
@Service(value = "cdmeMqttOpsService")
public class MqttOpsService implements IMqttOpsService {

    private static final Logger LOGGER = LoggerFactory.getLogger(MqttOpsService.class);

    /**
     * Constructor-injected and used only by checkTenant to match the request tenant against the
     * caller's token.
     */
    private final IIamClient iamClient;
    @Autowired
    private IMonitorRuleCdcService monitorRuleCdcService;
    @Autowired
    private MqttServerConfigService mqttServerConfigService;
    @Autowired
    private IMonitorFacadeService monitorFacadeService;
    /**
     * Handed to every MqttConsumerCallback that initMqttClient creates, so all clients share this
     * pool for message handling.
     */
    @Autowired
    @Qualifier("cdmeMsgExecutor")
    private ThreadPoolTaskExecutor cdmeMsgExecutor;

    public MqttOpsService(IIamClient iamClient) {
        this.iamClient = iamClient;
    }

    /**
     * The guards run in a fixed order, and each returns a message string instead of throwing. Only
     * checkTenant throws. A client that is already connected is left alone.
     */
    @Override
    public String connect(MqttRequest request) {
        checkTenant(request.getTenantId());
        if(StringUtils.isBlank(request.getSource())){
            return "MQTT来源不可为空";
        }
        IMqttAsyncClient mqttAsyncClient = getiMqttAsyncClient(request);
        if (null == mqttAsyncClient) {
            return "MQTT客户端不存在";
        }

        if (mqttAsyncClient.isConnected()) {
            return "MQTT客户端已连接，请勿重复连接";
        }
        try {
            // The Paho async connect returns before the connection is up.
            mqttAsyncClient.connect();
        } catch (MqttException e) {
            return "MQTT连接失败：" + e.toString();
        }

        // The one-second pause gives the asynchronous connect time to finish before subscribing.
        // An interrupt is only logged, and the method goes on to subscribe anyway.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            LOGGER.info(e.getMessage());
        }
        // Re-subscribes every MQTT-category rule, not only the rules for this source. QoS and zone
        // come from the config stored for the request's source.
        List<MonitorRuleCdcModel>  ruleList = monitorRuleCdcService.getListByCategory("MQTT");
        MqttServerConfigModel mqttServerConfigModel = MqttClientSingle.getInstance().pullConfig(request.getSource());
        if(CollectionUtils.isNotEmpty(ruleList)){
            // Collectors.groupingBy throws on a null key, so a rule with a null dbName aborts the
            // whole resubscribe.
            Map<String,List<MonitorRuleCdcModel>>  map= ruleList.stream().collect(Collectors.groupingBy(t->t.getDbName()));
            map.forEach((dbname,rules)->{
                if(CollectionUtils.isNotEmpty(rules)){
                    rules.forEach(rule -> {
                        // Each subscribe waits up to 1000 ms. A failure or timeout is logged for
                        // that rule alone, and the loop carries on. The result is still "MQTT连接成功"
                        // even if some subscriptions failed.
                        try {
                            mqttAsyncClient.subscribe(MqttUtil.getTopicByDbname(rule.getTenantSid(),rule.getTableName(),
                                    dbname, mqttServerConfigModel.getZone()), mqttServerConfigModel.getOps()).waitForCompletion(1000);
                        } catch (Exception e) {
                            LOGGER.warn("订阅topic失败, tenantId={}， topic={}，错误：{}", rule.getTenantId(), rule.getTableName(), e);
                        }
                    });
                }
            });
        }
        return "MQTT连接成功";
    }

    /**
     * 获取mqtt连接客户端
     *
     */
    private static IMqttAsyncClient getiMqttAsyncClient(MqttRequest request) {
        // Callers treat null as "no client registered for this source". initMqttClient registers
        // clients under the config's business source.
        IMqttAsyncClient mqttAsyncClient = MqttClientSingle.getInstance().pull(request.getSource());
        return mqttAsyncClient;
    }

    /**
     * Has the same guard order as connect. Disconnecting a client that is already disconnected
     * returns a message rather than an error.
     */
    @Override
    public String disconnect(MqttRequest request) {
        checkTenant(request.getTenantId());
        if(StringUtils.isBlank(request.getSource())){
            return "MQTT来源不可为空";
        }
        IMqttAsyncClient mqttAsyncClient = getiMqttAsyncClient(request);

        if (null == mqttAsyncClient) {
            return "MQTT客户端不存在";
        }

        if (!mqttAsyncClient.isConnected()) {
            return "MQTT客户端已断开，请勿重复断开";
        }

        try {
            // The asynchronous disconnect token is not awaited, so the success message means the
            // request was issued.
            mqttAsyncClient.disconnect();
            return "MQTT断开成功";
        } catch (MqttException e) {
            return "MQTT断开失败：" + e;
        }
    }

    /**
     * The topic is checked before the source. The lookup runs before the blank-source check, but a
     * blank source still gets the source message because that check comes before the null test.
     */
    @Override
    public String sub(MqttRequest request) {
        checkTenant(request.getTenantId());

        if (StringUtil.isEmpty(request.getTopic())) {
            return "主题不能为空";
        }

        IMqttAsyncClient mqttAsyncClient = getiMqttAsyncClient(request);
        if(StringUtils.isBlank(request.getSource())){
            return "MQTT来源不可为空";
        }
        if (null == mqttAsyncClient) {
            return "MQTT客户端不存在";
        }

        if (!mqttAsyncClient.isConnected()) {
            return "MQTT客户端已断开，请先连接MQTT客户端";
        }
        MqttServerConfigModel mqttServerConfigModel = MqttClientSingle.getInstance().pullConfig(request.getSource());

        try {
            // QoS is the ops value of the config stored for this source. If the subscribe is not
            // acknowledged within 1000 ms, waitForCompletion throws MqttException, which is
            // reported as a failure.
            mqttAsyncClient.subscribe(request.getTopic(),mqttServerConfigModel.getOps()).waitForCompletion(1000);
            return "订阅成功";
        } catch (MqttException e) {
            return "MQTT订阅失败：" + e.toString();
        }
    }

    @Override
    public String unsub(MqttRequest request) {
        checkTenant(request.getTenantId());
        if (StringUtil.isEmpty(request.getTopic())) {
            return "主题不能为空";
        }
        IMqttAsyncClient mqttAsyncClient = getiMqttAsyncClient(request);
        if(StringUtils.isBlank(request.getSource())){
            return "MQTT来源不可为空";
        }
        if (null == mqttAsyncClient) {
            return "MQTT客户端不存在";
        }

        if (!mqttAsyncClient.isConnected()) {
            return "MQTT客户端已断开，请先连接MQTT客户端";
        }

        try {
            // The unsubscribe token is not awaited.
            mqttAsyncClient.unsubscribe(request.getTopic());
            return "解除订阅成功";
        } catch (MqttException e) {
            return "MQTT解除订阅失败：" + e;
        }
    }

    /**
     * Boolean.parseBoolean returns false for a missing property or any value other than "true"
     * (case ignored), so an unset flag means nothing starts.
     */
    @Override
    public void reset(MqttRequest request) {
        if(!Boolean.parseBoolean(DWApplicationConfigUtils.getProperty("cdme.mqttOpen"))){
            LOGGER.info("MQTT开关关闭，不启动==================================");
            return;
        }
        try {
            List<MqttServerConfigModel> mqttServerEntityList = mqttServerConfigService.getServerList();
            if(CollectionUtils.isNotEmpty(mqttServerEntityList)){
                if(StringUtils.isNotBlank(request.getBusinessSources())){
                    // A non-blank businessSources in the request narrows the configs to that
                    // source. Otherwise every server config is started.
                    mqttServerEntityList=mqttServerEntityList.stream().filter(res->StringUtils.equals(res.getBusinessSources(),request.getBusinessSources())).collect(Collectors.toList());
                }
                if(CollectionUtils.isNotEmpty(mqttServerEntityList)){
                    // Configs are grouped by businessSources + "_" + clusterGroup. For example,
                    // source "A" with cluster groups "g1" and "g2" gives the groups "A_g1" and
                    // "A_g2", and a null group gives "A_null". Each group is initialized
                    // separately, so one failing group is logged and the others still start.
                    Map<String, List<MqttServerConfigModel>> collect =
                            mqttServerEntityList.stream().collect(Collectors.groupingBy(res -> res.getBusinessSources() + "_" + res.getClusterGroup()));
                    collect.forEach((groupKey, items) -> {
                        try {
                            initMqttClient(items);
                        } catch (Exception e) {
                            LOGGER.error("MQTT 启动失败，分组：{}，失败原因：{}==================================", groupKey, e);
                        }
                    });
                }
            }
        }catch (Exception e){
            LOGGER.error("MQTT 启动失败，失败原因：{}==================================",e);
        }
    }

    /**
     * Loads the single config for the business source and starts it through initMqttClient.
     * Exceptions reach the caller here instead of being logged as they are in reset.
     */
    @Override
    public void initMqttByBusinessSource(String businessSource) throws Exception {
        MqttServerConfigModel serverListByBusinessSources = mqttServerConfigService.getServerListByBusinessSources(businessSource);
        initMqttClient(Lists.newArrayList(serverListByBusinessSources));
    }

    /**
     * Re-checks the switch, so direct callers such as initMqttByBusinessSource also respect it.
     * There is no catch inside the loop, so an exception on one config stops the configs after it
     * in the list.
     */
    public void initMqttClient(List<MqttServerConfigModel> mqttServerEntityList) throws Exception {
        if(!Boolean.parseBoolean(DWApplicationConfigUtils.getProperty("cdme.mqttOpen"))){
            LOGGER.info("MQTT开关关闭，不启动==================================");
            return;
        }
        for(MqttServerConfigModel mqttServerConfigModel : mqttServerEntityList){
            // Each config is built on clone() of the default MQTT config rather than on the
            // default object itself.
            DWMqttConfig dwMqttConfig = DWMqttConfig.getDefaultMqttConfig().clone();

            dwMqttConfig.setServerURI(mqttServerConfigModel.getServerHost());
            // The client id is "MQME_SUB_" plus the 32 hex characters of a random UUID with the
            // dashes removed, so every start uses a fresh id.
            dwMqttConfig.setClientId("MQME_SUB_"+  UUID.randomUUID().toString().replaceAll("-", "")  );
            MqttConnectOptions connectionOptions =dwMqttConfig.getConnectOptions();

            // Username and password are set only when non-blank. Otherwise the default connect
            // options are left as they are.
            if(StringUtils.isNotBlank(mqttServerConfigModel.getUsername())){
                connectionOptions.setUserName(mqttServerConfigModel.getUsername());
            }
            if(StringUtils.isNotBlank(mqttServerConfigModel.getPwd())){
                connectionOptions.setPassword(mqttServerConfigModel.getPwd() .toCharArray());
            }
            dwMqttConfig.setConnectOptions(connectionOptions);

            // The factory returns a client that is already connected, with the consumer callback
            // attached. Subscribing before registration therefore runs on a live connection.
            DWMqttClientV2Factory clientFactory = new DWMqttClientV2Factory(dwMqttConfig);
            // 创建异步订阅者
            IMqttAsyncClient mqttClient = (IMqttAsyncClient) clientFactory.createAndConnectClient(
                    dwMqttConfig.getClientId(), ClientType.ASYNC,
                    new MqttConsumerCallback(monitorFacadeService, monitorRuleCdcService, cdmeMsgExecutor,mqttServerConfigService));
            LOGGER.info("客户端：{}MQTT 启动成功,ops:{}", dwMqttConfig.getClientId(),mqttServerConfigModel.getOps());
            LOGGER.info("MQTT 开始订阅主题来源为：{} ，客户端端为：{},下的topic",mqttServerConfigModel.getBusinessSources(),mqttServerConfigModel.getClientId());
            subscribeTopics(dwMqttConfig,mqttClient, mqttServerConfigModel,mqttServerConfigModel.getOps());
            // The client and its config are stored under the same business source key. connect,
            // disconnect, sub and unsub look both up by the request's source.
            MqttClientSingle.getInstance().push(mqttServerConfigModel.getBusinessSources(),mqttClient);
            MqttClientSingle.getInstance().pushConfig(mqttServerConfigModel.getBusinessSources(),mqttServerConfigModel);

        }

    }
    /**
     * Subscribes the new client to the topics of the rules in the "MQTT" category for this
     * business source. The business source is passed where connect passes a dbName, and the wait
     * uses the configured waitForCompletion.
     */
    private void subscribeTopics(DWMqttConfig mqttConfig,IMqttAsyncClient mqttClient,MqttServerConfigModel mqttServerConfigModel,int ops) {

        List<MonitorRuleCdcModel> ruleList = monitorRuleCdcService.getByCategory("MQTT",mqttServerConfigModel.getBusinessSources());
        if(CollectionUtils.isEmpty(ruleList)){
            return;
        }
        StringBuffer errorMsg=new StringBuffer();
        if(CollectionUtils.isNotEmpty(ruleList)){
            ruleList.forEach(rule -> {
                try {
                    // Only MqttException is caught here. A runtime exception escapes the loop and
                    // initMqttClient before the client is registered.
                    mqttClient.subscribe(MqttUtil.getTopicByDbname(rule.getTenantSid(),rule.getTableName(),
                            mqttServerConfigModel.getBusinessSources(), mqttServerConfigModel.getZone()), ops).waitForCompletion(mqttConfig.getWaitForCompletion());
                    LOGGER.info("订阅topic, tenantId={}， topic={} 成功", rule.getTenantId(), rule.getTableName());
                } catch (MqttException e) {
                    LOGGER.warn("订阅topic失败, tenantId={}， topic={}，错误：{}", rule.getTenantId(), rule.getTableName(), e);
                    // Failures are collected as "tenantId,table;" pairs, for example
                    // "t1,orders;t2,items;", and logged once after the loop.
                    errorMsg.append(rule.getTenantId()).append(",").append(rule.getTableName()).append(";");
                }
            });
        }
        if(StringUtils.isNotBlank(errorMsg.toString())){
            LOGGER.warn("订阅topic失败，失败的租户和topic：{}",errorMsg);
        }
    }

    /**
     * Throws rather than returning a message, so a blank or mismatched tenant stops every
     * operation before any client lookup. Blank gives PARAM_EMPTY_ERR, and a token mismatch gives
     * TOKEN_NOT_MATCH_TENANT_ID.
     */
    private void checkTenant(String tenantId) {
        if (StringUtil.isBlank(tenantId)) {
            throw new ArgumentValidException(ErrorCodeEnum.PARAM_EMPTY_ERR);
        }
        if (!iamClient.isTenantIdMatchByToken(tenantId)) {
            throw new ArgumentValidException(ErrorCodeEnum.TOKEN_NOT_MATCH_TENANT_ID);
        }
    }

}
