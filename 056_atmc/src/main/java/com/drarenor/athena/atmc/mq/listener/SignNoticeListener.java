/*
 * Consumes sign-notice messages from a topic exchange, with two to four concurrent consumers, and
 * hands each one to the sign-inform subscriber. Each message yields an add or close operation, an
 * authenticated user placed in AppAuthContextHolder for the call, a one-entry list naming the
 * signer to notify, and an activity reference. These are passed to
 * PtmSignInformSignNoticeSubscriber.send. Failures are counted per payload hash in a MongoDB
 * collection, and that count decides between requeueing and acknowledging.
 */
package com.drarenor.athena.atmc.mq.listener;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.domain.SignNotice;
import com.drarenor.athena.atmc.mq.dto.SignNoticeMqDTO;
import com.drarenor.athena.atmc.ptm.eventbus.subscriber.PtmSignInformSignNoticeSubscriber;
import com.drarenor.athena.atmc.ptm.model.PtmSignInformMessageDTO;
import com.google.common.collect.Lists;
import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.rabbitmq.client.Channel;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.List;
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
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.messaging.handler.annotation.Header;
import org.springframework.stereotype.Component;

/**
 * @Description 会签协同ptm传过来，在atmc落标
 **/
@Component
public class SignNoticeListener {
    private static final Logger log = LoggerFactory.getLogger(SignNoticeListener.class);

    @Autowired
    private EnvProperties envProperties;
    @Autowired
    @Qualifier("apiLogMongoTemplate")
    private MongoTemplate apiLogMongoTemplate;

    @Autowired
    RabbitTemplate rabbitTemplate;

    @Autowired
    private PtmSignInformSignNoticeSubscriber ptmSignInformSignNoticeSubscriber;

    //记录消费失败的消息到MongoDB
    private static final String MONGODB_COLLECTION_NAME = "ATMC_SignNotice_Log";

    /**
     * Acknowledges on success or once the failure count reaches the BPM retry limit; otherwise it
     * rejects with requeue so the broker redelivers.
     */
    @RabbitListener(bindings = @QueueBinding(
            value = @Queue(value = "athena.atmc.message.sign.notice", durable = "true", autoDelete = "false"),
            exchange = @Exchange(value = "athena.atmc.message", type = ExchangeTypes.TOPIC),
            key = "athena.atmc.message.sign.notice"),
            concurrency = "2-4")
    public void receiveOrder(String data,
                             Channel channel,
                             @Header(AmqpHeaders.DELIVERY_TAG) long tag) throws IOException {


        // Starts true, so a clean run leaves retryCount at 0 and falls to the acknowledge branch.
        boolean successed = true;
        Integer retryCount = 0;
        try{
            log.info("[athena.ptm.message.atmc-data]: {}", data);

            // Cleared both before use and in finally. The user set below is therefore the only one
            // in the holder during send, and it is removed afterwards whether send succeeds or
            // throws.
            AppAuthContextHolder.clearContext();
            SignNoticeMqDTO signNoticeMqDTO = JsonUtils.jsonToObject(data, SignNoticeMqDTO.class);

            //create isAdd=true  (PtmMqOperation.ADD)
            //close isAdd=false (PtmMqOperation.CLOSE)
            int type = signNoticeMqDTO.getType();
            PtmMqOperation operation;
            boolean isAdd;
            // Only type 1 means add; every other value, including 0 or any unexpected code, is
            // treated as close.
            if(1 == type){
                operation = PtmMqOperation.ADD;
                isAdd = true;
            }else{
                operation = PtmMqOperation.CLOSE;
                isAdd = false;
            }

            //user
            AuthoredUser authoredUser = new AuthoredUser();
            // A payload without a user object throws a NullPointerException here, which the catch
            // counts as a failure.
            authoredUser.setSid(signNoticeMqDTO.getUser().getUserSid());
            authoredUser.setUserId(signNoticeMqDTO.getUser().getUserId());
            authoredUser.setUserName(signNoticeMqDTO.getUser().getUserName());
            authoredUser.setTenantSid(signNoticeMqDTO.getUser().getTenantSid());
            authoredUser.setTenantId(signNoticeMqDTO.getUser().getTenantId());
            authoredUser.setTenantName(signNoticeMqDTO.getUser().getTenantName());
            authoredUser.setToken(signNoticeMqDTO.getUser().getToken());

            // 设置用户信息到 AppAuthContextHolder
            AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);

            //待签者信息
            List<SignNotice> signNoticeList = Lists.newArrayList();
            // Each message carries exactly one signer, so the list always has a single entry.
            signNoticeList.add(SignNotice.builder()
                    .userId(signNoticeMqDTO.getSignNoticeUserId())
                    .userName(signNoticeMqDTO.getSignNoticeUserName())
                    .sendTime(signNoticeMqDTO.getSignNoticeSendTime()).build());


            //当前发起会签活动
            //活动主文档id (ptm.activity id)
            PtmSignInformMessageDTO.Activity activity = new PtmSignInformMessageDTO.Activity();
            // id, backlogId, taskId and createTime are copied straight from the message; no other
            // activity fields are set.
            activity.setId(signNoticeMqDTO.getActivityId());
            //周期性待办id
            activity.setBacklogId(signNoticeMqDTO.getBacklogId());
            //待办支线任务id
            activity.setTaskId(signNoticeMqDTO.getTaskId());
            //活动创建时间
            activity.setCreateTime(signNoticeMqDTO.getCreateTime());

            // The same authoredUser is passed explicitly here as well as being stored in the
            // context holder.
            ptmSignInformSignNoticeSubscriber.send(operation,signNoticeList,activity,authoredUser,isAdd);

        }catch (Exception e){
            JaLog.error("{} error", "athena.atmc.message.sign.notice", e);
            successed=false;
            // Uses the same counting scheme as AppExpireChangeListener, but with its own
            // collection, field names and limit.
            retryCount = retryBpmMessage(data, e);
        }finally {
            AppAuthContextHolder.clearContext();
        }
        // Example with a BPM limit of 3: failures one and two return counts 1 and 2, and the
        // message is requeued each time. The third failure returns 3, so the message is
        // acknowledged and dropped.
        if(!successed && retryCount < envProperties.getBpmMqRetryCount()) {
            channel.basicReject(tag, true);
        }else{
            channel.basicAck(tag, false);
        }
    }

    /**
     * Returns how many times this payload has failed, including now. It inserts a record with
     * count 1 the first time; otherwise it increments and rewrites the stored count.
     */
    private Integer retryBpmMessage(String data, Exception e){
        Integer retryCount = 1;
        try{
            Object exceptionMessage = e.toString();
            // Keyed by the payload's String hash, so each redelivery of the same text updates one
            // record.
            int messageId = data.hashCode();
            Query query = Query.query(Criteria.where("execption-message-id").is(messageId));
            // Every field in this collection uses the execption- prefix, so queries and updates
            // must use the same prefix to match stored records.
            query.fields().include("execption-retry-count");
            Map log =  apiLogMongoTemplate.findOne(query, Map.class, MONGODB_COLLECTION_NAME);
            if(log != null){
                retryCount = (Integer) log.get("execption-retry-count");
                retryCount = retryCount + 1;
                query = new Query(Criteria.where("_id").is(log.get("_id")));
                Update update = new Update()
                        .set("execption-message", exceptionMessage)
                        .set("execption-retry-count", retryCount)
                        .set("execption-modify-time", LocalDateTime.now());
                apiLogMongoTemplate.updateFirst(query, update,  MONGODB_COLLECTION_NAME);
            }else{
                // On first failure the record stores the payload's own fields plus the tracking
                // fields, keeping the message visible in the collection.
                log = JsonUtils.jsonToObject(data, Map.class);
                log.put("execption-message", exceptionMessage);
                log.put("execption-message-id", messageId);
                log.put("execption-retry-count", retryCount);
                log.put("execption-create-time", LocalDateTime.now());
                log.put("execption-modify-time", LocalDateTime.now());
                apiLogMongoTemplate.insert(log, MONGODB_COLLECTION_NAME);
            }
        }catch (Exception ex) {
            log.warn("[ATMC_MESSAGE_ATMC_SIGN_NOTICE_ERROR] error: {}", ex);
            // If the record cannot be read or written, the returned count exceeds the limit, so
            // the caller acknowledges instead of requeueing indefinitely.
            retryCount = envProperties.getBpmMqRetryCount() + 1;
        }
        return retryCount;
    }


}
