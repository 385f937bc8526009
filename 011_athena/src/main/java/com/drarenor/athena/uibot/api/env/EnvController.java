/*
 * Exposes two diagnostic GET endpoints under /api/env. One refreshes the injected environment
 * properties and returns them. The other runs a single-document query on each of four MongoDB
 * templates and returns "OK" once every query has finished without throwing.
 */
package com.drarenor.athena.uibot.api.env;

import com.drarenor.athena.uibot.env.EnvProperties;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/env")
public class EnvController {

    @Autowired
    EnvProperties envProperties;

    @Resource
    private MongoTemplate tagMongoTemplate;

    @Resource
    private MongoTemplate terminateDataMongoTemplate;

    @Resource
    private MongoTemplate afcDataMongoTemplate;

    @Resource
    private MongoTemplate designerMongoTemplate;

    @GetMapping("")
    public ResponseEntity<?> home() {
        // Refresh runs before the object is serialized, so the response carries the re-read
        // values.
        envProperties.refresh();
        return ResponseEntity.ok(envProperties);
    }


    /**
     * Each query is limited to one document with tenantId "WFATHENA". The results are not
     * inspected, so the endpoint only shows whether each template can reach its collection. A
     * failing template makes the exception propagate instead of returning "OK".
     */
    @GetMapping(value = "/test/mongo", produces = "application/json; charset=utf-8")
    public ResponseEntity<?> testMongo() {

        Query query = Query.query(Criteria.where("tenantId").is("WFATHENA")).limit(1);
        Object o = tagMongoTemplate.find(query, Map.class, "WFATHENA");

        query = Query.query(Criteria.where("tenantId").is("WFATHENA")).limit(1);
        o = terminateDataMongoTemplate.find(query, Map.class, "WFATHENA");

        query = Query.query(Criteria.where("tenantId").is("WFATHENA")).limit(1);
        o = afcDataMongoTemplate.find(query, Map.class, "report_function");
        query = Query.query(Criteria.where("tenantId").is("WFATHENA")).limit(1);
        o = designerMongoTemplate.find(query, Map.class, "user_designer_center");
        return ResponseEntity.ok("OK");
    }
}
