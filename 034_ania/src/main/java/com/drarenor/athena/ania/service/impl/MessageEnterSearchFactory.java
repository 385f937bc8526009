/*
 * Maps every MessageEnterSearch bean by its getAssistantSubType value after injection, so storage
 * logic can be picked per assistant subtype.
 */
package com.drarenor.athena.ania.service.impl;

import com.drarenor.athena.ania.service.MessageEnterSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MessageEnterSearchFactory implements InitializingBean {

    @Autowired
    private List<MessageEnterSearch> messageEnterSearchList = new ArrayList<>();

    private Map<Integer, MessageEnterSearch> messageEnterSearchHashMap = new HashMap<>();

    @Override
    public void afterPropertiesSet() throws Exception {
        for (MessageEnterSearch messageEnterSearch : messageEnterSearchList) {
            // Beans that share a subtype overwrite each other, so the one later in the list wins.
            messageEnterSearchHashMap.put(messageEnterSearch.getAssistantSubType(), messageEnterSearch);
        }
    }

    public MessageEnterSearch getMessageEnterSearchService(Integer assistantSubType){
        // Returns null for a subtype with no registered bean, including a null subtype.
        return messageEnterSearchHashMap.get(assistantSubType);
    }
}
