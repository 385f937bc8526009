/*
 * Resolves the assistant from the message's skillType and stores the message for search. Text
 * messages always use the messageEnterSearch1 bean, whatever the assistant subtype; all other
 * types are sent through the subtype strategy.
 */
package com.drarenor.athena.ania.service.impl;

import com.drarenor.athena.ania.common.ImConstants;
import com.drarenor.athena.ania.entity.ImMessageLog;
import com.drarenor.athena.ania.mongo.domain.Assistant;
import com.drarenor.athena.ania.service.MessageEnterSearch;
import com.drarenor.athena.ania.service.MessageSeachService;
import com.drarenor.athena.ania.service.assistant.AssistantService;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 消息入库服务类
 */
@Service
public class MessageSeachServiceImpl implements MessageSeachService {
    @Resource
    @Qualifier("messageEnterSearch1")
    private MessageEnterSearch messageEnterSearch;

    @Resource
    private MessageEnterSearchStrategy messageEnterSearchStrategy;

    @Resource
    private AssistantService assistantService;

    @Override
    public void enterSearch(ImMessageLog imMessageLog) {
        //按技能类型获取助理
        Assistant assistant = assistantService.getAssistant(imMessageLog.getMsgExt().getString("skillType"));
        //文本消息走默认入库，其他消息按助理子类型分发
        if(ImConstants.ImMsgTypeEnum.TEXT.getTypeChar().equals(imMessageLog.getMsgType())){
            // Unlike the strategy path, exceptions from this default storage are not caught here.
            messageEnterSearch.enter(imMessageLog,assistant);
        }
        else{
            // For non-text messages, a subtype with no registered bean means nothing is stored,
            // and errors are only logged.
            messageEnterSearchStrategy.singleandler(imMessageLog,assistant);
        }
    }
}
