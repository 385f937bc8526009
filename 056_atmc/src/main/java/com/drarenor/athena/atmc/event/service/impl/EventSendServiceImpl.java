/*
 * Publishes event message strings through Spring AMQP's RabbitTemplate to one fixed exchange with
 * one fixed routing key.
 */
package com.drarenor.athena.atmc.event.service.impl;

import com.drarenor.athena.atmc.event.service.EventSendService;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EventSendServiceImpl implements EventSendService {

    @Autowired
    private RabbitTemplate rabbitTemplate;

    @Override
    public void sendEventMqMessage(String message) {
        // The call returns once the template hands the message over; which queues receive it
        // depends on the exchange's bindings.
        rabbitTemplate.convertAndSend("athena.event.message", "athena.event.message.abt", message);
    }
}
