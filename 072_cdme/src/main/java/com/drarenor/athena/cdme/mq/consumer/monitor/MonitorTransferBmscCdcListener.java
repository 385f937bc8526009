/*
 * Consumes BM_BMSC_CDC Kafka records, parses the string form of each record value as a JSON object
 * and passes it to executeDeliver on the monitor facade. The returned result decides whether the
 * record is acknowledged.
 */
package com.drarenor.athena.cdme.mq.consumer.monitor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.service.facade.detection.IMonitorFacadeService;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.kafka.support.Acknowledgment;
import org.springframework.stereotype.Component;

@Component("cdmeMonitorTransferBmscCdcListener")
public class MonitorTransferBmscCdcListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(MonitorTransferBmscCdcListener.class);
    private final IMonitorFacadeService monitorFacadeService;

    public MonitorTransferBmscCdcListener(IMonitorFacadeService monitorFacadeService) {
        this.monitorFacadeService = monitorFacadeService;
    }

    @KafkaListener(topics = "BM_BMSC_CDC", groupId = "CDME",
            containerFactory = "kafkaListenerContainerFactory", errorHandler = "cdmeConsumerAwareErrorHandler")
    public void consumeMonitorMsg(ConsumerRecord<?, ?> record, Acknowledgment ack) throws Exception {
        LOGGER.info("侦测引擎接收CDC的转发消息来自BMSC Topic为:[{}]", record.value());
        JSONObject recordJsonObject = JSON.parseObject(String.valueOf(record.value()));
        // Acknowledges only when the result reports success. A failed delivery leaves the record
        // unacknowledged, and exceptions thrown here go to the configured error handler.
        ResultDto resultDto = monitorFacadeService.executeDeliver(recordJsonObject);
        if (resultDto.getSuccess()) {
            ack.acknowledge();
        }
    }
}
