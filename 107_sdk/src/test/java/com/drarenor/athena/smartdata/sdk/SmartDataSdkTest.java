/*
 * Exercises the smart data SDK end to end against local services on port 9999 and RabbitMQ on
 * 5672. It first obtains a token by logging in a fresh tenant. It then configures
 * DatasourceProxyInitialize for a region and queries it with and without a model id. Finally it
 * configures EspProxyInitialize with broker and platform addresses and checks an InvokerProxy call
 * by its answer and by the two footprint messages the call publishes.
 */
package com.drarenor.athena.smartdata.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.esp.sdk.model.RequestModel;
import com.drarenor.athena.esp.sdk.model.ResponseModel;
import com.drarenor.athena.smartdata.sdk.config.DatasourceUrl;
import com.drarenor.athena.smartdata.sdk.exception.CustomException;
import com.drarenor.athena.smartdata.sdk.util.DataSourceUtil;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The smart data SDK as 107 and 108 build it, against stubs/ (platform stand-in on 9999 for IAM, DCP and ESP, RabbitMQ on
 * 5672): the DCP address of the region comes from conf/datasource-proxy.properties, a model query of the token's tenant answers
 * its rows under "data" (the stand-in's DCP has none), one without a model is refused with the DCP's error; an ESP call through
 * InvokerProxy returns ESP's answer and leaves its request and response footprints on the footprint exchange.
 */
class SmartDataSdkTest {

    @Test
    void datasourceQueryAndEspCallWithFootprints() throws Exception {
        // nanoTime modulo 100000 keeps at most five digits, e.g. a nanoTime ending in 1234567
        // yields sdkT34567, so repeated runs rarely share a tenant.
        String tenant = "sdkT" + System.nanoTime() % 100000;
        String login = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:9999/api/iam/v2/identity/login"))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(JSON.toJSONString(
                        Map.of("tenantId", tenant, "userId", "u1", "passwordHash", "h", "identityType", "token")))).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        // The login answer is JSON, and its token field is later passed as the user token to
        // getData.
        String token = JSON.parseObject(login).getString("token");

        DatasourceProxyInitialize.initConfig("cn_test", "", "");
        // Region cn_test is expected to resolve to the property key digiDCP.cn.test.url.
        assertEquals(DataSourceUtil.getPropertyValueByKey("digiDCP.cn.test.url"), DatasourceUrl.getDcpUrl());
        // The model id is passed in a mutable HashMap; the tenant appears in two argument
        // positions, with one company c1 and one role endUser.
        Map<String, Object> rows = DatasourceProxyInitialize.getData("dcp", new HashMap<>(Map.of("modelId", "m1")), tenant, "zh_CN",
                token, "u1", tenant, List.of(Map.of("eocCompanyId", "c1")), List.of("endUser"), "msg1");
        JSONObject data = JSON.parseObject(JSON.toJSONString(rows)).getJSONObject("data");
        // Joining code, rows and tenant into one string lets a single assertion cover code 200, an
        // empty data array and the tenant echoed back, e.g. 200:[]:sdkT34567.
        assertEquals("200:[]:" + tenant, rows.get("code") + ":" + data.getJSONArray("data") + ":" + data.getString("tenantId"));
        // An empty parameter map has no modelId, and the refusal arrives as a CustomException
        // carrying code 400 and the message.
        CustomException refused = assertThrows(CustomException.class, () -> DatasourceProxyInitialize.getData("dcp", new HashMap<>(),
                tenant, "zh_CN", token, "u1", tenant, List.of(), List.of(), "msg2"));
        assertEquals("400:modelId is required", refused.getErrorCode() + ":" + refused.getErrorMessage());

        // Broker host, port, user, password and virtual host come first, followed by four platform
        // addresses, all on port 9999 here.
        EspProxyInitialize.initConfig("localhost", 5672, "guest", "guest", "/", "http://localhost:9999", "http://localhost:9999",
                "http://localhost:9999", "http://localhost:9999");
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost("localhost");
        try (Connection connection = factory.newConnection(); Channel channel = connection.createChannel()) {
            // Declaring the durable direct exchange lets the binding succeed even if nothing has
            // declared it yet. The no-argument queueDeclare gives a server-named, exclusive,
            // auto-delete queue that lives only as long as this connection.
            channel.exchangeDeclare("footprint", "direct", true);
            String queue = channel.queueDeclare().getQueue();
            // Only messages routed with the key FootprintEvent reach the queue.
            channel.queueBind(queue, "footprint", "FootprintEvent");
            RequestModel request = new RequestModel();
            request.setHostProd("Athena");
            request.setTenantId(tenant);
            request.setServiceProd("E10");
            request.setServiceProdUid("e10uid");
            request.setServiceName("item.get");
            request.setBodyJsonString("{\"std_data\":{\"parameter\":{\"item_no\":\"A1\"}}}");
            ResponseModel response = InvokerProxy.invokeRestSync(request);
            // The answer is checked for the product system error, and the full body becomes the
            // failure message.
            assertTrue(response.getBodyJsonString().contains("no product system E10"), response.getBodyJsonString());
            List<JSONObject> footprints = new ArrayList<>();
            // Footprints may arrive after the call returns, so the queue is polled with
            // auto-acknowledge up to 50 times, sleeping 100 ms whenever it is empty, until two
            // messages are read.
            for (int i = 0; i < 50 && footprints.size() < 2; i++) {
                GetResponse got = channel.basicGet(queue, true);
                if (got == null) {
                    Thread.sleep(100);
                } else {
                    footprints.add(JSON.parseObject(new String(got.getBody(), StandardCharsets.UTF_8)));
                }
            }
            // Sorting by type puts request before response ("req" orders before "res") whatever
            // order they arrived in.
            footprints.sort(Comparator.comparing(f -> f.getString("type")));
            assertEquals("request:" + tenant + ",response:" + tenant, footprints.get(0).getString("type") + ":"
                    + footprints.get(0).getString("tenantId") + "," + footprints.get(1).getString("type") + ":" + footprints.get(1).getString("tenantId"));
            // The response footprint carries the same body the caller received.
            assertTrue(footprints.get(1).getString("bodyJsonString").contains("no product system E10"));
        }
    }
}
