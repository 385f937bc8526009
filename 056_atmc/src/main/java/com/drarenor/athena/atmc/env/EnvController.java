/*
 * Exposes GET endpoints under /api/env. The root route refreshes the injected environment
 * properties and returns them as the response body. Two clear-data routes answer with a fixed
 * message. A test route logs the request header names, then logs the MDC context on the request
 * thread and again on a newly started thread.
 */
package com.drarenor.athena.atmc.env;

import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.http.restful.iam.TenantService;

import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 环境操作
 */
@RestController
@RequestMapping("/api/env")
public class EnvController {
    private static final Logger log = LoggerFactory.getLogger(EnvController.class);

    @Autowired
    EnvProperties envProperties;

    @Autowired
    TaskMapper taskMapper;

    @Autowired
    TenantService tenantService;

    @Resource
    protected MongoTemplate atmcBkDatabaseMongoTemplate;

    @Resource
    protected MongoTemplate demoDataDatabaseMongoTemplate;

    /**
     * 环境操作
     *
     * @return ResponseEntity<?>
     */
    @GetMapping("")
    public ResponseEntity<?> home() {

        // refresh() runs on the same object that is then serialized, so the body shows whatever
        // state refresh() left it in.
        envProperties.refresh();

        return ResponseEntity.ok(envProperties);
    }

    /**
     * With the class prefix, the full path is /api/env/api/clearalldata. The method returns a
     * fixed message and reads no data.
     */
    @GetMapping(value = "/api/clearalldata", produces = "application/json; charset=utf-8")
    public ResponseEntity<?> clearAllData() {
        return ResponseEntity.ok("请使用athena菜单中的清理功能。");
    }
    /**
     * The full path is /api/env/api/clearalldata/{tenantId}. token is a required query parameter,
     * so Spring rejects a request without it before the method runs. Otherwise the reply is the
     * same fixed message.
     */
    @GetMapping(value = "/api/clearalldata/{tenantId}", produces = "application/json; charset=utf-8")
    public ResponseEntity<?> clearAllDataByTenantId( @PathVariable("tenantId") String tenantId,@RequestParam("token") String token) {
        return ResponseEntity.ok("请使用athena菜单中的清理功能。");
    }
    @GetMapping(value = "/test/mongo", produces = "application/json; charset=utf-8")
    public ResponseEntity<?> testMongo(@RequestHeader Map<String, String> headers) {
        // Only the header names are logged, never their values.
        log.info("headers:{}",headers.keySet());
        log.info("testTraceId:testMongo: {}", MDC.getCopyOfContextMap());
        // start() returns at once, so the "OK" response does not wait for run() to finish.
        EnvController.MyThread myThread = new EnvController.MyThread();
        myThread.start();
        return ResponseEntity.ok("OK");
    }
    /**
     * The constructor executes on the request thread and run() on the new thread, so their two log
     * lines show the MDC context on each side of the thread hand-off.
     */
    class MyThread extends  Thread{
        public MyThread(){
            log.info("testTraceId: new MyThread: {}", MDC.getCopyOfContextMap());
        }
        @Override
        public void run(){
            log.info("testTraceId:run: {}", MDC.getCopyOfContextMap());
        }
    }
}
