/*
 * Consumes three RabbitMQ queues with manual acknowledgement: simulated-person messages,
 * single-chat messages from the configured IM supplier, and knowledge-base question messages. Each
 * listener parses its JSON payload, passes the result to ImService or MessageHelper, then acks, or
 * nacks with or without requeue. Redis holds the shared state: a processed mark per message key,
 * which the first two listeners use to skip duplicates, and a failure counter per key, which all
 * three use to cap requeues. Both kinds of entry expire 30 minutes after their last write. After a
 * knowledge question is sent and acked, extAction may send an answer, publish an event and record
 * a conversation.
 */
package com.drarenor.athena.ania.mq;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.ImConstants;
import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.common.enums.AssistantSubTypeEnum;
import com.drarenor.athena.ania.common.enums.SupplierTypeEnum;
import com.drarenor.athena.ania.dto.AtzMessageDto;
import com.drarenor.athena.ania.dto.CustomMsg;
import com.drarenor.athena.ania.dto.ImConversationMsgDto;
import com.drarenor.athena.ania.dto.TextMsg;
import com.drarenor.athena.ania.dto.agora.ReceiveMessageDTO;
import com.drarenor.athena.ania.entity.agora.ReceiveMessage;
import com.drarenor.athena.ania.entity.im.ImSendMsgResult;
import com.drarenor.athena.ania.env.EnvProperties;
import com.drarenor.athena.ania.eventbus.agile.event.MultipleIntentionsEvent;
import com.drarenor.athena.ania.helper.MessageHelper;
import com.drarenor.athena.ania.interfaces.assembler.MessageAssembler;
import com.drarenor.athena.ania.knowledge.server.dto.SendMqYunxinMsg;
import com.drarenor.athena.ania.mongo.domain.Assistant;
import com.drarenor.athena.ania.service.ImService;
import com.drarenor.athena.ania.service.NewConversationService;
import com.drarenor.athena.ania.service.assistant.AssistantService;
import com.drarenor.athena.ania.util.LimitUtil;
import com.drarenor.athena.ania.util.RedisRateLimiter;
import com.drarenor.athena.appcore.auth.AppAuthContext;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.rabbitmq.client.Channel;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.messaging.handler.annotation.Header;
import org.springframework.stereotype.Component;

/**
 * 消息消费者
 *
 */
@Component
public class MqReceiver {

    private final static Logger log = LoggerFactory.getLogger(MqReceiver.class);

    /**
     * Prefix of the processed mark for single-chat messages; the stored value is always 1 and only
     * its presence is tested.
     */
    private final static String MESSAGE_CACHE_KEY = "ania_message_cache_key_";

    /**
     * Prefix of the processed mark for simulated-person messages, kept apart from the single-chat
     * marks so the two kinds of id cannot clash.
     */
    private final static String MESSAGE_ATZ_CACHE_KEY = "ania_atz_message_cache_key_";

    /**
     * Prefix of the failure counter for single-chat and knowledge messages; the value counts
     * failed attempts for one key.
     */
    private final static String MESSAGE_CACHE_FAIL_KEY = "ania_message_cache_fail_key_";

    /**
     * Prefix of the failure counter for simulated-person messages.
     */
    private final static String MESSAGE_ATZ_CACHE_FAIL_KEY = "ania_atz_message_cache_fail_key_";

    @Autowired
    private ImService imService;

    /**
     * Integer values suit both uses: the processed mark is 1 and the failure counter is a small
     * count.
     */
    @Resource
    private RedisTemplate<String, Integer> redisTemplate;

    @Autowired
    private EnvProperties envProperties;

    /**
     * Checked only by receiveAtzMsg; throttled deliveries are requeued rather than handled.
     */
    @Autowired
    private RedisRateLimiter redisRateLimiter;

    @Resource
    private AssistantService assistantService;

    @Resource
    private RabbitTemplate rabbitTemplate;

    /**
     * Same queue that receiveKnowledgeMessage listens on, so an answer published here by extAction
     * goes back through that listener and its send retries.
     */
    @Value("${yunxin.knowledgeQueueName}")
    private String knowledgeQueueName;

    @Resource
    private MessageHelper messageHelper;

    /**
     * Limit passed to LimitUtil for the "knowledge" key on every send attempt in sendMessage.
     */
    @Value("${yunxin.sendLimit}")
    private Integer sendLimit;

    @Resource
    private ApplicationEventPublisher applicationEventPublisher;
    @Resource
    private NewConversationService newConversationService;
    /**
     * 模拟人消息处理
     *
     * @param messageStr 消息
     * @param channel    交换器
     * @param tag        标记
     * @param token      token
     * @throws IOException 异常
     */
    @RabbitListener(queues = "${yunxin.atzMsgQueueName}", ackMode = "MANUAL")
    public void receiveAtzMsg(String messageStr, Channel channel, @Header("amqp_deliveryTag") long tag,
                              @Header("token") String token, @Header("routerKey") String routerKey) throws IOException {

        log.info("MqReceiver.receiveAtzMsg tag:{} routerKey:{} msg:{}", tag, routerKey, messageStr);
        AtzMessageDto atzMessageDto;
        try {
            // A payload that cannot be parsed will fail the same way on every redelivery, so it is
            // nacked without requeue at once.
            atzMessageDto = JSON.parseObject(messageStr, AtzMessageDto.class);
        } catch (Exception e) {
            log.error("MqReceiver.receiveAtzMsg is error tag:{} routerKey:{} msg:{}", tag, routerKey, messageStr, e);
            channel.basicNack(tag, false, false);
            return;
        }
        log.info("模拟人消息格式化：{}", JSONObject.toJSONString(atzMessageDto));
        // The limiter is always asked with the fixed key "ip", so every delivery on this queue
        // shares one budget whatever its sender.
        boolean isAllowed = redisRateLimiter.isAllowed("ip", 100, 1);
        if (!isAllowed) {
            log.warn("流量超过了最大流量，被限流");
            // A throttled delivery is dropped if it was already processed or has reached the
            // failure cap; otherwise it is requeued. This path does not add to the failure
            // counter, so throttling alone does not count toward the cap.
            if (repeatMessageForAtz(atzMessageDto, tag) || messageFailRetryMaxForAtz(atzMessageDto, tag)) {
                channel.basicNack(tag, false, false);
            } else {
                channel.basicNack(tag, false, true);
            }
            return;
        }

        try {
            // A duplicate is not handled again but still reaches the mark and the ack below, so it
            // leaves the queue.
            if (!repeatMessageForAtz(atzMessageDto, tag)) {
                imService.handlerAtzMessage(atzMessageDto, token, routerKey);
            } else {
                log.error("消息重复,丢弃该消息");
            }
            // Written before the ack, and also for duplicates, which restarts the 30-minute
            // window. A Redis error here is swallowed inside cacheMessageForAtz and the ack still
            // goes out.
            cacheMessageForAtz(atzMessageDto, tag);
            channel.basicAck(tag, false);
        } catch (Exception e) {
            log.error("MqReceiver.receiveAtzMsg is error tag:{} routerKey:{} msg:{}", tag, routerKey, messageStr, e);
            // If the processed mark exists, handling already succeeded and a later step threw, so
            // the delivery is dropped. Otherwise, with count 0 the counter becomes 1 and the
            // delivery is requeued, with count 1 it becomes 2 and is requeued, and with count 2 it
            // is dropped. A message is therefore handled at most three times.
            if (repeatMessageForAtz(atzMessageDto, tag) || messageFailRetryMaxForAtz(atzMessageDto, tag)) {
                channel.basicNack(tag, false, false);
            } else {
                cacheFailMessageForAtz(atzMessageDto, tag);
                channel.basicNack(tag, false, true);
            }
        }
    }
    /**
     * Marks a simulated-person message as processed for 30 minutes. Errors are only logged, so a
     * Redis fault cannot turn a handled message into a failure.
     */
    private void cacheMessageForAtz(AtzMessageDto mapParam, long tag) {

        try {
            redisTemplate.opsForValue().set(MESSAGE_ATZ_CACHE_KEY + cacheMessageKeyForAtz(mapParam, tag), 1, 30, TimeUnit.MINUTES);
        } catch (Exception e) {
            log.error("MqReceiver.cacheMessage is error tag:{}", tag, e);
        }
    }

    /**
     * Copies the Agora ReceiveMessage field for field into the DTO that singleChatReceive takes.
     * The customer account, assistant and assistant sub-type are left unset here and filled in by
     * receiveCCMsg.
     */
    private ImConversationMsgDto covertReceiveMessageToImConversationMsgDto(ReceiveMessage receiveMessage){

        ImConversationMsgDto imConversationMsgDto = new ImConversationMsgDto();
        imConversationMsgDto.setAttach(receiveMessage.getAttach());
        imConversationMsgDto.setBody(receiveMessage.getBody());
        imConversationMsgDto.setConvType(receiveMessage.getConvType());
        imConversationMsgDto.setCustomApnsText(receiveMessage.getCustomApnsText());
        imConversationMsgDto.setAntispam(receiveMessage.getAntispam());
        imConversationMsgDto.setCustomSafeFlag(receiveMessage.getCustomSafeFlag());
        imConversationMsgDto.setEventType(receiveMessage.getEventType());
        imConversationMsgDto.setExt(receiveMessage.getExt());
        imConversationMsgDto.setFromAccount(receiveMessage.getFromAccount());
        imConversationMsgDto.setFromClientType(receiveMessage.getFromClientType());
        imConversationMsgDto.setFromDeviceId(receiveMessage.getFromDeviceId());
        imConversationMsgDto.setFromNick(receiveMessage.getFromNick());
        imConversationMsgDto.setIp(receiveMessage.getIp());
        imConversationMsgDto.setBlacklist(receiveMessage.getBlacklist());
        imConversationMsgDto.setMsgidClient(receiveMessage.getMsgidClient());
        imConversationMsgDto.setMsgidServer(receiveMessage.getMsgidServer());
        imConversationMsgDto.setMsgTimestamp(receiveMessage.getMsgTimestamp());
        imConversationMsgDto.setMsgType(receiveMessage.getMsgType());
        imConversationMsgDto.setPort(receiveMessage.getPort());
        imConversationMsgDto.setResendFlag(receiveMessage.getResendFlag());
        imConversationMsgDto.setSupplierType(receiveMessage.getSupplierType());
        imConversationMsgDto.setYidunRes(receiveMessage.getYidunRes());
        imConversationMsgDto.setTo(receiveMessage.getTo());
        imConversationMsgDto.setTMembers(receiveMessage.getTMembers());

        imConversationMsgDto.setAttach(receiveMessage.getAttach());

        return imConversationMsgDto;
    }


    /**
     * Writes the single-chat processed mark that repeatMessage later tests. Failures are logged
     * and swallowed, so the caller still acks.
     */
    private void cacheMessage(ImConversationMsgDto message, long tag) {

        try {
            redisTemplate.opsForValue().set(MESSAGE_CACHE_KEY + cacheMessageKey(message, tag), 1, 30, TimeUnit.MINUTES);
        } catch (Exception e) {
            log.error("MqReceiver.cacheMessage is error tag:{}", tag, e);
        }
    }

    private void cacheFailMessage(ImConversationMsgDto message, long tag) {

        try {
            String key = MESSAGE_CACHE_FAIL_KEY + cacheMessageKey(message, tag);
            // The count is read, then written back plus one. Each write resets the 30-minute
            // expiry, so the counter lapses 30 minutes after the latest failure, not the first.
            redisTemplate.opsForValue().set(key, messageConsumeCount(key) + 1, 30, TimeUnit.MINUTES);
        } catch (Exception e) {
            log.error("MqReceiver.cacheFailMessage is error tag:{}", tag, e);
        }
    }

    private void cacheFailMessageForAtz(AtzMessageDto message, long tag) {

        try {
            String key = MESSAGE_ATZ_CACHE_FAIL_KEY + cacheMessageKeyForAtz(message, tag);
            // Same read-then-increment as cacheFailMessage, under the simulated-person failure
            // prefix.
            redisTemplate.opsForValue().set(key, messageConsumeCount(key) + 1, 30, TimeUnit.MINUTES);
        } catch (Exception e) {
            log.error("MqReceiver.cacheFailMessage is error tag:{}", tag, e);
        }
    }

    /**
     * 检验消息是否重复
     *
     * @param message 消息体
     * @param tag     交换器角标
     * @return true/false
     */
    private boolean repeatMessage(ImConversationMsgDto message, long tag) {

        try {
            // Any stored value above zero counts as processed. If Redis throws, the method reports
            // not repeated, so the message is handled rather than lost.
            return messageConsumeCount(MESSAGE_CACHE_KEY + cacheMessageKey(message, tag)) > 0;
        } catch (Exception e) {
            log.error("MqReceiver.repeatMessage is error tag:{}", tag, e);
        }
        return false;
    }
    private boolean repeatMessageForAtz(AtzMessageDto mapParam, long tag) {

        try {
            // Same test as repeatMessage, under the simulated-person prefix and key; a Redis error
            // again reports not repeated.
            return messageConsumeCount(MESSAGE_ATZ_CACHE_KEY + cacheMessageKeyForAtz(mapParam, tag)) > 0;
        } catch (Exception e) {
            log.error("MqReceiver.repeatMessage is error tag:{}", tag, e);
        }
        return false;
    }

    /**
     * 消息失败重试不超过2次
     *
     * @param message 消息体
     * @param tag     交换器角标
     * @return true/false
     */
    private boolean messageFailRetryMax(ImConversationMsgDto message, long tag) {

        try {

            // The cap is reached once two failures are stored. Callers check it before counting
            // the current failure, so a key is requeued twice and dropped on its third failure. A
            // Redis error reports not reached, which leads to a requeue.
            return messageConsumeCount(MESSAGE_CACHE_FAIL_KEY + cacheMessageKey(message, tag)) >= 2;
        } catch (Exception e) {
            log.error("MqReceiver.messageFailRetryMax is error tag:{}", tag, e);
        }
        return false;
    }
    private boolean messageFailRetryMaxForAtz(AtzMessageDto message, long tag) {

        try {

            // Same cap of two stored failures, read from the simulated-person failure counter.
            return messageConsumeCount(MESSAGE_ATZ_CACHE_FAIL_KEY + cacheMessageKeyForAtz(message, tag)) >= 2;
        } catch (Exception e) {
            log.error("MqReceiver.messageFailRetryMax is error tag:{}", tag, e);
        }
        return false;
    }

    /**
     * A missing key reads as 0. Redis exceptions are not caught here; each caller wraps this call
     * in its own try block.
     */
    private int messageConsumeCount(String cacheId) {

        Integer consumeCount = redisTemplate.opsForValue().get(cacheId);

        return Objects.isNull(consumeCount) ? 0 : consumeCount;
    }

    /**
     * Uses the server message id when present, otherwise the delivery tag. Delivery tags are
     * numbered per channel and a redelivery gets a new one, so a tag-based key matches only that
     * single delivery. A null message returns null, which string concatenation turns into the text
     * "null" in the key.
     */
    private String cacheMessageKey(ImConversationMsgDto message, long tag) {

        if (Objects.nonNull(message) && StringUtils.isBlank(message.getMsgidServer())) {
            return Long.toString(tag);
        } else if (Objects.nonNull(message) && StringUtils.isNotBlank(message.getMsgidServer())) {

            return message.getMsgidServer();
        }

        return null;
    }
    /**
     * Same rule as cacheMessageKey, using the simulated-person message id in place of the server
     * message id.
     */
    private String cacheMessageKeyForAtz(AtzMessageDto message, long tag) {

        if (Objects.nonNull(message) && StringUtils.isBlank(message.getId())) {
            return Long.toString(tag);
        } else if (Objects.nonNull(message) && StringUtils.isNotBlank(message.getId())) {

            return message.getId();
        }

        return null;
    }

    /**
     * Key source for a delivery that yields no message id. It is taken from the payload, so it
     * stays the same across redeliveries.
     */
    private ImConversationMsgDto payloadKeyMessage(String payload) {
        ImConversationMsgDto keyMessage = new ImConversationMsgDto();
        // String.valueOf turns a null payload into "null" before hashing. Equal payloads always
        // give the same key, and the "payload_" prefix keeps it apart from the digit-only keys
        // built from delivery tags.
        keyMessage.setMsgidServer("payload_" + Integer.toHexString(String.valueOf(payload).hashCode()));
        return keyMessage;
    }

    /**
     * 单聊消息处理，按当前IM供应商解析消息
     *
     * @param message 消息
     * @param channel 交换器
     * @param tag     交换器角标
     * @throws IOException 异常
     */
    @RabbitListener(queues = "${yunxin.msgQueueName}", ackMode = "MANUAL")
    public void receiveCCMsg(String message, Channel channel, @Header("amqp_deliveryTag") long tag) throws IOException {

        // The payload nests JSON: an outer object whose "message" entry holds JSON with a
        // "context" entry and a "messageStr" entry, the latter in the supplier's own format.
        log.info("MqReceiver.receiveCCMsg tag:{} msg:{}", tag, message);
        Map<String, String> messageMap;
        AppAuthContext appAuthContext;
        try {
            Map paramMap = JSONObject.parseObject(message, Map.class);
            log.info("MqReceiver.receiveCCMsg paramMap :{}", JSONObject.toJSONString(paramMap));
            // 当前线程，设置用户
            messageMap = JSONObject.parseObject(String.valueOf(paramMap.get("message")), Map.class);
            log.info("MqReceiver.receiveCCMsg messageMap :{}", JSONObject.toJSONString(messageMap));

            // 把 context也从mq往下传
            appAuthContext = JSON.parseObject(messageMap.get("context"), AppAuthContext.class);
        } catch (Exception e) {
            log.error("MqReceiver.receiveCCMsg is error tag:{} msg:{}", tag, message, e);
            // A malformed envelope cannot be repaired by redelivery, so it is dropped without
            // requeue.
            channel.basicNack(tag, false, false);
            return;
        }
        if(Objects.nonNull(appAuthContext)){
            // The user is put on the current thread's auth context only when a context was sent,
            // before any supplier branch runs.
            AppAuthContextHolder.getContext().setAuthoredUser(appAuthContext.getAuthoredUser());
        }

        String messageStr = messageMap.get("messageStr");
        // Created before the branches so that each catch block has a non-null DTO whose id it can
        // test, even if parsing failed early.
        ImConversationMsgDto imConversationMsgDto = new ImConversationMsgDto();
        // The configured supplier chooses how messageStr is parsed. All three branches end in the
        // same dedup, handle, mark and ack sequence.
        if (envProperties.getSupplierType().equals(SupplierTypeEnum.AGORA.getValue())){ //agora
            try {
                ReceiveMessageDTO receiveMessageDto = JSONObject.parseObject(messageStr, ReceiveMessageDTO.class);
                ReceiveMessage receiveMessage = MessageAssembler.messageToDO(receiveMessageDto);
                imConversationMsgDto = covertReceiveMessageToImConversationMsgDto(receiveMessage);
                // The assistant is found by the "skillType" value in the message ext JSON. A
                // missing ext or assistant throws, and the failure path below handles it.
                Assistant assistant = assistantService.getAssistant(JSONObject.parseObject(imConversationMsgDto.getExt(), JSONObject.class).getString("skillType"));
                // The assistant's account becomes the customer account, and is also put in the
                // logging MDC so later log lines carry it.
                imConversationMsgDto.setCustomerAccId(assistant.getAccid());
                //将客户CustomerAccId记录到日志
                MDC.put("serverAccid",assistant.getAccid());
                imConversationMsgDto.setAssistantSubType(assistant.getAssistantSubType());
                imConversationMsgDto.setAssistant(assistant);
                log.info("收到agora消息：{}",messageStr);
                // A duplicate is skipped but still marked and acked, so it leaves the queue.
                if (!repeatMessage(imConversationMsgDto, tag)) {
                    imService.singleChatReceive(imConversationMsgDto);
                }
                cacheMessage(imConversationMsgDto, tag);
                channel.basicAck(tag, false);
            } catch (Exception e) {
                log.error("MqReceiver.receiveCCMsg is error tag:{} msg:{}", tag, messageStr, e);
                // The DTO may be only partly filled if parsing failed. In that case its key is
                // taken from the payload, which stays the same on redelivery.
                if (StringUtils.isBlank(imConversationMsgDto.getMsgidServer())) {
                    imConversationMsgDto = payloadKeyMessage(message);
                }
                // The same rule as in receiveAtzMsg: a processed key is dropped, two stored
                // failures drop it, and fewer are counted and requeued.
                if (repeatMessage(imConversationMsgDto, tag) || messageFailRetryMax(imConversationMsgDto, tag)) {
                    channel.basicNack(tag, false, false);
                } else {
                    cacheFailMessage(imConversationMsgDto, tag);
                    channel.basicNack(tag, false, true);
                }
            }
        }else if (envProperties.getSupplierType().equals(SupplierTypeEnum.YUNXIN.getValue())) { //云信
            try {
                log.info("MqReceiver.receiveCCMsg tag:{} msg:{}", tag, messageStr);
                // The parse result replaces the DTO created above and can be null for empty input.
                // The null check in the catch block below covers that case.
                imConversationMsgDto = JSON.parseObject(messageStr, ImConversationMsgDto.class);
                Assistant assistant = assistantService.getAssistant(JSONObject.parseObject(imConversationMsgDto.getExt(), JSONObject.class).getString("skillType"));
                log.info("助理为assistant:{}",JSONObject.toJSONString(assistant));
                imConversationMsgDto.setCustomerAccId(assistant.getAccid());
                //将客户CustomerAccId记录到日志
                MDC.put("serverAccid",assistant.getAccid());
                imConversationMsgDto.setAssistantSubType(assistant.getAssistantSubType());
                imConversationMsgDto.setAssistant(assistant);
                log.info("MqReceiver.receiveCCMsg convert msg:{}", imConversationMsgDto);
                if (!repeatMessage(imConversationMsgDto, tag)) {
                    imService.singleChatReceive(imConversationMsgDto);
                }
                cacheMessage(imConversationMsgDto, tag);
                channel.basicAck(tag, false);
            } catch (Exception e) {
                log.error("MqReceiver.receiveCCMsg is error tag:{} msg:{}", tag, messageStr, e);
                // Without a server message id, a retry key would fall back to the changing
                // delivery tag, so a key built from the payload is used instead.
                if (imConversationMsgDto == null || StringUtils.isBlank(imConversationMsgDto.getMsgidServer())) {
                    imConversationMsgDto = payloadKeyMessage(message);
                }
                if (repeatMessage(imConversationMsgDto, tag) || messageFailRetryMax(imConversationMsgDto, tag)) {
                    channel.basicNack(tag, false, false);
                } else {
                    cacheFailMessage(imConversationMsgDto, tag);
                    channel.basicNack(tag, false, true);
                }
            }
        }else if (envProperties.getSupplierType().equals(SupplierTypeEnum.OPENFIRE.getValue())) { //openfire
            try {
                log.info("MqReceiver.receiveCCMsg tag:{} msg:{}", tag, messageStr);
                // The payload is a flat JSON object whose "to" and "from" are addresses in
                // user@host form, and whose "msgExt" and "body" may arrive quoted.
                JSONObject jsonObject = JSON.parseObject(messageStr, JSONObject.class);
                JSONObject extMap = new JSONObject();
                // When msgExt is sent as a quoted string, the outer quote characters are cut off
                // and every backslash is removed before parsing. For example,
                // "{\"skillType\":\"a\"}" becomes {"skillType":"a"}. Backslashes inside values are
                // removed as well.
                if(jsonObject.getString("msgExt").startsWith("\"")){
                    extMap = JSONObject.parseObject(jsonObject.getString("msgExt").substring(1,jsonObject.getString("msgExt").length()-1).replace("\\",""));
                }else{
                    extMap = JSONObject.parseObject(jsonObject.getString("msgExt"));
                }

                imConversationMsgDto.setExt(extMap.toJSONString());
                // Only the part before "@" is kept, so "u1@host" becomes "u1".
                imConversationMsgDto.setTo(jsonObject.getString("to").split("@")[0]);
                imConversationMsgDto.setFromAccount(jsonObject.getString("from").split("@")[0]);
                imConversationMsgDto.setBody(jsonObject.getString("body"));
                imConversationMsgDto.setMsgType(jsonObject.getString("msgType"));
                // The one msgId fills both id fields, so it serves as the dedup and failure key
                // for this supplier.
                imConversationMsgDto.setMsgidServer(jsonObject.getString("msgId"));
                imConversationMsgDto.setMsgidClient(jsonObject.getString("msgId"));
                imConversationMsgDto.setFromClientType(jsonObject.getString("fromClientType"));
                // Text messages keep the unquoted body text. Any other type parses the body as a
                // JSON object and stores it as attach, while body keeps the raw string set above.
                if(imConversationMsgDto.getMsgType().equals(ImConstants.ImMsgTypeEnum.TEXT.getTypeChar())){
                    String body = null;
                    if(jsonObject.getString("body").startsWith("\"")){
                        body = jsonObject.getString("body").substring(1,jsonObject.getString("body").length()-1).replace("\\","");
                    }else{
                        body = jsonObject.getString("body");
                    }
                    imConversationMsgDto.setBody(body);
                }else{
                    JSONObject body = new JSONObject();
                    if(jsonObject.getString("body").startsWith("\"")){
                        body = JSONObject.parseObject(jsonObject.getString("body").substring(1,jsonObject.getString("body").length()-1).replace("\\",""));
                    }else{
                        body = JSONObject.parseObject(jsonObject.getString("body"));
                    }
                    imConversationMsgDto.setAttach(body.toJSONString());
                }

                // This supplier's payload carries no timestamp, so the time of receipt is used.
                imConversationMsgDto.setMsgTimestamp(System.currentTimeMillis());
                Assistant assistant = assistantService.getAssistant(JSONObject.parseObject(imConversationMsgDto.getExt(), JSONObject.class).getString("skillType"));
                log.info("助理为assistant:{}",JSONObject.toJSONString(assistant));
                imConversationMsgDto.setCustomerAccId(assistant.getAccid());
                //将客户CustomerAccId记录到日志
                MDC.put("serverAccid",assistant.getAccid());
                imConversationMsgDto.setAssistantSubType(assistant.getAssistantSubType());
                imConversationMsgDto.setAssistant(assistant);
                log.info("MqReceiver.receiveCCMsg convert msg:{}", imConversationMsgDto);
                if (!repeatMessage(imConversationMsgDto, tag)) {
                    imService.singleChatReceive(imConversationMsgDto);
                }
                cacheMessage(imConversationMsgDto, tag);
                channel.basicAck(tag, false);
            } catch (Exception e) {
                log.error("MqReceiver.receiveCCMsg is error tag:{} msg:{}", tag, messageStr, e);
                // The msgId may be missing or parsing may have failed before it was set, so the
                // payload-based key is used.
                if (imConversationMsgDto == null || StringUtils.isBlank(imConversationMsgDto.getMsgidServer())) {
                    imConversationMsgDto = payloadKeyMessage(message);
                }
                if (repeatMessage(imConversationMsgDto, tag) || messageFailRetryMax(imConversationMsgDto, tag)) {
                    channel.basicNack(tag, false, false);
                } else {
                    cacheFailMessage(imConversationMsgDto, tag);
                    channel.basicNack(tag, false, true);
                }
            }
        }

    }

    /**
     * 知识库问题消息
     *
     * @param message 消息体
     * @param channel 交换器
     * @param tag     交换器角标
     * @throws IOException
     */
    @RabbitListener(queues = "${yunxin.knowledgeQueueName}", ackMode = "MANUAL")
    public void receiveKnowledgeMessage(String message, Channel channel, @Header("amqp_deliveryTag") long tag) throws IOException {

        log.info("MqReceiver.receiveKnowledgeMessage message :{}", message);
        try {
            SendMqYunxinMsg messageContent = JSONObject.parseObject(message, SendMqYunxinMsg.class);
            // A message with neither custom content nor text has nothing to send, so it is acked
            // and never retried.
            if (MapUtils.isEmpty(messageContent.getCustomMsg()) && StringUtils.isBlank(messageContent.getText())){//直接确认
                channel.basicAck(tag, false);
                return;
            }
            log.info("MqReceiver.receiveKnowledgeMessage messageContent :{}", messageContent);
            // A null id means all send attempts failed. The message then follows the failure-count
            // and requeue rules, using a key built from the payload.
            Long msgId = sendQuestMessage(messageContent);
            // Acked before extAction runs, so a failure in the follow-up steps cannot redeliver a
            // question that was already sent. extAction also catches its own errors.
            if (msgId != null) {
                channel.basicAck(tag, false);
                extAction(messageContent, msgId);
            } else if (messageFailRetryMax(payloadKeyMessage(message), tag)) {
                channel.basicNack(tag, false, false);
            } else {
                cacheFailMessage(payloadKeyMessage(message), tag);
                channel.basicNack(tag, false, true);
            }
        } catch (Exception e) {
            log.error("MqReceiver.receiveKnowledgeMessage is error tag:{} msg:{}", tag, message, e);
            // Parse errors and exceptions from sending follow the same payload-keyed failure cap
            // as a failed send.
            if (messageFailRetryMax(payloadKeyMessage(message), tag)) {
                channel.basicNack(tag, false, false);
            } else {
                cacheFailMessage(payloadKeyMessage(message), tag);
                channel.basicNack(tag, false, true);
            }
        }
    }

    /**
     * Returns the sent message id, or null when all three attempts fail. extParam must be present,
     * since its "assistantSubType" is read directly; an exception here reaches the caller's catch
     * block.
     */
    public Long sendQuestMessage(SendMqYunxinMsg messageContent) {
        Map<String, Object>extParam = messageContent.getExtParam();
        String assistantSubType = extParam.getOrDefault("assistantSubType", "").toString();
        Long msgId;
        // For the knowledge assistant sub-type, the message is cloned and "contentId" is removed
        // from the clone's msgExt before sending, so the pushed message carries no contentId.
        if (StrUtil.isNotBlank(assistantSubType) && assistantSubType.equals(AssistantSubTypeEnum.KNOWLEAGE.getType().toString())){
            SendMqYunxinMsg sendMqYunxinMsgClone = ObjectUtil.clone(messageContent);
            JSONObject msgExt = sendMqYunxinMsgClone.getMsgExt();
            msgExt.remove("contentId");
            msgId =  sendMessage(sendMqYunxinMsgClone,3);
        }else {
            msgId =  sendMessage(messageContent,3);
        }
        return msgId;
    }

    /**
     * Builds a custom message when the custom map is non-empty, otherwise a text message. It then
     * makes up to retryNum attempts and returns the first message id reported with status 200.
     */
    private Long sendMessage(SendMqYunxinMsg messageContent, int retryNum) {
        CustomMsg customMsg = null;
        TextMsg textMsg = null;
        if (MapUtils.isNotEmpty(messageContent.getCustomMsg())) {
            customMsg = messageContent.buildCustomMsg();
        } else {
            textMsg = messageContent.buildTextMsg();
        }
        while ((retryNum > 0)){ //失败就重新发送消息
            retryNum--;
            // A denied rate check still uses up the attempt and nothing waits between attempts.
            // With retryNum 3 and all three checks denied, nothing is sent and null is returned.
            boolean knowledge = LimitUtil.isAllowed("knowledge", sendLimit);
            if (knowledge){//控制流量
                ResultBean resultBean = Objects.nonNull(customMsg) ? messageHelper.pushCustomMessage(customMsg) : messageHelper.pushTextMessage(textMsg);
                // An answer with status 200 but no message id counts as failed, and the loop goes
                // on to the next attempt.
                if (resultBean.getStatus() == 200 && Objects.nonNull(((ImSendMsgResult) resultBean.getResponse()).getMsgId())){
                    return ((ImSendMsgResult) resultBean.getResponse()).getMsgId();
                }
            }
        }
        return null;//最终失败
    }

    /**
     * Runs only for messages whose source is "knowledgeProblem", after their question was sent
     * with the given message id. All errors are logged and swallowed, because the question is
     * already acked.
     */
    private void extAction(SendMqYunxinMsg message, long messageId){
        try {
            if ("knowledgeProblem".equals(message.getSource())){
                JSONObject msgExt = message.getMsgExt();
                // "hidden" is removed from the shared msgExt before it is copied into the answer
                // and the event.
                msgExt.remove("hidden");
                String selectScenes = MapUtils.getString(msgExt, "selectScenes");
                Boolean msgIsEmpty = msgExt.getBoolean("msgIsEmpty");
                Map<String, Object> extParam = message.getExtParam();
                String contentId = MapUtils.getString(extParam, "contentId");
                // The reply refers back to the question through replyId and carries contentId from
                // extParam. Its sender and receiver are the question's swapped, so it travels the
                // opposite way.
                JSONObject newMessage = new JSONObject();
                newMessage.fluentPut("contentId",contentId);
                newMessage.fluentPut("showType",1);
                newMessage.fluentPut("knowledgeAssistantCode",message.getAssistantCode());
                newMessage.fluentPut("replyId",messageId);
                SendMqYunxinMsg answer = new SendMqYunxinMsg();
                answer.setAssistantCode(message.getAssistantCode());
                answer.setFrom(message.getTo());
                answer.setTo(message.getFrom());
                answer.setCustomMsg(newMessage);
                answer.setMsgExt(msgExt);
                // Only a plain question, with no selectScenes and no msgIsEmpty flag, gets this
                // answer.
                if (StringUtils.isBlank(selectScenes) && null == msgIsEmpty){//如果是普通问题，则需要告知底层应答成功
                    Long answerMsgId = sendMessage(answer, 3);
                    if (answerMsgId == null) {
                        //多次失败，发送消息
                        rabbitTemplate.setMessageConverter(new Jackson2JsonMessageConverter());
                        rabbitTemplate.convertAndSend(knowledgeQueueName, answer);
                    }
                }
                if (StringUtils.isNotBlank(selectScenes)){//多意图需要发布消息。
                    // When selectScenes is present, the same reply content, contentId, scenes and
                    // ext are published as an application event instead.
                    applicationEventPublisher.publishEvent(new MultipleIntentionsEvent(newMessage).setKnowledgeId(contentId).setSelectScenes(selectScenes).setExt(msgExt));
                }
                // Runs for every "knowledgeProblem" message, whether or not an answer or event
                // came first.
                newConversationService.newConversationMg(message);
            }
        } catch (Exception e) {
            log.error("MqReceiver.extAction is error message:{}", JSON.toJSONString(message), e);
        }
    }

}
