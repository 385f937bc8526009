/*
 * Test endpoints that push devops messages by hand. One publishes an arbitrary JSON map straight
 * to a RabbitMQ queue. The other parses a JSON body into a process message and hands it to
 * DevopsService. Both return their input unchanged as the response body.
 */
package com.drarenor.athena.atmc.devops;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.devops.model.DevopsProcessMqDTO;
import com.drarenor.athena.atmc.devops.service.DevopsService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/api/test/devops")
public class DevopsTestController {
    private static final Logger log = LoggerFactory.getLogger(DevopsTestController.class);

    @Autowired
    private RabbitTemplate rabbitTemplate;

    @Autowired
    private DevopsService devopsService;

    @Deprecated
    public ResponseEntity<?> sendMockBpmTask(@RequestBody Map data) {
        // The empty exchange name is RabbitMQ's default exchange, so the serialized map goes
        // directly to the queue whose name matches the routing key.
        rabbitTemplate.convertAndSend("", "BPM_ERROR_TO_ATMC", JsonUtils.objectToString(data));
        return ResponseEntity.ok(data);
    }

    @Deprecated
    public ResponseEntity<?> sendEspNormalTask(@RequestBody String data) {
        // The raw string is parsed first, so a body that is not valid for DevopsProcessMqDTO fails
        // before anything is sent.
        DevopsProcessMqDTO message = JsonUtils.jsonToObject(data, DevopsProcessMqDTO.class);
        devopsService.sendProcessMessage(message);
        return ResponseEntity.ok(data);
    }

}
