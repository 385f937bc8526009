/*
 * Every 30 minutes, an instance that wins a Redis lock loads all pending new-conversation records
 * from Mongo. For each record it pushes a "开启新对话" text message from the record's sender to its
 * receiver. The message's extension carries the new-conversation message type, the assistant code
 * and a token for the record's tenant. The record is then deleted by its from/to pair.
 * NewConversationService writes these records into the same DAO, so each run delivers the pairs
 * saved since the previous one.
 */
package com.drarenor.athena.ania.scheduled;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.MessageTypeEnum;
import com.drarenor.athena.ania.configuration.RedisLock;
import com.drarenor.athena.ania.dto.TextMsg;
import com.drarenor.athena.ania.helper.IamHelper;
import com.drarenor.athena.ania.helper.MessageHelper;
import com.drarenor.athena.ania.mongo.domain.NewConversation;
import com.drarenor.athena.ania.mongo.repository.NewConversationMgDao;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class NewConversationScheduled {
    private static final Logger log = LoggerFactory.getLogger(NewConversationScheduled.class);

    @Autowired
    private IamHelper iamHelper;

    @Autowired
    private RedisLock redisLock;

    @Autowired
    private MessageHelper messageHelper;

    @Autowired
    private NewConversationMgDao newConversationMgDao;

    private static String LOCK_KEY = "NewConversationScheduled";

    /**
     * fixedRate 1800000 ms is 30 minutes and fires on every instance. Only an instance whose
     * tryLock returns a non-blank value runs handler(); 180000 ms (3 minutes) is passed to tryLock
     * with the key.
     */
    @Scheduled(fixedRate = 1800000)
    public void newConversation() {
        String lock = redisLock.tryLock(LOCK_KEY, 180000);
        try {
            if (StrUtil.isNotBlank(lock)) {
                handler();
            }
        } finally {
            // Unlock passes back the value tryLock returned, tying the release to this holder.
            // Being in finally, it runs even if handler() throws.
            if (Objects.nonNull(lock)) {
                redisLock.unlock(LOCK_KEY, lock);
            }
        }
    }

    private void handler() {
        // CollUtil.isNotEmpty is false for both null and empty results, so either case skips the
        // loop.
        List<NewConversation> newConversations = newConversationMgDao.find();
        if (CollUtil.isNotEmpty(newConversations)) {
            for (int i = 0; i < newConversations.size(); i++) {
                try {
                    NewConversation newConversation = newConversations.get(i);
                    com.alibaba.fastjson.JSONObject msgExt = new com.alibaba.fastjson.JSONObject();
                    msgExt.put("messageType", MessageTypeEnum.NEW_CONVERSATION.getType());
                    msgExt.put("skillType", newConversation.getAssistantCode());
                    // The token is fetched for each record's own tenant, so records from different
                    // tenants carry different tokens in one run.
                    msgExt.put("token", iamHelper.getTenantToken(newConversation.getTenantId()));

                    TextMsg textMsg = new TextMsg("开启新对话", newConversation.getAssistantCode());
                    textMsg.setFrom(newConversation.getFrom());
                    textMsg.setTo(newConversation.getTo());
                    textMsg.setExt(msgExt);
                    messageHelper.pushTextMessage(textMsg);

                    // Removal happens only after the token lookup and the push both return. If
                    // either throws, the catch skips removal, the record stays, and the next run
                    // picks it up again.
                    newConversationMgDao.remove(newConversation.getFrom(), newConversation.getTo());
                } catch (Exception e) {}

            }

        }
    }
}
