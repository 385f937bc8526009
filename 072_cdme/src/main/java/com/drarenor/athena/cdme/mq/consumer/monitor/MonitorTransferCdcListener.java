/*
 * Forwards records from the PRIVATE_0_CDC Kafka topic to the router client under a tenant id, but
 * only in privatized deployments. The tenant comes from a cache entry keyed by topic and group. On
 * a cache miss it comes from the topic-route table, and that value is then cached. When a tenant
 * is present, a tenant context is built before delivery, and any failure is rethrown so the record
 * is not acknowledged.
 */
package com.drarenor.athena.cdme.mq.consumer.monitor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.cdme.core.constant.ConfigConstant;
import com.drarenor.athena.cdme.core.util.MonitorHelper;
import com.drarenor.athena.cdme.mq.producer.MessageProducer;
import com.drarenor.athena.cdme.repository.model.MonitorCdcTopicRouteModel;
import com.drarenor.athena.cdme.service.client.IRouterClient;
import com.drarenor.athena.cdme.service.facade.auth.IContextFacadeService;
import com.drarenor.athena.cdme.service.srp.cache.ICacheService;
import com.drarenor.athena.cdme.service.srp.db.IMonitorCdcTopicRouteService;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.kafka.support.Acknowledgment;
import org.springframework.stereotype.Component;

/**
 * 接收topic为PRIVATE_0_CDC的kafka消息，
 * (仅私有化部署)补充tenantId后按租户投递消息
 */
@Component("cdmeMonitorTransferCdcListener")
public class MonitorTransferCdcListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(MonitorTransferCdcListener.class);
    private final MessageProducer producer;
    private IMonitorCdcTopicRouteService cdcTopicRouteService;
    private final ICacheService redisService;
    private final IRouterClient routerClient;

    private final IContextFacadeService contextService;

    public MonitorTransferCdcListener(IMonitorCdcTopicRouteService cdcTopicRouteService, ICacheService redisService,
                                      MessageProducer producer, IRouterClient routerClient, IContextFacadeService contextService) {
        this.cdcTopicRouteService = cdcTopicRouteService;
        this.producer = producer;
        this.redisService = redisService;
        this.routerClient = routerClient;
        this.contextService = contextService;
    }

    @KafkaListener(topics = "PRIVATE_0_CDC", groupId = "CDME",
            containerFactory = "kafkaListenerContainerFactory", errorHandler = "cdmeConsumerAwareErrorHandler")
    public void consumeMonitorMsg(ConsumerRecord<?, ?> record, Acknowledgment ack) throws Exception {
        LOGGER.info("侦测引擎接收CDC的转发消息来自私有化0 Topic为:[{}]", record.value());
        // Outside privatization the record is acknowledged and dropped, so it is not delivered
        // again.
        if (!ConfigConstant.PRIVATIZATION) {
            LOGGER.info("非私有化部署，不处理===========》");
            ack.acknowledge();
            return ;
        }
        JSONObject recordJsonObject = JSON.parseObject(String.valueOf(record.value()));

        // The key depends only on the fixed topic and group, so one cached tenant serves every
        // record this listener receives.
        String redisKey = MonitorHelper.buildCdcTopicRouteKey("PRIVATE_0_CDC", "CDME");
        if (redisService.hasKey(redisKey)) {
            recordJsonObject.put("tenantId", redisService.get(redisKey));
        } else {
            MonitorCdcTopicRouteModel cdcTopicRouteModel = cdcTopicRouteService
                    .getByTopicAndGroup("PRIVATE_0_CDC", "CDME");
            // With no route configured nothing is cached, so every later record repeats this
            // database lookup.
            if (null == cdcTopicRouteModel) {
                LOGGER.error("未配置租户和Topic的关系，topic={}, group={}", "PRIVATE_0_CDC", "CDME");
            } else {
                // 放入tenantId
                recordJsonObject.put("tenantId", cdcTopicRouteModel.getTenantId());
                redisService.set(redisKey, cdcTopicRouteModel.getTenantId());
            }
        }

        // Read back after the lookup, so when no route was found a tenantId already carried by the
        // record is still used.
        String tenantId = recordJsonObject.getString("tenantId");
        // Without any tenant id the record is skipped, yet it is still acknowledged below.
        if (StringUtils.isNotEmpty(tenantId)) {
            try {
                //构造上下文信息
                contextService.constructContext(tenantId);
                // The record goes out with the tenantId field added, serialized back to JSON.
                routerClient.deliver(JSON.toJSONString(recordJsonObject), tenantId);
            } catch (Throwable e) {
                LOGGER.error("处理私有化0的消息构建上下文失败，tenantId={}，异常:[{}]",
                        recordJsonObject.getString("tenantId"), e);
                throw e;
            }
        }
        ack.acknowledge();
    }

}
