/*
 * Imports stored message logs into the Agora user message import endpoint and then points stored
 * references at the new Agora message ids. asyncMigrateMessage and syncMigrateMessage both wait on
 * a Redis-backed gate before posting through AgoraImHelper. Only syncMigrateMessage converts the
 * body into txt or custom form and saves a MigrateMessageMapping from the old server id to the
 * returned msg_id. handleMigrateMessage takes such a mapping, rewrites the server id in MongoDB,
 * and posts the mapping to the ASA service so it can refresh lastBnaMsgId.
 */
package com.drarenor.athena.ania.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.dto.agora.AgoraResponseDTO;
import com.drarenor.athena.ania.dto.agora.ImportMessageRequestDTO;
import com.drarenor.athena.ania.entity.ImMessageLog;
import com.drarenor.athena.ania.entity.MigrateMessageMapping;
import com.drarenor.athena.ania.env.EnvProperties;
import com.drarenor.athena.ania.helper.AgoraImHelper;
import com.drarenor.athena.ania.mapper.mongo.MessageMongoMapper;
import com.drarenor.athena.ania.mapper.mongo.MigrateMessageMapper;
import com.drarenor.athena.ania.mongo.repository.AsaKnowledgeMessageDao;
import com.drarenor.athena.ania.service.IMigrateMessageService;
import com.drarenor.athena.ania.util.RedisRateLimiter;
import com.drarenor.athena.ania.util.RedisUtils;

import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@Service
public class MigrateMessageServiceImpl implements IMigrateMessageService {

    private static final Logger log = LoggerFactory.getLogger(MigrateMessageServiceImpl.class);

    @Autowired
    private AgoraImHelper agoraImHelper;

    @Autowired
    private RedisRateLimiter redisRateLimiter;

    @Autowired
    private MigrateMessageMapper migrateMessageMapper;

    @Autowired
    private MessageMongoMapper messageMongoMapper;

    @Autowired
    private AsaKnowledgeMessageDao asaKnowledgeMessageDao;

    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    @Override
    public void asyncMigrateMessage(ImMessageLog messageLog) throws InterruptedException {

        JSONObject agoraMsg = new JSONObject();
        agoraMsg.put("from", messageLog.getFromAccount());
        agoraMsg.put("to", messageLog.getToAccount());
        agoraMsg.put("type", messageLog.getMsgType());
        agoraMsg.put("body", messageLog.getMsgBody());
        agoraMsg.put("sync_device", false);
        agoraMsg.put("ext", messageLog.getMsgExt());
        agoraMsg.put("ext.em_ignore_notification", false);

        ImportMessageRequestDTO importMessageRequestDTO = ImportMessageRequestDTO.builder()
                .from(messageLog.getFromAccount())
                .target(messageLog.getToAccount())
                .type(messageLog.getMsgType())
                .body(agoraMsg)
                .isAckRead(true)
                .msgTimestamp(messageLog.getMsgTimestamp())
                .needDownload(false)
                .build();

        // Polls RedisRateLimiter under the key migrateMessage, sleeping 10 ms after each refusal.
        // The post is made exactly once, as soon as a call is allowed.
        while (true){
            boolean isAllowed = redisRateLimiter.isAllowed("migrateMessage", 100, 1);
            if (isAllowed) {
                AgoraResponseDTO agoraResponseDTO = agoraImHelper.buildPostRequest("https://{host}/{org_name}/{app_name}/messages/users/import",
                        JSONObject.parseObject(JSONObject.toJSONString(importMessageRequestDTO)), "");
                log.info("云信消息导入agora成功,result:{}", JSONObject.toJSONString(agoraResponseDTO));
                break;
            }else{
                Thread.sleep(10);
                log.info("被限流，等待中........");
            }
        }

    }

    @Override
    public void syncMigrateMessage(ImMessageLog messageLog){

        JSONObject body = new JSONObject();
        // Defaults to txt. TEXT copies msgBody.text into msg, and CUSTOM switches to custom with
        // the whole msgBody under customExts. Any other msgType is sent as txt with an empty body.
        String type = "txt";
        if ("TEXT".equals(messageLog.getMsgType())) {
            body.put("msg", messageLog.getMsgBody().getString("text"));
        }
        if ("CUSTOM".equals(messageLog.getMsgType())) {
            type = "custom";
            body.put("customEvent", "custom_event");
            body.put("customExts", messageLog.getMsgBody());
        }
        ImportMessageRequestDTO importMessageRequestDTO = ImportMessageRequestDTO.builder()
                .from(messageLog.getFromAccount())
                .target(messageLog.getToAccount())
                .type(type)
                .body(body)
                .ext(messageLog.getMsgExt())
                .isAckRead(true)
                .msgTimestamp(messageLog.getMsgTimestamp())
                .needDownload(false)
                .build();

        // An interrupt during either sleep is rethrown wrapped in a RuntimeException.
        try {
            while (true){
                // Each retry, including a continue after a throttling error, passes this Redis
                // gate again before posting.
                boolean isAllowed = RedisUtils.isAllowed("ania:migrateMessage", 100);
                if (isAllowed) {
                    try {
                        log.info("导入消息开始，消息的msgIdServer：{}", messageLog.getMsgidServer());
                        AgoraResponseDTO agoraResponseDTO = agoraImHelper.buildPostRequest("https://{host}/{org_name}/{app_name}/messages/users/import",
                                JSONObject.parseObject(JSONObject.toJSONString(importMessageRequestDTO)), "");
                        log.info("导入消息完成，消息的msgIdServer：{}", messageLog.getMsgidServer());
                        // The mapping is saved only when the response carries data, and the new id
                        // comes from its msg_id entry. The loop ends after one post either way.
                        if(Objects.nonNull(agoraResponseDTO.getData())){
                            String agoraMsgId = MapUtils.getString((Map)agoraResponseDTO.getData(),"msg_id");
                            MigrateMessageMapping migrateMessageMapping = MigrateMessageMapping.builder()
                                    .fromAccount(messageLog.getFromAccount())
                                    .originalMsgidServer(messageLog.getMsgidServer())
                                    .newMsgidServer(agoraMsgId)
                                    .createTime(System.currentTimeMillis())
                                    .build();
                            migrateMessageMapper.insert(migrateMessageMapping);
                            log.info("保存MigrateMessageMapping完成，agora消息的msgId：{}", agoraMsgId);
                            log.info("云信消息导入agora成功, result:{}", agoraResponseDTO);
                        }
                        break;
                    } catch (Exception e) {
                        // Only an exception whose message contains "too many queries" is retried
                        // after 10 ms. Any other error, including one with a null message, is
                        // logged once and the loop stops.
                        if (e.getMessage() != null && e.getMessage().contains("too many queries")) {
                            log.error("导入消息失败，因为被限流........", e);
                            Thread.sleep(10);
                            continue;
                        }
                        log.error("导入消息失败，消息的msgIdServer：{}", messageLog.getMsgidServer(), e);
                        break;
                    }
                }else{
                    // A refused gate check sleeps 10 ms and tries again, with no limit on the
                    // number of attempts.
                    log.info("被限流，等待中........");
                    Thread.sleep(10);
                }
            }
        }catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

    }

    @Override
    public void handleMigrateMessage(MigrateMessageMapping migrateMessageMapping) {

        // 刷新ania_message表
        log.info("开始处理ania_message表,原来的msgIdServer：{}",migrateMessageMapping.getOriginalMsgidServer());
        long start = System.currentTimeMillis();
        ImMessageLog imMessageLog = messageMongoMapper.queryMessageById(migrateMessageMapping.getOriginalMsgidServer());
        if (Objects.nonNull(imMessageLog)) {
            messageMongoMapper.updateMessageServerId(imMessageLog,migrateMessageMapping.getNewMsgidServer());
        }
        long middle = System.currentTimeMillis();
        log.info("刷新ania_message表耗时：{}ms", middle - start);

        HttpHeaders httpHeaders = new HttpHeaders();
        // Header t carries the current time in milliseconds.
        httpHeaders.set("t", String.valueOf(System.currentTimeMillis()));

        HttpEntity<MigrateMessageMapping> httpEntity = new HttpEntity(migrateMessageMapping, (MultiValueMap) httpHeaders);

        log.info("开始处理workitemInfoData表,原来的msgIdServer：{}", migrateMessageMapping.getOriginalMsgidServer());
        log.debug("刷新 workitemInfoData.lastBnaMsgId 入参：{}", JSONObject.toJSONString(migrateMessageMapping));
        // The mapping itself is the request body. A failed call throws out of this method after
        // the MongoDB update has already been applied.
        ResponseEntity<JSONObject> responseEntity = restTemplate.exchange(envProperties.getAsaUri() + "/asa/test/migrate/message/lastBnaMsgId/refresh",
                HttpMethod.POST, httpEntity, new ParameterizedTypeReference<JSONObject>() {
                }, migrateMessageMapping);
        log.debug("刷新 workitemInfoData.lastBnaMsgId 出参：{}", JSONObject.toJSONString(responseEntity));
        log.info("刷新workitemInfoData.lastBnaMsgId表耗时：{}ms", System.currentTimeMillis() - middle);

    }

}
