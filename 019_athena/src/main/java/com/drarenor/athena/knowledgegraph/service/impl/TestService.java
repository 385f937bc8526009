/*
 * Provides test and diagnostic endpoints for the knowledge-graph service. They cover batch
 * deletion of tenant-to-action relationships in two Neo4j domains, echo and tenant-version
 * lookups, canned JSON mock lists, Redis value-size reports, a translation passthrough, and
 * MongoDB-backed mock metadata with field filters. The Neo4j methods use two optional session
 * factories and start work on domain 1 before or alongside domain 2. The two Redis reports share
 * the same measuring loop and result layout and differ only in how they collect keys.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import com.alibaba.fastjson.JSON;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.kmservice.locale.Lang;
import com.drarenor.athena.knowledgegraph.domain.MockData;
import com.drarenor.athena.knowledgegraph.service.ITestService;
import com.drarenor.athena.knowledgegraph.service.KgInnerService;
import com.drarenor.athena.knowledgegraph.utils.AthenaUtils;
import com.drarenor.athena.knowledgegraph.utils.JsonUtil;
import com.drarenor.athena.knowledgegraph.utils.TranslateUtils;
import com.drarenor.athena.repository.neo4j.Activity2Repository;
import com.drarenor.athena.repository.neo4j.MonitorRuleRepository;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.neo4j.ogm.model.Result;
import org.neo4j.ogm.session.Session;
import org.neo4j.ogm.session.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.redis.RedisConnectionFailureException;
import org.springframework.data.redis.connection.DataType;
import org.springframework.data.redis.core.Cursor;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.ScanOptions;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

@Lang
@Service
public class TestService implements ITestService {

    private static final Logger log = LoggerFactory.getLogger(TestService.class);


    public TestService() {
        System.out.println("TestService..........");
        local = new ThreadLocal<>();

    }

    /**
     * Logger that the Redis report methods write their key lists, results and failures to.
     */
    private static Logger logger = LoggerFactory.getLogger(TestService.class);

    ThreadLocal<String> local;
    /**
     * Optional Neo4j session factory for the first domain; getTest02 and postTest05 run their
     * Cypher against it and against the second domain's factory.
     */
    @Autowired(required = false)
    @Qualifier("sessionFactoryForDomain1")
    SessionFactory sessionFactoryDomain1;

    @Autowired(required = false)
    @Qualifier("sessionFactoryForDomain2")
    SessionFactory sessionFactoryDomain2;


    @Autowired
    private StringRedisTemplate redisTemplate;

    @Autowired
    TranslateUtils translateUtils;

    /**
     * Tenant-scoped MongoDB template from which getMockMetaData loads MockData documents.
     */
    @Autowired
    @Qualifier("knowledgegraphTenant")
    MongoTemplate mongoTemplate;


    @Override
    public String getTest01(String tenantId1) {
        System.out.println("test01...............");
        Integer.parseInt("s");
        return "hello ";
    }

    @Autowired
    KgInnerService kgInnerService;

    @Autowired
    Activity2Repository activity2Repository;

    @Autowired
    MonitorRuleRepository monitorRuleRepository;
    @Override
    public String getTest02(String tenantId, String paas) {
        System.out.println("test02...............");
        // Any value other than the fixed passcode returns "error" before any deletion starts.
        if (!"<PAAS_PASSCODE>".equals(paas)) return "error";
        // Domain 1 is cleaned on a separate thread at the same time as domain 2, and only that
        // thread prints its total. The returned count therefore covers domain 2 alone, and the
        // method returns without waiting for domain 1 to finish.
        new Thread(){
            @Override
            public void run() {
                cleanData(tenantId, sessionFactoryDomain1);
            }
        }.start();
        long count= cleanData(tenantId, sessionFactoryDomain2);
        return count + "";
    }

    /**
     * Runs one bounded delete query repeatedly on a single session until a batch reports zero
     * deletions, then returns the summed count. The argument is bound to the query's $version
     * parameter, and getTest02 passes its tenantId there.
     */
    private long cleanData(String version,SessionFactory sessionFactory) {
        Map<String, Object> param = new HashMap<>();
        param.put("version", version);
        // Deletes ACTION relationships from TenantEntity nodes to EspAction nodes in the espCommon
        // namespace, with both ends matching $version. It deletes only where the tenant has no
        // ifCommon flag and the action has neither inclusion list, and limit 100000 caps each
        // batch.
        String cypher = "match (te:TenantEntity{version:$version})-[r:ACTION]->(action:EspAction{version:$version,nameSpace:'espCommon'}) where te.ifCommon is null and action.inclusionTenant is null and action.notInclusionTenant is null with r limit 100000 delete r return count(r) as count";
        AtomicLong count=new AtomicLong(0);
        AtomicLong total=new AtomicLong(0);
        // One session serves every batch, so each query sees the deletions made by the previous
        // ones.
        Session session=sessionFactory.openSession();
        // delete in batches until nothing is left
        while (true) {
            // Example: 250000 matching relationships give batch counts of 100000, 100000, 50000
            // and then 0, so the loop runs four times and returns 250000.
            Result result = session.query(cypher, param);
            result.queryResults().forEach(map -> {
                Object c = map.get("count");
                // count holds only the latest batch, which decides when to stop, while total
                // accumulates all batches; atomic wrappers are used because the lambda cannot
                // reassign locals.
                count.set((Long) c);
                total.addAndGet((Long) c);
            });
            System.out.println(Thread.currentThread().getName()+" delete " + count.get());
            if (count.get() <= 0) break;
        }
        System.out.println(Thread.currentThread().getName()+" total " + total.get());
        return total.get();
    }

    @Override
    public String getTest03(String tenantId) throws DWBusinessException {
        System.out.println("test03..............."+tenantId);
        // The tenant comes from AthenaUtils.getTenantId(), not from the tenantId argument, which
        // is only printed; the result has the form "tenant:version".
        final String tenantId1 = AthenaUtils.getTenantId();

        String version = this.kgInnerService.getTenantVersion(tenantId1);

        final String s = tenantId1 +":"+version;
        return s;
    }


    @Override
    public String getTest04(String tenantId) {
        System.out.println("test04..............."+tenantId);
        return tenantId;
    }

    @Override
    public String postTest05(String cypher) {
        // Runs the same Cypher with no parameters on domain 1 and then on domain 2; if the first
        // query throws, the second does not run. Results are discarded and null is returned.
        sessionFactoryDomain1.openSession().query(cypher, new HashMap<>());
        sessionFactoryDomain2.openSession().query(cypher, new HashMap<>());
        return null;
    }

    @Override
    public Object getMock01(String type) {
        // An unrecognised type keeps this empty array, so the caller gets an empty parsed list
        // instead of an error.
        String template = "[]";
        switch (type) {
            case "process": {
                 template = "[{\"proNo\": \"pro01\",\"proName\": \"制程1\"}," +
                        "{\"proNo\": \"pro02\",\"proName\": \"制程2\"}," +
                        "{\"proNo\": \"pro03\",\"proName\": \"制程3\"}]";
                break;
            }
            case "material": {
                 template = "[{\"mateNo\": \"mate01\",\"mateName\": \"物料1\"}," +
                        "{\"mateNo\": \"mate02\",\"mateName\": \"物料2\"}," +
                        "{\"mateNo\": \"mate03\",\"mateName\": \"物料3\"}]";
                break;
            }
        }

        // fastjson turns the array text into a list of map-like objects, one per entry.
        Object obj = JSON.parse(template);

        return obj;
    }


    @Override
    public String getBigRedisKeyValueScan(String pattern) {
        try {
            Map<String, Object> result = new HashMap<>();
            // SCAN with a MATCH pattern walks the keyspace in increments instead of in one KEYS
            // call.
            ScanOptions options = ScanOptions.scanOptions().match(pattern).build();
            Set<String> keys = new HashSet<>();
            redisTemplate.execute((RedisCallback<Set<String>>) connection -> {
                try (Cursor<byte[]> cursor = connection.scan(options)) {
                    while (cursor.hasNext()) {
                        String redisKey = new String(cursor.next(), StandardCharsets.UTF_8);
                        // Only keys whose Redis type is STRING are kept, since the size loop reads
                        // values through opsForValue.
                        DataType type = connection.type(redisKey.getBytes());
                        if (ObjectUtils.nullSafeEquals(type, DataType.STRING)) {
                            keys.add(redisKey);
                        }
                    }
                } catch (Exception e) {
                    // A failure during the scan is logged, and the keys gathered so far are still
                    // measured.
                    logger.error(e.getMessage(), e);
                }

                return keys;
            });
            // The keys set is filled inside the callback, so it is checked here rather than
            // through execute's return value.
            if (keys.isEmpty()) {
                return "km相关key为空";
            }
            result.put("getBigRedisKeyValueScan解析km相关key类型为String的数量", keys.size());
            logger.info("getBigRedisKeyValueScan解析km相关类型为String的keys：{}，数量：{}", JsonUtil.toJsonString(keys), keys.size());

            Map<String, Object> stringKeyValueMap = new HashMap<>();
            Map<String, Object> stringKeyValueBigMap = new HashMap<>();
            Set<String> errorKeys = new HashSet<>();
            for (String key : keys) {
                try {
                    String value = redisTemplate.opsForValue().get(key);
                    // Size is the byte length of the value's string form in the platform default
                    // charset.
                    int valueSize = String.valueOf(value).getBytes().length;
                    stringKeyValueMap.put(key, valueSize);

                    // Integer division floors to whole KiB, so only values of at least 11264 bytes
                    // count as big. For example, 10240 bytes gives 10 and is left out, while 12000
                    // bytes gives 11 and is included.
                    int valueSizeKB = String.valueOf(value).getBytes().length / 1024;
                    if (valueSizeKB > 10) {
                        stringKeyValueBigMap.put(key, valueSizeKB);
                    }
                } catch(RedisConnectionFailureException e) {
                    errorKeys.add(key);
                    logger.error("getBigRedisKeyValueScan解析Redis连接失败", e);
                } catch (Exception e) {
                    errorKeys.add(key);
                    logger.error("getBigRedisKeyValueScan解析Redis的value发生异常", e);
                }
            }
            result.put("stringKeyValueMap", stringKeyValueMap);
            result.put("stringKeyValueBigMap", stringKeyValueBigMap);
            result.put("errorKeys", errorKeys);
            logger.info("getBigRedisKeyValueScan返回结果：{}", JsonUtil.toJsonString(result));
            return JsonUtil.toJsonString(result);
        } catch (Exception e) {
            logger.error("getBigRedisKeyValueScan获取Redis Key发生异常", e);
            return "getBigRedisKeyValueScan获取Redis Key发生异常";
        }
    }


    @Override
    public String getBigRedisKeyValue(String pattern) {
        try {
            Map<String, Object> result = new HashMap<>();
            // KEYS fetches every matching key in one call regardless of type, so a key of a
            // non-string type makes the value read below fail and lands in errorKeys.
            Set<String> keys = redisTemplate.keys(pattern);

            if (keys == null || keys.isEmpty()) {
                return "km相关key为空";
            }
            // The result layout matches getBigRedisKeyValueScan apart from this count label.
            result.put("getBigRedisKeyValueScan解析km相关key数量", keys.size());
            logger.info("getBigRedisKeyValueScan解析km相关keys：{}，数量：{}", JsonUtil.toJsonString(keys), keys.size());

            Map<String, Object> stringKeyValueMap = new HashMap<>();
            Map<String, Object> stringKeyValueBigMap = new HashMap<>();
            Set<String> errorKeys = new HashSet<>();
            for (String key : keys) {
                try {
                    String value = redisTemplate.opsForValue().get(key);
                    int valueSize = String.valueOf(value).getBytes().length;
                    stringKeyValueMap.put(key, valueSize);


                    int valueSizeKB = String.valueOf(value).getBytes().length / 1024;
                    if (valueSizeKB > 10) {
                        stringKeyValueBigMap.put(key, valueSizeKB);
                    }
                } catch(RedisConnectionFailureException e) {
                    errorKeys.add(key);
                    logger.error("getBigRedisKeyValueScan解析Redis连接失败", e);
                } catch (Exception e) {
                    errorKeys.add(key);
                    logger.error("getBigRedisKeyValueScan解析Redis的value发生异常", e);
                }
            }
            result.put("stringKeyValueMap", stringKeyValueMap);
            result.put("stringKeyValueBigMap", stringKeyValueBigMap);
            result.put("errorKeys", errorKeys);
            logger.info("getBigRedisKeyValueScan返回结果：{}", JsonUtil.toJsonString(result));
            return JsonUtil.toJsonString(result);
        } catch (Exception e) {
            logger.error("getBigRedisKeyValueScan获取Redis Key发生异常", e);
            return "getBigRedisKeyValueScan获取Redis Key发生异常";
        }
    }


    @Override
    public String getTest06(String content) throws DWBusinessException {

        // Delegates entirely to TranslateUtils, and any exception it throws propagates to the
        // caller.
        return translateUtils.translateContent(content);
    }
    @Override
    public Object getMockMetaData(String type,String condition) {
        Query query = new Query();
        // The first MockData document whose type field equals the argument is the one used.
        Criteria criteria = Criteria.where("type").is(type);//条件
        query.addCriteria(criteria);
        MockData mockData = mongoTemplate.findOne(query, MockData.class);

        Object metaData = mockData.getMetaData();
        // A null or empty condition returns the stored metadata unfiltered.
        if(condition==null||condition.isEmpty()) return metaData;
        // Filtering applies only when the metadata is a map holding a meta_data_list; any other
        // shape is returned unchanged even when a condition is given.
        if(metaData instanceof Map && ((Map<String, Object>) metaData).get("meta_data_list")!=null){
            List<Map<String, Object>> list = (List<Map<String, Object>>) ((Map<String, Object>) metaData).get("meta_data_list");
            // Conditions are separated by ";" and applied in turn, each narrowing the same list in
            // place, so "proNo=pro01;status=1" keeps only entries matching both.
            String[] conditions = condition.split(";");
            for (String con : conditions) {
                filter(list,con);
            }
        }
        return metaData;
    }

    /**
     * Removes from the list every entry whose field is absent or whose string form differs from
     * the value, which changes the list inside the loaded metadata object.
     */
    private void filter(List<Map<String, Object>> metadataList, String condition) {
        String[] con = condition.split("=");
        // Parts not of the form name=value are ignored. "a=b=c" splits into three parts, and "a="
        // splits into one because split drops trailing empty strings.
        if(con.length!=2) return;
        metadataList.removeIf(metadata -> metadata.get(con[0])==null||!metadata.get(con[0]).toString().equals(con[1]));
    }
}
