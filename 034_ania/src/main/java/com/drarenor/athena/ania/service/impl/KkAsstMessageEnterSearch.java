/*
 * Builds the search keyword for subtype-2 assistant messages and hands it to the shared
 * groupAndCreat step. A blank sender user id marks an assistant reply, whose keyword is the text
 * of the knowledge message named by contentId. Any other message is a user question, whose keyword
 * is the title in the message body.
 */
package com.drarenor.athena.ania.service.impl;

import com.drarenor.athena.ania.entity.ImMessageLog;
import com.drarenor.athena.ania.mongo.domain.AsaKnowledgeMessage;
import com.drarenor.athena.ania.mongo.domain.Assistant;
import com.drarenor.athena.ania.mongo.repository.AsaKnowledgeMessageDao;
import com.drarenor.athena.ania.service.MessageEnterSearch;

import java.util.Optional;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * KK助理消息入库服务类
 */
@Service
public class KkAsstMessageEnterSearch extends MessageEnterSearch {
    @Resource
    private AsaKnowledgeMessageDao asaKnowledgeMessageDao;

    @Override
    public Integer getAssistantSubType() {
        // This value is the key MessageEnterSearchFactory files this bean under.
        return 2;
    }

    @Override
    public void enter(ImMessageLog imMessageLog, Assistant assistant) {
        String keyWord = null;
        //回复
        if(StringUtils.isBlank(imMessageLog.getFromUserId())){
            String contentId = imMessageLog.getMsgBody().getString("contentId");
            // If no knowledge message has this contentId, keyWord stays null and groupAndCreat
            // still runs with a null keyword.
            Optional<AsaKnowledgeMessage> byId = asaKnowledgeMessageDao.findById(contentId);
            if(byId.isPresent()) {
                AsaKnowledgeMessage asaKnowledgeMessage = byId.get();
                keyWord = asaKnowledgeMessage.getMsg();
            }
        }
        //询问
        else{
            keyWord =  imMessageLog.getMsgBody().getString("title");
        }
        groupAndCreat(imMessageLog, assistant, keyWord);
    }
}
