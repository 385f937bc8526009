/*
 * Runs the whole atdm program on a random port against the stub backends. It drives the REST
 * endpoints through TestRestTemplate and reads status, response and errorMessage from the returned
 * envelope maps. Every request signs in afresh through headers(). Beans from the same context are
 * used to seed or observe shared state: Redis keys, the event bus, the footprint queue and the DMC
 * token bean. The quartz job is triggered directly rather than waited for.
 */
package com.drarenor.athena.atdm;

import com.drarenor.athena.atdm.datasource.process.dataUniformity.eventbus.DataUniformityEvent;
import com.drarenor.athena.atdm.importstatistics.entity.DMCTokenBean;
import com.drarenor.athena.atdm.importstatistics.quartz.QuartzTask;
import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The program through its own wiring, against the backends of stubs/backends.sh. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AtdmProgramJobsTest {

    /**
     * Bound to the random port, so relative paths reach this program.
     */
    @Autowired
    private TestRestTemplate http;

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Autowired
    private QuartzTask quartzTask;

    @Autowired
    private DMCTokenBean dmcTokenBean;

    @Autowired
    private AsyncEventBus asyncEventBus;

    @Autowired
    private RabbitTemplate rabbitTemplate;

    /**
     * Signs in at the IAM stub as atdm-user atdm-u1 of tenant atdm-t1 on every call, so each
     * request carries a fresh token, and sets JSON as the content type.
     */
    private static HttpHeaders headers() {
        Map<String, Object> body = new HashMap<>();
        body.put("tenantId", "atdm-t1");
        body.put("userId", "atdm-u1");
        body.put("passwordHash", "atdm-test");
        Map<?, ?> res = new RestTemplate().postForObject("http://localhost:9999/api/iam/v2/identity/login", body, Map.class);
        HttpHeaders headers = new HttpHeaders();
        headers.add("token", (String) res.get("token"));
        headers.setContentType(MediaType.APPLICATION_JSON);
        return headers;
    }

    private ResponseEntity<Map> get(String path) {
        return http.exchange(path, HttpMethod.GET, new HttpEntity<>(headers()), Map.class);
    }

    /**
     * Wraps the given action JSON with one row I-1 under "item" and posts it to submit/task.
     */
    private Map<?, ?> submit(String action) {
        String body = "{\"action\":" + action + ",\"data\":{\"item\":[{\"item_no\":\"I-1\"}]}}";
        return http.postForObject("/api/atdm/v1/action/submit/task", new HttpEntity<>(body, headers()), Map.class);
    }

    /** A task card's composite action runs over the submitted items; a submit without data is refused. */
    @Test
    void taskActionIsSubmitted() {
        // backlogId 1001 with two rows; the response echoes requestData, so the size check shows
        // both rows were taken.
        String body = "{\"action\":{\"category\":\"UIBOT\",\"actionId\":\"composite-action\",\"executeContext\":{\"backlogId\":1001,"
                + "\"tmActivityId\":\"a1\"}},\"data\":{\"item\":[{\"item_no\":\"I-1\"},{\"item_no\":\"I-2\"}]}}";
        Map<?, ?> res = http.postForObject("/api/atdm/v1/action/submit/task", new HttpEntity<>(body, headers()), Map.class);

        Map<?, ?> result = (Map<?, ?>) res.get("response");
        assertEquals(true, result.get("executeState"));
        assertEquals(2, ((List<?>) ((Map<?, ?>) result.get("requestData")).get("item")).size());

        // The same action with no "data" field is refused with status 500 rather than an HTTP
        // error.
        res = http.postForObject("/api/atdm/v1/action/submit/task", new HttpEntity<>(
                "{\"action\":{\"category\":\"UIBOT\",\"actionId\":\"composite-action\"}}", headers()), Map.class);
        assertEquals(500, res.get("status"));
        assertTrue(((String) res.get("errorMessage")).contains("submitAction.data为null"));
    }

    /** Rule: one submit carries at most 2000 rows of a data set. */
    @Test
    void submitOverTwoThousandRowsIsRefused() {
        // 2001 copies is one past the limit, so the refusal comes from the count alone.
        String rows = String.join(",", java.util.Collections.nCopies(2001, "{\"item_no\":\"I\"}"));
        String body = "{\"action\":{\"category\":\"UIBOT\",\"actionId\":\"composite-action\",\"executeContext\":{\"tmActivityId\":\"a1\"}},"
                + "\"data\":{\"item\":[" + rows + "]}}";
        Map<?, ?> res = http.postForObject("/api/atdm/v1/action/submit/task", new HttpEntity<>(body, headers()), Map.class);

        assertEquals(500, res.get("status"));
        assertTrue(((String) res.get("errorMessage")).contains("submit.task.size.overflow"));
    }

    /** uibot's query of a task's data with metadata pages the rows by their keys; a query without context is refused. */
    @Test
    void taskDataIsQueriedWithMetadata() {
        // One RAWDATA source keyed by item_no, with its rows inline and metadata marking "item" as
        // an array object.
        String set = "\"dataSourceSet\":{\"mainDatasource\":\"item\",\"dataSourceList\":[{\"name\":\"item\",\"type\":\"RAWDATA\","
                + "\"dataKeys\":[\"item_no\"],\"metadataFields\":[{\"name\":\"item\",\"dataType\":\"object\",\"array\":true}],"
                + "\"rawData\":{\"item\":[{\"item_no\":\"I-1\"},{\"item_no\":\"I-2\"}]}}]}";
        String path = "/api/atdm/v1/data/query/by/backlog/withmetadata";
        Map<?, ?> res = http.postForObject(path, new HttpEntity<>("{\"executeContext\":{\"backlogId\":1002}," + set + "}", headers()), Map.class);

        Map<?, ?> result = (Map<?, ?>) res.get("response");
        assertEquals(2, ((List<?>) ((Map<?, ?>) result.get("pageData")).get("item")).size());
        // The index key is each key value followed by ';', so row I-2 at position 1 is indexed as
        // "I-2;" to 1.
        assertEquals(1, ((Map<?, ?>) ((Map<?, ?>) result.get("pageDataIndex")).get("item")).get("I-2;"));

        // The same set without executeContext fails with a message naming getExecuteContext.
        res = http.postForObject(path, new HttpEntity<>("{" + set + "}", headers()), Map.class);
        assertEquals(500, res.get("status"));
        assertTrue(((String) res.get("errorMessage")).contains("getExecuteContext"));
    }

    /** Rule: uibot's abnormal-data processors keep (process start) or drop the rows of the inconsistent business keys. */
    @Test
    void abnormalRowsAreRetainedOrRemoved() {
        // Both processors get the same two rows and one para whose bk is JSON text escaped twice,
        // naming I-2 as the inconsistent key.
        for (String service : new String[]{"retainAbnormalDataService", "removeAbnormalDataService"}) {
            String body = "{\"executeContext\":{},\"dataSourceSet\":{\"dataSourceList\":[{\"name\":\"item\",\"type\":\"RAWDATA\","
                    + "\"dataKeys\":[\"item_no\"],\"rawData\":{\"item\":[{\"item_no\":\"I-1\"},{\"item_no\":\"I-2\"}]},\"dataSourceProcessors\":"
                    + "[{\"type\":\"service\",\"serviceName\":\"" + service + "\",\"paras\":[{\"bk\":\"{\\\"item_no\\\":\\\"I-2\\\"}\",\"cardId\":\"w1\"}]}]}]}}";
            Map<?, ?> res = http.postForObject("/api/atdm/v1/data/query/by/backlog", new HttpEntity<>(body, headers()), Map.class);

            List<?> rows = (List<?>) ((Map<?, ?>) ((Map<?, ?>) res.get("response")).get("pageData")).get("item");
            assertEquals(1, rows.size());
            // Retain leaves only I-2 and remove leaves only I-1.
            assertEquals(service.startsWith("retain") ? "I-2" : "I-1", ((Map<?, ?>) rows.get(0)).get("item_no"));
        }
    }

    /** Rule: a kept row whose field is empty gets the new value of the inconsistent data. */
    @Test
    void abnormalRowWithEmptyFieldGetsNewValue() {
        // Row I-2 has qty null, and the para carries differentData qty 5 for it.
        String body = "{\"executeContext\":{},\"dataSourceSet\":{\"dataSourceList\":[{\"name\":\"item\",\"type\":\"RAWDATA\","
                + "\"dataKeys\":[\"item_no\"],\"rawData\":{\"item\":[{\"item_no\":\"I-1\",\"qty\":1},{\"item_no\":\"I-2\",\"qty\":null}]},"
                + "\"dataSourceProcessors\":[{\"type\":\"service\",\"serviceName\":\"retainAbnormalDataService\",\"paras\":"
                + "[{\"bk\":\"{\\\"item_no\\\":\\\"I-2\\\"}\",\"cardId\":\"w1\",\"differentData\":{\"qty\":5}}]}]}]}}";
        Map<?, ?> res = http.postForObject("/api/atdm/v1/data/query/by/backlog", new HttpEntity<>(body, headers()), Map.class);

        List<?> rows = (List<?>) ((Map<?, ?>) ((Map<?, ?>) res.get("response")).get("pageData")).get("item");
        // After retaining, the only row is I-2, and its new value lands under the field name
        // prefixed with new_.
        assertEquals(5, ((Map<?, ?>) rows.get(0)).get("new_qty"), res.toString());
    }

    /** Rule: a merged submit whose first action carries no execute context is run. */
    @Test
    void mergedSubmitWithoutContextIsRun() {
        // A JSON array of one submit whose action has no executeContext.
        String body = "[{\"action\":{\"category\":\"UIBOT\",\"actionId\":\"composite-action\"},\"data\":{\"item\":[{\"item_no\":\"I-1\"}]}}]";
        Map<?, ?> res = http.postForObject("/api/atdm/v1/action/submit/mergeTask", new HttpEntity<>(body, headers()), Map.class);

        assertEquals(200, res.get("status"), res.toString());
    }

    /** The reset removes the atdm cache keys and leaves other keys alone. */
    @Test
    void cacheResetRemovesAtdmKeys() {
        // One key under the atdm:cache: prefix and one outside it, so the reset is checked both
        // ways.
        redisTemplate.opsForValue().set("atdm:cache:sample", "v");
        redisTemplate.opsForValue().set("other:cache:sample", "v");

        assertEquals(200, get("/api/atdm/v1/cache/reset?size=1").getBody().get("status"));

        assertFalse(redisTemplate.hasKey("atdm:cache:sample"));
        // delete returns true only if the key still existed, which proves the reset kept it; it
        // also removes the key afterwards.
        assertTrue(redisTemplate.delete("other:cache:sample"));
    }

    /** The remote URLs are shown and the three Mongo templates answer. */
    @Test
    void envShowsUrlsAndPingsMongo() {
        // espUri must equal the stub backends' base URL.
        assertEquals("http://localhost:9999", get("/api/env").getBody().get("espUri"));
        assertEquals("OK", http.exchange("/api/env/test/mongo", HttpMethod.GET, new HttpEntity<>(headers()), String.class).getBody());
    }

    /** The scheduled refresh signs in to DMC and keeps the new user token. */
    @Test
    void dmcTokenIsRefreshed() {
        // May be null before the first refresh; the check only needs a different value afterwards.
        String before = dmcTokenBean.getToken();

        quartzTask.refreshToken();

        assertNotNull(dmcTokenBean.getToken());
        assertNotEquals(before, dmcTokenBean.getToken());
    }

    /** A submitted action posts a data-uniformity event for its backlog. */
    @Test
    void submitPostsDataUniformityEvent() throws Exception {
        // Filled on the bus's executor thread, so the test waits on the queue rather than reading
        // a list.
        BlockingQueue<DataUniformityEvent> events = new LinkedBlockingQueue<>();
        Object subscriber = new Object() {
            @Subscribe
            public void on(DataUniformityEvent event) {
                events.add(event);
            }
        };
        // Registered before the submit so the event can't be missed, and unregistered in finally
        // so later tests don't fill this queue.
        asyncEventBus.register(subscriber);
        try {
            Map<?, ?> res = submit("{\"category\":\"UIBOT\",\"actionId\":\"composite-action\",\"executeContext\":{\"backlogId\":9009,\"tmActivityId\":\"a9\"}}");

            assertEquals(200, res.get("status"));
            // poll returns null after 10 seconds, and the next line then throws
            // NullPointerException.
            DataUniformityEvent event = events.poll(10, TimeUnit.SECONDS);
            assertEquals(9009L, event.getContent().getBacklogId());
            assertEquals("a9", event.getContent().getTmActivityId());
        } finally {
            asyncEventBus.unregister(subscriber);
        }
    }

    /**
     * An ESP action is sent to ESP and leaves a footprint in RabbitMQ; a service MDC does not hold fails there, one it
     * holds is carried out by the product system behind ESP, which answers the rows it kept.
     */
    @Test
    void espCallLeavesFootprint() {
        // nanoTime makes a service name MDC has never held, so the first submit must fail.
        String service = "footprint" + System.nanoTime() + ".item.update";
        String action = "{\"category\":\"ESP\",\"actionId\":\"esp_item.update\",\"serviceId\":{\"tenant_id\":\"atdm-t1\","
                + "\"prod\":\"E10\",\"uid\":\"e10-uid\",\"name\":\"" + service + "\",\"hostAcct\":\"atdm-u1\"}}";

        Map<?, ?> res = submit(action);
        assertEquals(500, res.get("status"));
        // Before registration the ESP call fails, and the errorMessage carries error code -1.
        assertTrue(((String) res.get("errorMessage")).contains("错误码:-1"));

        // Registers the service for tenant atdm-t1 under provider E10, the prod named in
        // serviceId.
        new RestTemplate().postForObject("http://localhost:9999/restful/standard/mdc/StdApiMetadata/Update",
                Map.of("api_data", List.of(Map.of("api_name", service, "tenant_id", "atdm-t1", "provider", "E10"))), Map.class);
        res = submit(action);
        assertEquals(200, res.get("status"), res.toString());
        // The product system answers the same row it was sent.
        assertEquals(List.of(Map.of("item_no", "I-1")), ((Map<?, ?>) ((Map<?, ?>) res.get("response")).get("data")).get("item"));
        boolean found = false;
        // Waits up to 10 seconds for the first message, then 2 seconds for each next one. It stops
        // at an empty queue or at the first message naming this service, which skips other tests'
        // footprints.
        for (Message m = rabbitTemplate.receive("FootprintEventQueue", 10_000); m != null && !found;
             m = rabbitTemplate.receive("FootprintEventQueue", 2_000)) {
            found = new String(m.getBody()).contains(service);
        }
        assertTrue(found);
    }

    /** Rule: a row whose remark mentions an error is carried out like any other. */
    @Test
    void espRowMentioningErrorIsCarriedOut() {
        String service = "remark" + System.nanoTime() + ".item.update";
        // Registered before the submit, so the only variable left is the row's remark text.
        new RestTemplate().postForObject("http://localhost:9999/restful/standard/mdc/StdApiMetadata/Update",
                Map.of("api_data", List.of(Map.of("api_name", service, "tenant_id", "atdm-t1", "provider", "E10"))), Map.class);
        String body = "{\"action\":{\"category\":\"ESP\",\"actionId\":\"esp_item.update\",\"serviceId\":{\"tenant_id\":\"atdm-t1\","
                + "\"prod\":\"E10\",\"uid\":\"e10-uid\",\"name\":\"" + service + "\",\"hostAcct\":\"atdm-u1\"}},"
                + "\"data\":{\"item\":[{\"item_no\":\"I-1\",\"remark\":\"count error fixed\"}]}}";
        Map<?, ?> res = http.postForObject("/api/atdm/v1/action/submit/task", new HttpEntity<>(body, headers()), Map.class);

        assertEquals(200, res.get("status"), res.toString());
        // The remark comes back unchanged, so the word in it changed nothing.
        assertEquals(List.of(Map.of("item_no", "I-1", "remark", "count error fixed")),
                ((Map<?, ?>) ((Map<?, ?>) res.get("response")).get("data")).get("item"));
    }

    /** The picture goes to the OCR service as plain text and its answer comes back; a refused picture is an OCR error. */
    @Test
    void certPictureIsRecognised() throws Exception {
        // A 3 by 2 RGB PNG written in memory; its width is what the OCR stub reports back.
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(3, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        HttpHeaders headers = headers();
        // Plain text, because the body is the picture as a Base64 string.
        headers.setContentType(MediaType.TEXT_PLAIN);
        String path = "/api/atdm/v1/datasnap/rest/TServerMethods1/PictureRecognition/f1";

        Map<?, ?> res = http.postForObject(path, new HttpEntity<>(java.util.Base64.getEncoder().encodeToString(png.toByteArray()), headers), Map.class);
        assertEquals(3, ((Map<?, ?>) res.get("response")).get("width"));

        // A Base64 string that the test expects to be refused as not a picture, with status 500.
        res = http.postForObject(path, new HttpEntity<>("aGVsbG8=", headers), Map.class);
        assertEquals(500, res.get("status"));
        assertTrue(((String) res.get("errorMessage")).contains("body is not a picture"));
    }
}
