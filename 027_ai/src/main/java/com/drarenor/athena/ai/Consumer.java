/*
 * Waits for the reply to one task by reading the reply topic's partitions directly, with no
 * consumer group and no offset commits, and wraps the outcome in an RHResult through
 * utility.genResult. Unrelated records on the topic are read and passed over.
 */
package com.drarenor.athena.ai;

import com.drarenor.athena.ai.enums.RHResult;
import com.drarenor.athena.ai.utilities.utility;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Consumer {

    // Listens on the answer topic named by auth_user (partitions 0..topicqty-1) from its current end
    // and returns the first answer whose Task_ID matches, or code -5 after timeout seconds.
    public static RHResult consume(String url, String auth_user, String task_id, int timeout, int topicqty) throws Exception {
        Properties props = new Properties();
        props.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, url);
        // No group id is set and nothing is committed, so each call starts fresh from the end of
        // the topic.
        props.put(ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG, "false");
        props.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
        props.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
        ObjectMapper mapper = new ObjectMapper();
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(props)) {
            List<TopicPartition> partitions = new ArrayList<>();
            // At least partition 0 is read even when topicqty is 0 or negative; topicqty 3 reads
            // partitions 0, 1 and 2.
            for (int i = 0; i < Math.max(topicqty, 1); i++) {
                partitions.add(new TopicPartition(auth_user, i));
            }
            consumer.assign(partitions);
            consumer.seekToEnd(partitions);
            // seekToEnd is lazy, and asking for each position resolves the end offset now; that
            // fixes the start point, so only records written after this moment are read.
            partitions.forEach(consumer::position);
            // Seconds become milliseconds in long arithmetic: a timeout of 60 gives a deadline
            // 60000 ms ahead.
            long deadline = System.currentTimeMillis() + timeout * 1000L;
            while (System.currentTimeMillis() < deadline) {
                // Each poll waits up to 500 ms, so the loop can run about half a second past the
                // deadline.
                for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(500))) {
                    // A record that is not JSON makes readTree throw, and the exception leaves
                    // consume.
                    JsonNode node = mapper.readTree(record.value());
                    // A record without Task_ID reads as an empty string, which matches only an
                    // empty task_id.
                    if (task_id.equals(node.path("Task_ID").asText())) {
                        return utility.genResult(0, "success", record.value());
                    }
                }
            }
        }
        return utility.genResult(-5, "timeout", "");
    }
}
