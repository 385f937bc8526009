/*
 * Indexes plain chat messages for search. For a message log whose body has non-blank text, it
 * writes one MessageSearch entry whose title and keyword are both that text. The entry is tagged
 * with the assistant code, sender, receiver, server message id and timestamp. The bean is named
 * "messageEnterSearch1" and reports a null assistant subtype.
 */
package com.drarenor.athena.ania.service;

import com.drarenor.athena.ania.entity.ImMessageLog;
import com.drarenor.athena.ania.entity.MessageSearch;
import com.drarenor.athena.ania.mapper.mongo.MessageSearchMongoMapper;
import com.drarenor.athena.ania.mongo.domain.Assistant;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * @Description 普通聊天上下文搜索
 */
@Service(value = "messageEnterSearch1")
public class MessageEnterSearch implements MessageEnterSearchService {
    @Resource
    protected MessageSearchMongoMapper messageSearchMongoMapper;
    @Override
    public Integer getAssistantSubType() {
        return null;
    }

    @Override
    public void enter(ImMessageLog imMessageLog, Assistant assistant) {
        // Only the body's "text" field is indexed; a message without it, or with blank text,
        // writes nothing.
        String keyWord = imMessageLog.getMsgBody().getString("text");
        if (StringUtils.isNotBlank(keyWord)) {
            groupAndCreat(imMessageLog, assistant, keyWord);
        }

    }

    /**
     * Protected, so subclasses can pass a keyword other than the raw text. It repeats the blank
     * check, so a direct call with a blank keyword also writes nothing.
     */
    protected void groupAndCreat(ImMessageLog imMessageLog, Assistant assistant, String keyWord) {
        if (StringUtils.isNotBlank(keyWord)) {
            String title = keyWord;
            MessageSearch messageSearch = new MessageSearch();
            messageSearch.setAssistantCode(assistant.getAssistantCode());
            messageSearch.setFromAccount(imMessageLog.getFromAccount());
            messageSearch.setMsgidServer(imMessageLog.getMsgidServer());
            messageSearch.setTitle(title);
            messageSearch.setToAccount(imMessageLog.getToAccount());
            messageSearch.setMsgTimestamp(imMessageLog.getMsgTimestamp());
            messageSearch.setKeyword(keyWord);
            messageSearchMongoMapper.message(messageSearch);
        }

    }
}
