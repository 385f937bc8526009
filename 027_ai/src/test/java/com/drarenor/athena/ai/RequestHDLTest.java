/*
 * Runs a chat round trip against an embedded Kafka broker. A background thread plays the answering
 * service: it reads each task from topic AI and publishes a copy with Data set to "hello" to the
 * topic named in the task's Athena_ID. The test calls RequestHDL.requestChatGPT with a 60-second
 * timeout and one partition, and expects code 0 and that Data in the returned text.
 */
package com.drarenor.athena.ai;

import com.drarenor.athena.ai.enums.ChatGPTData;
import com.drarenor.athena.ai.enums.RHResult;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.Test;
import org.springframework.kafka.test.EmbeddedKafkaBroker;

import java.time.Duration;
import java.util.Collections;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RequestHDLTest {

    @Test
    void chatTaskIsAnsweredOverKafka() throws Exception {
        // One broker with controlled shutdown, one partition per topic, and the topics AI and
        // athena-user created up front; the single partition matches the topicqty of 1 passed
        // below.
        EmbeddedKafkaBroker broker = new EmbeddedKafkaBroker(1, true, 1, "AI", "athena-user");
        // Starts the broker; getBrokersAsString only has addresses once this has run.
        broker.afterPropertiesSet();
        String url = broker.getBrokersAsString();
        Thread aiService = new Thread(() -> {
            Properties props = new Properties();
            props.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, url);
            props.put(ConsumerConfig.GROUP_ID_CONFIG, "ai-service");
            // Reading from earliest means a task written before this thread's group gets its
            // partition is still seen.
            props.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
            props.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
            props.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
            ObjectMapper mapper = new ObjectMapper();
            try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(props)) {
                consumer.subscribe(Collections.singletonList("AI"));
                while (!Thread.currentThread().isInterrupted()) {
                    for (ConsumerRecord<String, String> task : consumer.poll(Duration.ofMillis(200))) {
                        ObjectNode answer = (ObjectNode) mapper.readTree(task.value());
                        answer.put("Data", "hello");
                        // The answer keeps every field of the task, Task_ID included, so a waiter
                        // matching on Task_ID recognises it.
                        Producer.produce(url, answer.get("Athena_ID").asText(), answer.toString());
                    }
                }
            } catch (Exception ignored) {
            }
        });
        aiService.start();
        try {
            RHResult result = new RequestHDL().requestChatGPT(url, "AI", "ChatGPT", "1", "athena-user", new ChatGPTData(), 60, 1);
            assertEquals(0, result.code);
            assertTrue(result.data.contains("\"Data\":\"hello\""));
        } finally {
            // The interrupt stops the loop after its current poll, and destroying the broker in
            // finally stops it even when an assertion fails.
            aiService.interrupt();
            broker.destroy();
        }
    }
}
