/*
 * Consumes app expiry, renewal and cleanup events from a durable queue bound to a fanout exchange
 * and applies them to theme data. Each JSON message is parsed and checked, and the theme map
 * service is asked for the app's Project, BaseDataEntry and Report components. The event type then
 * picks which AppExpireChangeService handler receives them. A failed delivery is recorded in a
 * MongoDB collection keyed by the payload's hash, and the stored count decides whether the message
 * is requeued or acknowledged and dropped.
 */
package com.drarenor.athena.atmc.mq.listener;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmAppExpireChangeComponentDTO;
import com.drarenor.athena.atmc.mq.dto.AppExpireChangeDTO;
import com.drarenor.athena.atmc.mq.service.AppExpireChangeService;
import com.rabbitmq.client.Channel;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.ExchangeTypes;
import org.springframework.amqp.rabbit.annotation.Exchange;
import org.springframework.amqp.rabbit.annotation.Queue;
import org.springframework.amqp.rabbit.annotation.QueueBinding;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.amqp.support.AmqpHeaders;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.messaging.handler.annotation.Header;
import org.springframework.stereotype.Component;

/**
 * @Description 已到期应用续期/作废 监听器，主要作用主题做变更
 **/
@Component
public class AppExpireChangeListener {
    private static final Logger log = LoggerFactory.getLogger(AppExpireChangeListener.class);

    // 到期应用类型
    private static final String APP_EXPIRE = "expire";
    // 续期应用类型
    private static final String APP_RENEW = "renew";
    // 需清空主题的应用类型
    private static final String APP_CLEAN = "clean";
    // 变更组件
    private static final String COMPONENT_TYPE_PROJECT = "Project";
    /**
     * Together with COMPONENT_TYPE_PROJECT, these names form the component list sent in every
     * theme map lookup.
     */
    private static final String COMPONENT_TYPE_REPORT = "Report";
    private static final String COMPONENT_TYPE_BASE_DATA_ENTRY = "BaseDataEntry";

    //记录应用到期对主题变更失败的消息到MongoDB
    private static final String MONGODB_COLLECTION_NAME = "ATMC_ApiExpireChange_Log";

    @Autowired
    private EnvProperties envProperties;
    @Autowired
    private ThemeMapService themeMapService;
    /**
     * Used only for the failure records in MONGODB_COLLECTION_NAME.
     */
    @Autowired
    @Qualifier("apiLogMongoTemplate")
    private MongoTemplate apiLogMongoTemplate;
    /**
     * Receives the component set once the event type is matched; the listener itself changes no
     * theme data.
     */
    @Autowired
    private AppExpireChangeService appExpireChangeService;


    /**
     * Some messages do no work but are still acknowledged: a blank payload, a message that fails
     * checkParam, an unsupported event type or an empty project list. Only a thrown exception
     * leads to the retry decision below.
     */
    @RabbitListener(bindings = @QueueBinding(
            value = @Queue(value = "ATMC_appExpireChangeQueue", durable = "true", autoDelete = "false"),
            exchange = @Exchange(value = "appExpireChange", type = ExchangeTypes.FANOUT)))
    public void handleAppExpireChange(String data,
                                      Channel channel,
                                      @Header(AmqpHeaders.DELIVERY_TAG) long tag) throws IOException {
        log.info("handleAppExpireChange-ATMC_appExpireChangeQueue-{}", data);
        // Stays 0 on success, so in that case only the successed flag drives the acknowledgement.
        Integer retryCount = 0;
        boolean successed = false;
        try {
            if(StringUtils.isNotBlank(data)) {
                AppExpireChangeDTO appExpireChangeDTO = JsonUtils.jsonToObject(data, AppExpireChangeDTO.class);
                if(checkParam(appExpireChangeDTO)){
                    log.info("handleAppExpireChange-{}", appExpireChangeDTO.toString());
                    // 处理应用到期对主题变更
                    handleAppExpireChange(appExpireChangeDTO);
                }
            }
            successed = true;
        }catch (Exception ex) {
            log.warn("handleAppExpireChange-{}, consumer failed, error: {}", data , ex);
            // The count returned is the number of failures recorded for this payload, including
            // this one.
            successed = false;
            //写入Mongo，记录消费失败情况
            retryCount = getRetryCount(data, ex);
        }
        // Example with a configured limit of 3: the first two failures store counts 1 and 2, and
        // the message is rejected with requeue so the broker delivers it again. The third failure
        // stores 3, which meets the limit, so the message is acknowledged and not delivered again.
        if(successed || retryCount >= envProperties.getAppExpireChangeMqRetryCount()) {
            channel.basicAck(tag, false);
        }else{
            // requeue=true puts the message back on the queue rather than discarding it.
            channel.basicReject(tag, true);
        }
    }

    /**
     * Looks up the failure record for this payload. On the first failure it creates the record
     * with count 1; otherwise it increments the stored count. It returns the new count.
     */
    private Integer getRetryCount(String data, Exception exception) {
        Integer retryCount = 1;
        try{
            Object exceptionMessage = exception.toString();
            // The key is the String hash of the raw payload, so every payload with the same hash,
            // including each redelivery of the same text, maps to the same record.
            int messageId = data.hashCode();
            Query query = Query.query(Criteria.where("exception-message-id").is(messageId));
            // Only the count is projected; MongoDB also returns _id, which the update below needs.
            query.fields().include("exception-retry-count");
            Map log =  apiLogMongoTemplate.findOne(query, Map.class, MONGODB_COLLECTION_NAME);
            if(log != null){
                // Reads the count back as an Integer, the type written by the insert branch.
                retryCount = (Integer) log.get("exception-retry-count");
                retryCount = retryCount + 1;
                // Updates by _id rather than by message id, so the record just read is the one
                // changed.
                query = new Query(Criteria.where("_id").is(log.get("_id")));
                Update update = new Update()
                        .set("exception-message", exceptionMessage)
                        .set("exception-retry-count", retryCount)
                        .set("exception-modify-time", LocalDateTime.now());
                apiLogMongoTemplate.updateFirst(query, update, MONGODB_COLLECTION_NAME);
            }else{
                // On first failure the record holds the payload's own JSON fields plus the
                // exception fields, so the failed message can be inspected in the collection.
                log = JsonUtils.jsonToObject(data, Map.class);
                log.put("exception-message", exceptionMessage);
                log.put("exception-message-id", messageId);
                log.put("exception-retry-count", retryCount);
                log.put("exception-create-time", LocalDateTime.now());
                log.put("exception-modify-time", LocalDateTime.now());
                apiLogMongoTemplate.insert(log, MONGODB_COLLECTION_NAME);
            }
        }catch (Exception ex) {
            log.warn("handleAppExpireChange-{} save error log failed, error: {}", data , ex);
            // If the count cannot be read or written, a value above the configured app-expire retry
            // limit is returned so the caller stops retrying rather than requeueing forever.
            retryCount = envProperties.getAppExpireChangeMqRetryCount() + 1;
        }
        return retryCount;
    }

    /**
     * 处理应用到期对主题变更
     * @param appExpireChangeDTO
     */
    private void handleAppExpireChange(AppExpireChangeDTO appExpireChangeDTO) {
        // 根据应用参数获取当前应用路由下的项目重定向作业组件信息
        TmAppExpireChangeComponentDTO appExpireChangeProjectComponent = getAppExpireChangeProjectTaskComponent(appExpireChangeDTO);
        // 处理app变更
        if(null != appExpireChangeProjectComponent && CollectionUtils.isNotEmpty(appExpireChangeProjectComponent.getProject())){
            log.info("handleAppExpireChange-{}", appExpireChangeProjectComponent.toString());
            // eventType is non-blank here because checkParam ran first, so the String switch never
            // receives null.
            switch (appExpireChangeDTO.getEventType()) {
                case APP_EXPIRE:
                    appExpireChangeService.handleAppExpire(appExpireChangeProjectComponent);
                    break;
                case APP_RENEW:
                    appExpireChangeService.handleAppRenew(appExpireChangeProjectComponent);
                    break;
                case APP_CLEAN:
                    appExpireChangeService.handleAppClean(appExpireChangeProjectComponent);
                    break;
                default:
                    log.info("handleAppExpireChange-{}: Unsupported eventType", appExpireChangeDTO.toString());
            }
        } else {
            log.info("handleAppExpireChange-{}-{}", appExpireChangeDTO.toString(), "未查询到项目列表");
        }
    }

    /**
     * 根据应用参数获取当前应用路由下的项目重定向作业组件信息
     * @param appExpireChangeDTO
     * @return TmAppExpireChangeComponentDTO
     */
    private TmAppExpireChangeComponentDTO getAppExpireChangeProjectTaskComponent(AppExpireChangeDTO appExpireChangeDTO) {
        TmAppExpireChangeComponentDTO tmAppExpireChangeComponentReq = new TmAppExpireChangeComponentDTO();
        tmAppExpireChangeComponentReq.setTenantId(appExpireChangeDTO.getTenantId());
        tmAppExpireChangeComponentReq.setEventType(appExpireChangeDTO.getEventType());
        tmAppExpireChangeComponentReq.setAppCode(appExpireChangeDTO.getAppCode());
        // All three component types are requested, but dispatch only proceeds when the returned
        // project list is non-empty.
        tmAppExpireChangeComponentReq.setComponent(Arrays.asList(COMPONENT_TYPE_PROJECT, COMPONENT_TYPE_BASE_DATA_ENTRY, COMPONENT_TYPE_REPORT));
        // A null result is handled by the caller in the same way as an empty project list.
        return themeMapService.getAppExpireChangeComponent(tmAppExpireChangeComponentReq);
    }

    /**
     * 校验参数
     * @param appExpireChangeDTO
     * @return boolean
     */
    private boolean checkParam(AppExpireChangeDTO appExpireChangeDTO){
        // Requires all three fields to be non-blank. eventType is not checked against the known
        // values, so an unknown type passes here and is only logged in the switch.
        return null != appExpireChangeDTO && StringUtils.isNotBlank(appExpireChangeDTO.getTenantId())
                && StringUtils.isNotBlank(appExpireChangeDTO.getAppCode())
                && StringUtils.isNotBlank(appExpireChangeDTO.getEventType());
    }
}
