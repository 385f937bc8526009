/*
 * Declares the Redis pub/sub container that routes two channel topics to their listeners:
 * ANIA_SSE_DISCONNECT to SseDisconnectListener and ANIA_AGENT_SSE_STOP to AgentSseStopListener.
 */
package com.drarenor.athena.ania.configuration;

import com.drarenor.athena.ania.agent.server.AgentSseStopListener;
import com.drarenor.athena.ania.knowledge.listener.SseDisconnectListener;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.listener.ChannelTopic;
import org.springframework.data.redis.listener.RedisMessageListenerContainer;

/**
 * Subscribes the stream stop listeners to their Redis channels, so a stop reaches the instance that runs the stream.
 */
@Configuration
public class RedisListenerConfig {

    @Bean
    public RedisMessageListenerContainer redisMessageListenerContainer(RedisConnectionFactory redisConnectionFactory,
                                                                       SseDisconnectListener sseDisconnectListener,
                                                                       AgentSseStopListener agentSseStopListener) {
        RedisMessageListenerContainer container = new RedisMessageListenerContainer();
        // The container needs a connection factory before Spring starts it; without one it cannot
        // subscribe.
        container.setConnectionFactory(redisConnectionFactory);
        // Channel names are matched exactly, so a publisher that sends to a channel spelled
        // differently reaches neither listener.
        container.addMessageListener(sseDisconnectListener, new ChannelTopic("ANIA_SSE_DISCONNECT"));
        container.addMessageListener(agentSseStopListener, new ChannelTopic("ANIA_AGENT_SSE_STOP"));
        return container;
    }
}
