/*
 * Saves a pending new-conversation record for a sender/receiver pair, which
 * NewConversationScheduled later delivers and deletes. On a background thread it removes any
 * existing record for the pair. It then inserts a fresh one with the tenant id from the message
 * extension, the assistant code and the current time.
 */
package com.drarenor.athena.ania.service;

import cn.hutool.core.thread.ThreadUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.knowledge.server.dto.SendMqYunxinMsg;
import com.drarenor.athena.ania.mongo.domain.NewConversation;
import com.drarenor.athena.ania.mongo.repository.NewConversationMgDao;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NewConversationService {

    @Autowired
    private NewConversationMgDao newConversationMgDao;

    public void newConversationMg(SendMqYunxinMsg sendMqYunxinMsg) {
        // Runs on Hutool's thread pool, so the caller returns before the write happens, and
        // exceptions thrown inside do not reach the caller.
        ThreadUtil.execute(() -> {
            JSONObject msgExt = sendMqYunxinMsg.getMsgExt();
            String from = sendMqYunxinMsg.getFrom();
            String to = sendMqYunxinMsg.getTo();
            // Removing before inserting replaces an earlier record for the same pair instead of
            // adding another one.
            newConversationMgDao.remove(from, to);
            NewConversation newConversation = new NewConversation();
            newConversation.setFrom(from);
            newConversation.setTo(to);
            newConversation.setTenantId(msgExt.getString("tenantId"));
            newConversation.setAssistantCode(sendMqYunxinMsg.getAssistantCode());
            newConversation.setCreateTime(new Date());
            newConversationMgDao.insert(newConversation);
        });
    }
}
