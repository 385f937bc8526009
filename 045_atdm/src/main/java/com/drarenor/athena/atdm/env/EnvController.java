/*
 * Serves two diagnostic GET endpoints: one refreshes the remote properties bean and returns it,
 * the other runs a one-document tenant query through three MongoTemplate connections and answers
 * "OK" once all three return.
 */
package com.drarenor.athena.atdm.env;

import com.drarenor.athena.atdm.RemoteProperties;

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
@RequestMapping
public class EnvController {

    @Autowired
    RemoteProperties envProperties;
    @Resource
    protected MongoTemplate recycleMongoTemplate;
    @Resource
    protected MongoTemplate terminateDataMongoTemplate;

    @Resource
    protected MongoTemplate dataUniformityMongoTemplate;

    @GetMapping("api/env")
    public ResponseEntity<?> home(){
        // refresh() runs on every request before the bean is serialized, so the body shows its
        // state after that call.
        this.envProperties.refresh();
        return ResponseEntity.ok(envProperties);
    }

    @GetMapping(value = "api/env/test/mongo", produces = "application/json; charset=utf-8")
    public ResponseEntity<?> testMongo(){
        // Each find reads at most one document from the WFATHENA collection; if any template
        // throws, the exception propagates and "OK" is never returned.
        Query query = Query.query(Criteria.where("tenantId").is("WFATHENA")).limit(1);
        Object o = recycleMongoTemplate.find(query, Map.class, "WFATHENA");
        query = Query.query(Criteria.where("tenantId").is("WFATHENA")).limit(1);
        o = terminateDataMongoTemplate.find(query, Map.class, "WFATHENA");
        query = Query.query(Criteria.where("tenantId").is("WFATHENA")).limit(1);
        o = dataUniformityMongoTemplate.find(query, Map.class, "WFATHENA");
        return ResponseEntity.ok("OK");
    }
}
