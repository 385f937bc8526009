/*
 * Consumes PTM messages from a RabbitMQ topic queue, sets the locale and the message's user into
 * the auth context, and hands the raw JSON to PtmListenerService.processMsg. On failure,
 * retryBpmMessage counts attempts per payload in a MongoDB log collection. The listener rejects
 * with requeue until that count reaches the configured limit. Once processing succeeds or the
 * limit is reached, the message is acked and the same payload is republished to the abt event
 * exchange.
 */
package com.drarenor.athena.atmc.ptm.mq;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqMessageDTO;
import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.core.util.io.serialize.json.JaJson;
import com.rabbitmq.client.Channel;

import java.io.IOException;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.ExchangeTypes;
import org.springframework.amqp.rabbit.annotation.Exchange;
import org.springframework.amqp.rabbit.annotation.Queue;
import org.springframework.amqp.rabbit.annotation.QueueBinding;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.support.AmqpHeaders;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.messaging.handler.annotation.Header;
import org.springframework.stereotype.Component;

@Component
public class PtmListener {

    private static final Logger log = LoggerFactory.getLogger(PtmListener.class);

    @Autowired
    private EnvProperties envProperties;

    /**
     * This named template writes to the PtmEngine_Log collection, which holds the per-message
     * retry counts.
     */
    @Autowired
    @Qualifier("apiLogMongoTemplate")
    private MongoTemplate apiLogMongoTemplate;

    @Autowired
    PtmListenerService ptmListenerService;

    @Autowired
    RabbitTemplate rabbitTemplate;

    private static final String MONGODB_COLLECTION_NAME = "PtmEngine_Log";

    /**
     * 接收ptm消息并处理，失败时重试，超过重试次数后不再重试；处理结束后转发给abt
     */
    @RabbitListener(
            bindings = @QueueBinding(
                    value = @Queue(value = "athena.ptm.message.atmc", durable = "true", autoDelete = "false"),
                    exchange = @Exchange(value = "athena.ptm.message", type = ExchangeTypes.TOPIC),
                    key = "athena.ptm.message.atmc"),
            concurrency = "2-4"
    )
    public void receiveOrder(String data, Channel channel, @Header(AmqpHeaders.DELIVERY_TAG) long tag) throws IOException {

        log.info("接收ptm消息_入参:data={}", JSON.toJSONString(data));

        boolean successed = false;
        // The count stays 0 on success; only the catch block assigns a real count, which the ack
        // decision after finally reads.
        Integer retryCount = 0;

        try {
            AppAuthContextHolder.clearContext();
            // 设置语言环境
            if ("TRADITIONAL_CHINESE".equals(envProperties.getDefaultLanguage())) {
                LocaleContextHolder.setLocale(Locale.TRADITIONAL_CHINESE);
            } else {
                // Any other configured language value, including null, falls back to simplified
                // Chinese.
                LocaleContextHolder.setLocale(Locale.SIMPLIFIED_CHINESE);
            }

            PtmMqMessageDTO mqMessageDTO = JsonUtils.jsonToObject(data, PtmMqMessageDTO.class);

            // Each field is copied from the message's user block; if that block is absent, the
            // resulting exception lands in the catch and counts as a failed attempt.
            AuthoredUser user = new AuthoredUser();
            user.setSid(mqMessageDTO.getUser().getUserSid());
            user.setUserId(mqMessageDTO.getUser().getUserId());
            user.setUserName(mqMessageDTO.getUser().getUserName());
            user.setTenantSid(mqMessageDTO.getUser().getTenantSid());
            user.setTenantId(mqMessageDTO.getUser().getTenantId());
            user.setTenantName(mqMessageDTO.getUser().getTenantName());
            user.setToken(mqMessageDTO.getUser().getToken());
            AppAuthContextHolder.getContext().setAuthoredUser(user);

            ptmListenerService.processMsg(data,user,mqMessageDTO);
            // This is set only after processMsg returns normally, so any handler exception leaves
            // the message unprocessed for the ack decision.
            successed = true;
        } catch (Exception e) {
            JaLog.error("{} error", "athena.ptm.message.atmc", e);
            successed = false;

            // 失败重试、超过一定的次数后，转发给abt，不在监听ptm
            retryCount = retryBpmMessage(data, e);
            // 超过重试次数时记录错误日志
            if (retryCount >= envProperties.getBpmMqRetryCount()) {
                // This read happens before finally clears the context; if the failure came before
                // the user was set, the tenant id logged is empty.
                AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
                String tenantId = null == authoredUser ? "" : authoredUser.getTenantId();
                LogDto logDto = new LogDto("消费ptm消息失败，已超过重试次数，转发给abt，data:" + JaJson.toString(data),tenantId);
                log.error(logDto.toString());
            }
        } finally {
            AppAuthContextHolder.clearContext();
        }

        // Example with a limit of 3: the first failure gives count 1 and is requeued, and the
        // third gives count 3 and is acked and forwarded like a success.
        if(successed || retryCount >= envProperties.getBpmMqRetryCount()){
            channel.basicAck(tag,false);
            // The payload is forwarded after the ack on both success and exhausted retries, so abt
            // receives it either way.
            this.rabbitTemplate.convertAndSend("athena.event.message","athena.event.message.abt",data);
        }else {
            // Requeue is true, so the broker redelivers the same payload and the next failure
            // increments its stored count.
            channel.basicReject(tag,true);
        }

        log.info("接收ptm消息_结束");
    }

    private String getLockKey(PtmMqMessageDTO message) {
        String messageId = message.getMessageId();
        String tenantId = message.getUser().getTenantId();
        // Example: tenant T1 and message M9 give the key "atmc:PtmListener:T1.M9".
        String lockKey = MessageFormat.format("atmc:PtmListener:{0}.{1}",tenantId, messageId);
        return lockKey;
    }

    private Integer retryBpmMessage(String data, Exception e) {
        Integer retryCount = 1;
        try {
            String exceptionMessage = e.toString();
            // 构建异常消息id
            int messageId = data.hashCode();

            Query query = Query.query(Criteria.where("execption-message-id").is(messageId));
            // 只查询重试次数字段
            query.fields().include("execption-retry-count");

            // Only _id and the retry count come back, which is all the update branch needs.
            Map log = apiLogMongoTemplate.findOne(query, Map.class, MONGODB_COLLECTION_NAME);
            if(log != null){
                // 已存在记录，重试次数加一
                retryCount = (Integer)log.get("execption-retry-count");
                retryCount += 1 ;

                // The update targets the record by its _id and refreshes the exception text and
                // modify time along with the count.
                query = new Query(Criteria.where("_id").is(log.get("_id")));
                Update update = new Update().set("execption-message", exceptionMessage).set("execption-retry-count", retryCount).set("execption-modify-time", LocalDateTime.now());
                apiLogMongoTemplate.updateFirst(query, update, MONGODB_COLLECTION_NAME);
            }else {
                // On the first failure the whole payload is stored as a document plus the
                // execption-* fields, with a count of 1; these field names must match the query
                // above.
                log = JsonUtils.jsonToObject(data, Map.class);
                log.put("execption-message", exceptionMessage);
                log.put("execption-message-id", messageId);
                log.put("execption-retry-count", retryCount);
                log.put("execption-create-time", LocalDateTime.now());
                log.put("execption-modify-time", LocalDateTime.now());

                apiLogMongoTemplate.insert(log, MONGODB_COLLECTION_NAME);
            }

        } catch (Exception ex) {
            log.warn("[BPM_MESSAGE_TO_ATMC_ERROR] error: {}", ex);
            // If MongoDB or parsing fails, the count is pushed past the limit, so receiveOrder
            // acks and forwards instead of requeueing without a record.
            retryCount = envProperties.getBpmMqRetryCount() + 1 ;
        }
        return retryCount;
    }
}
