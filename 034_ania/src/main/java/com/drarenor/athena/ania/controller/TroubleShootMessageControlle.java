/*
 * Accepts a JSON body over HTTP POST and, only while the troubleshoot switch is on, forwards it
 * unchanged to RabbitMQ as JSON. The caller gets a success result whether or not anything was
 * sent.
 */
package com.drarenor.athena.ania.controller;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.ResultBean;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/ania/messageFromAsa")
public class TroubleShootMessageControlle {

    private static final Logger log = LoggerFactory.getLogger(TroubleShootMessageControlle.class);

    @Value("${yunxin.businessLogQueueName}")
    private String businessLogQueueName;

    /**
     * This is read from configuration when the bean is created. When it is false, the endpoint
     * acknowledges the request and drops the body.
     */
    @Value("${yunxin.troubleshootMqOpen}")
    private boolean troubleshootMqOpen;

    @Resource
    private RabbitTemplate rabbitTemplate;

    /**
     * 开关打开时将消息投递至业务日志队列
     *
     * @param jsonObject
     * @return
     */
    @PostMapping("/messageFromAsa")
    public ResultBean messageFromAsa(@RequestBody JSONObject jsonObject) {
        if (troubleshootMqOpen) {
            // The converter is set on the injected template itself, so it stays in effect for
            // later sends through that same template.
            rabbitTemplate.setMessageConverter(new Jackson2JsonMessageConverter());
            // With this overload the queue name is used as the routing key on the template's
            // exchange.
            rabbitTemplate.convertAndSend(businessLogQueueName, jsonObject);
        }
        return ResultBean.success();
    }
}
