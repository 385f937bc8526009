/*
 * Keeps a static two-level registry of message converters, keyed first by agent type and then by
 * agent sub-type, and looks them up for stream listeners.
 */
package com.drarenor.athena.ania.agent.client.message;

import java.util.HashMap;
import java.util.Map;

public class MessageConverterFactory {

    /**
     * Static and shared by every caller; registering again under the same type pair replaces the
     * earlier converter.
     */
    private static final Map<Integer, Map<Integer, MessageConverter>> converters = new HashMap<>();

    public static void registerConverter(Integer agentType, Integer agentSubType, MessageConverter converter) {
        Map<Integer, MessageConverter> converterMap = converters.get(agentType);
        if (null == converterMap) {
            converterMap = new HashMap<>();
            converterMap.put(agentSubType, converter);
            converters.put(agentType, converterMap);
        } else {
            converterMap.put(agentSubType, converter);
        }
    }

    /**
     * Returns null when either key is null or when nothing is registered for the pair.
     */
    public static MessageConverter getConverter(Integer agentType, Integer agentSubType) {
        if (agentType == null || agentSubType == null) {
            return null;
        }
        Map<Integer, MessageConverter> converterMap = converters.get(agentType);
        if (converterMap == null) {
            return null;
        }
        MessageConverter converter = converterMap.get(agentSubType);
        return converter;
    }

}
