/*
 * Declares POST endpoints that manage MQTT connections and subscriptions. Connect, disconnect,
 * subscribe and unsubscribe each take an MqttRequest and return a string. Reset takes the same
 * request and returns nothing. A separate initializer takes a raw business-source string.
 */
package com.drarenor.athena.cdme.provider;

import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestBody;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.cdme.pojo.request.MqttRequest;

@DWRestfulService
public interface IMqttOpsService extends DWService {

    @DWRequestMapping(path = "/opt/mqtt/conn", method = DWRequestMethod.POST)
    String connect(@DWRequestBody MqttRequest mqttRequest);

    @DWRequestMapping(path = "/opt/mqtt/disconn", method = DWRequestMethod.POST)
    String disconnect(@DWRequestBody MqttRequest mqttRequest);

    @DWRequestMapping(path = "/opt/mqtt/sub", method = DWRequestMethod.POST)
    String sub(@DWRequestBody MqttRequest mqttRequest);

    @DWRequestMapping(path = "/opt/mqtt/unsub", method = DWRequestMethod.POST)
    String unsub(@DWRequestBody MqttRequest mqttRequest);

    /**
     * This path sits outside the /opt/mqtt prefix that the other connection endpoints share.
     */
    @DWRequestMapping(path = "/reset/connect", method = DWRequestMethod.POST)
    void reset(@DWRequestBody MqttRequest mqttRequest);

    /**
     * The body binds to a plain String rather than a request object, and the method declares that
     * it throws Exception.
     */
    @DWRequestMapping(path = "/init/businessSource", method = DWRequestMethod.POST)
    void initMqttByBusinessSource(@DWRequestBody String businessSource) throws Exception;
}
