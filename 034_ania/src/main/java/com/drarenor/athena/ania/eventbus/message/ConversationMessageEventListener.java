/*
 * Builds a search record for each saved conversation message from the text parts of its content,
 * and stores it through the search DAO. The listener registers itself on the shared async event
 * bus at startup. A message with no text is skipped. A failed save is logged and posted again as a
 * new event with the retry count raised by one, so each attempt runs later on the bus executor
 * rather than in a loop here.
 */
package com.drarenor.athena.ania.eventbus.message;

import com.drarenor.athena.ania.mongo.domain.ConversationMessage;
import com.drarenor.athena.ania.mongo.domain.ConversationMessageSearch;
import com.drarenor.athena.ania.mongo.repository.ConversationMessageSearchMgDao;
import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.Subscribe;

import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Indexes the text of saved conversation messages for the message search; a failed write is posted again, at most three times.
 */
@Component
public class ConversationMessageEventListener {

    private static final Logger log = LoggerFactory.getLogger(ConversationMessageEventListener.class);

    @Resource
    private AsyncEventBus asyncEventBus;

    @Resource
    private ConversationMessageSearchMgDao conversationMessageSearchMgDao;

    /**
     * Runs once after injection; without it no ConversationMessageEvent reaches onMessage.
     */
    @PostConstruct
    public void register() {
        asyncEventBus.register(this);
    }

    @Subscribe
    public void onMessage(ConversationMessageEvent event) {
        ConversationMessage message = event.getMessage();
        // Joins the text of every part whose type is "text" with single spaces, in content order.
        // A null content list counts as empty, and a part with no text adds an empty string.
        // Example: the parts text "hi", image, text "there" give "hi there".
        String keyword = CollectionUtils.emptyIfNull(message.getContent()).stream()
                .filter(part -> Objects.equals("text", part.get("type")))
                .map(part -> Objects.toString(part.get("text"), ""))
                .collect(Collectors.joining(" "));
        // Messages without any non-blank text, such as image-only ones, get no search record.
        if (StringUtils.isBlank(keyword)) {
            return;
        }
        // Only the record build and the save are inside the try. An exception while extracting the
        // keyword reaches the bus and is not retried.
        try {
            ConversationMessageSearch search = new ConversationMessageSearch();
            search.setConversationId(message.getConversationId());
            search.setMessageId(message.getMessageId());
            search.setKeyword(keyword);
            search.setIndex(message.getIndex());
            search.setTenantId(message.getTenantId());
            search.setUserId(message.getUserId());
            search.setCreateTime(message.getCreateTime());
            conversationMessageSearchMgDao.save(search);
        } catch (Exception e) {
            log.error("ConversationMessageEventListener messageId:{} retry:{}", message.getMessageId(), event.getRetry(), e);
            // Counting starts at whatever retry the first poster set. Starting from 0, a failing
            // save is reposted with 1, 2 and 3, which gives four save attempts before the failure
            // is only logged.
            if (event.getRetry() < 3) {
                asyncEventBus.post(new ConversationMessageEvent(message, event.getRetry() + 1));
            }
        }
    }
}
