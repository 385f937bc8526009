package com.drarenor.athena.ai;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;

import java.util.Properties;

public class Producer {

    // Sends one JSON task to the topic on the Kafka bootstrap servers given by url and waits for the broker ack.
    public static void produce(String url, String topic, String json) throws Exception {
        Properties props = new Properties();
        props.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, url);
        props.put(ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
        props.put(ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(props)) {
            // get() blocks until the broker acknowledges and rethrows a send failure. The record
            // has no key, so the producer picks the partition.
            producer.send(new ProducerRecord<>(topic, json)).get();
        }
    }
}
