/*
 * Copies selected records from compile output files into MongoDB and Neo4j under a deploy version,
 * deletes them again, or returns them as JSON or Cypher lines. Files sit under a base path: one
 * JSON document per line in database/collection/compileVersion.json, Cypher statements in
 * cypher/compileVersion.json, and collection descriptors in
 * designer/collectionPk/compileVersion.json. getCollectionDomainFromCompile reads a descriptor,
 * and its database name, collection and primary key steer the other reads, inserts and deletes.
 * Records are picked by primary key value, and a missing file yields no work rather than an error.
 */
package com.drarenor.athena.athena_deployer_service.publish;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.TenantUser;
import com.drarenor.athena.athena_deployer_service.domain.application.CollectionDomain;
import com.drarenor.athena.athena_deployer_service.domain.system.BusinessException;
import com.drarenor.athena.athena_deployer_service.http.km.KmApiHelper;
import com.drarenor.athena.athena_deployer_service.service.deploy.TenantService;
import com.drarenor.athena.athena_deployer_service.util.Neo4jMultipleUtil;
import com.drarenor.athena.athena_deployer_service.util.SafeFileUtils;
import com.mongodb.MongoWriteException;
import com.mongodb.client.model.Filters;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.neo4j.driver.Driver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

@Service
public class BaseCustomPublishService {

    private static final Logger log = LoggerFactory.getLogger(BaseCustomPublishService.class);

    /**
     * Only its database factory is used, so each call opens the database named by the descriptor
     * rather than the template's default one.
     */
    @Autowired
    private MongoTemplate mongoTemplate;

    @Autowired
    protected Driver driver1;

    /**
     * Optional second Neo4j connection, left null when no domain2Driver bean exists. It is passed
     * with driver1 to each Cypher execution in this class.
     */
    @Autowired(required = false)
    @Qualifier("domain2Driver")
    protected Driver driver2;

    @Autowired
    private TenantService tenantService;

    @Autowired
    protected KmApiHelper kmApiHelper;

    /**
     * Deletes, in the descriptor's database, documents whose version equals the given one and
     * whose primary key is in pkValueList. A null or empty list skips the call.
     */
    public void deleteMongoData(CollectionDomain collectionDomain, String version, List<Object> pkValueList) {
        if (CollUtil.isNotEmpty(pkValueList)) {
            // 删除该版本中指定主键的数据
            Bson bson = Filters.and(Filters.eq("version", version), Filters.in(collectionDomain.getPrimaryKey(), pkValueList));
            mongoTemplate.getMongoDbFactory().getDb(collectionDomain.getDatabaseName()).getCollection(collectionDomain.getCollection()).deleteMany(bson);
        }
    }

   /**
    * Neo4j counterpart of deleteMongoData with the same version-and-key condition. The values are
    * bound as parameters; only the label and property name come from the descriptor.
    */
   public void deleteNeo4jData(CollectionDomain collectionDomain, String version, List<Object> pkValueList) {
       if (CollUtil.isNotEmpty(pkValueList)) {
           // The label is the collection name as is, the same label the insert path matches.
           // Detach delete also drops the node's relationships.
           String deleteMonitorCql = StrUtil.format(
                   "MATCH (n:{}) where n.{} in $pkValueList and n.version = $version detach delete n",
                   collectionDomain.getCollection(), collectionDomain.getPrimaryKey());

           Neo4jMultipleUtil.executeCql(deleteMonitorCql,
                   MapUtil.builder(new HashMap<String, Object>())
                           .put("pkValueList", pkValueList)
                           .put("version", version)
                           .build(),
                   driver1,
                   driver2);
       }
   }

    /**
     * Inserts each line of the collection file whose primary key, read as a String, is in
     * pkValueList. List.contains is used, so pkValueList must hold Strings: a Long 5 never equals
     * "5". For example, deployVersion "2.0" and application "app1" yield version "2.0" and both
     * application and athena_namespace "app1", while compileVersion is kept as passed.
     */
    public void insertMongoDataWithCompileFile(CollectionDomain collectionDomain, String application, String path,
                                         String compileVersion, String deployVersion,
                                         List<Object> pkValueList) {
        if (CollUtil.isEmpty(pkValueList)) {
            return;
        }

        File file = SafeFileUtils.createFile(path + File.separator + collectionDomain.getDatabaseName()
                + File.separator + collectionDomain.getCollection()
                + File.separator + compileVersion + ".json");
        if (file.exists()) {
            List<String> data = FileUtil.readLines(file, Charset.forName("utf-8"));
            for (String line : data) {
                Document document = Document.parse(line);
                if (pkValueList.contains(document.getString(collectionDomain.getPrimaryKey()))) {
                    // Dropping _id lets MongoDB assign a fresh id, so the same compiled record can
                    // be inserted for several versions without a duplicate _id clash.
                    document.remove("_id");
                    document.remove("isMigrate");
                    document.put("athena_namespace", application);
                    document.put("compileVersion", compileVersion);
                    document.put("application", application);
                    document.put("version", deployVersion);
                    // A failed insert is only logged; later lines are still inserted and the
                    // caller is not told.
                    try {
                        mongoTemplate.getMongoDbFactory().getDb(collectionDomain.getDatabaseName())
                                .getCollection(collectionDomain.getCollection())
                                .insertOne(document);
                    } catch (MongoWriteException e) {
                        log.error("insert data error: ", e);
                    }
                }
            }
        }
    }

    /**
     * Uses the same file and key filter as insertMongoDataWithCompileFile but returns the records
     * instead of writing them. Version is fixed to "1.0" and no application or namespace fields
     * are added.
     */
    public List<JSONObject> collectMongoData(CollectionDomain collectionDomain, String path,
                                             String compileVersion,
                                             List<Object> pkValueList) {
        List<JSONObject> res = new ArrayList<>();
        if (CollUtil.isEmpty(pkValueList)) {
            return res;
        }

        File file = SafeFileUtils.createFile(path + File.separator + collectionDomain.getDatabaseName() + File.separator + collectionDomain.getCollection() + File.separator + compileVersion + ".json");
        if (file.exists()) {
            List<String> data = FileUtil.readLines(file, Charset.forName("utf-8"));
            for (String line : data) {
                JSONObject jsonObject = JSONObject.parseObject(line);
                if (pkValueList.contains(jsonObject.getString(collectionDomain.getPrimaryKey()))) {
                    jsonObject.remove("_id");
                    jsonObject.remove("isMigrate");
                    jsonObject.put("version", "1.0");
                    res.add(jsonObject);
                }
            }
        }
        return res;
    }

    /**
     * Runs the statements chosen by collectNeo4jData one at a time after filling in version
     * placeholders. Nothing here rolls back statements that ran before a failing one.
     */
    public void insertNeo4jDataWithCompileFile(CollectionDomain collectionDomain, String path, String compileVersion, String deployVersion, List<Object> pkValueList) {
        if (CollUtil.isEmpty(pkValueList)) {
            return;
        }

        List<String> cqlList = collectNeo4jData(collectionDomain, path, compileVersion, deployVersion, pkValueList);

        for (String cql : cqlList) {
            // replaceAll takes a regex, hence the escaped brace; with deployVersion "2.0", both
            // {athena_version} and {common_version} become "2.0".
            cql = cql.replaceAll("\\{athena_version}", deployVersion);
            cql = cql.replaceAll("\\{common_version}", deployVersion);
            Neo4jMultipleUtil.executeCql(cql, driver1, driver2);
        }
    }

    public List<String> collectNeo4jData(CollectionDomain collectionDomain, String path, String compileVersion, String deployVersion, List<Object> pkValueList) {
        List<String> res = new ArrayList<>();
        if (CollUtil.isEmpty(pkValueList)) {
            return res;
        }

        File cypherFile = SafeFileUtils.createFile(path + File.separator + "cypher" + File.separator + compileVersion + ".json");
        if (cypherFile.exists()) {
            List<String> cqlList = FileUtil.readLines(cypherFile, Charset.forName("utf-8"));
            // 只保留创建该集合节点的语句，再按主键值筛选
            cqlList = cqlList.stream().filter(cql -> cql.contains(StrUtil.format("create (node:{}", collectionDomain.getCollection()))).collect(Collectors.toList());
            for (String cql : cqlList) {
                Boolean isPublishEntity=false;
                for (Object pkValue : pkValueList) {
                    String primaryKey = collectionDomain.getPrimaryKey();
                    // Key matching is plain text: primary key code with value A1 looks for
                    // code:'A1'. A statement written with a space after the colon or with double
                    // quotes is not picked.
                    if (cql.contains(primaryKey + ":'" + pkValue + "'")) {
                        isPublishEntity = true;
                        break;
                    }
                }
                if(isPublishEntity){
                    res.add(cql);
                }
            }
        }
        return res;
    }

    /**
     * Returns every Cypher line unfiltered. When the file is absent, the result is the immutable
     * Collections.EMPTY_LIST, so callers must copy it before adding.
     */
    public List<String> collectCql(String path,String compileVersion){
        File cypherFile = SafeFileUtils.createFile(path + File.separator + "cypher" + File.separator + compileVersion + ".json");
        if (cypherFile.exists()) {
            List<String> cqlList = FileUtil.readLines(cypherFile, Charset.forName("utf-8"));
            return cqlList;
        }else{
            return Collections.EMPTY_LIST;
        }

    }


    /**
     * Works like collectMongoData without the key filter: each line comes back with _id and
     * isMigrate removed and version set to "1.0".
     */
    public List<JSONObject> collectMongo(CollectionDomain collectionDomain, String path, String compileVersion) {
        List<JSONObject> res = new ArrayList<>();
        File file = SafeFileUtils.createFile(path + File.separator + collectionDomain.getDatabaseName() + File.separator + collectionDomain.getCollection() + File.separator + compileVersion + ".json");
        if (file.exists()) {
            List<String> data = FileUtil.readLines(file, Charset.forName("utf-8"));
            for (String line : data) {
                JSONObject jsonObject = JSONObject.parseObject(line);
                jsonObject.remove("_id");
                jsonObject.remove("isMigrate");
                jsonObject.put("version", "1.0");
                res.add(jsonObject);
            }
        }
        return res;
    }

    /**
     * Builds one TenantUser with option 1 per ';'-separated id; "t1;t2" queries the tenant service
     * twice. A reply without code 200 silently drops that tenant. A 200 reply lacking a matching
     * sid throws BusinessException and discards users already built.
     */
    public List<TenantUser> getTenantUsersByTenantId(String tenantId) {
        String[] ucTenantIdList = tenantId.split(";");
        List<TenantUser> ucTenantUsers = new ArrayList<>();
        for (String ti : ucTenantIdList) {
            JSONObject jsonObject = tenantService.queryUserTenants(ti);
            if (jsonObject.getInteger("code") != null && 200 == jsonObject.getInteger("code")) {
                List<JSONObject> data = jsonObject.getJSONArray("data").toJavaList(JSONObject.class);
                // The data array may list several tenants, and only the entry whose id equals this
                // tenant supplies the sid. Falling back to an empty object makes getLong return
                // null when none matches.
                Long sid = data.stream().filter(da -> ti.equals(da.getString("id"))).findFirst().orElse(new JSONObject()).getLong("sid");
                if (null == sid) {
                    throw new BusinessException(ti + "租户对应sid未找到！");
                }
                ucTenantUsers.add(new TenantUser().setTenantId(ti).setOption(1).setTenantSid(sid));
            }
        }
        return ucTenantUsers;
    }

    /**
     * Finds the descriptor for CollectionName in the collectionPk file. A missing file or no
     * matching line gives an empty CollectionDomain rather than null, so callers get null fields
     * instead of an exception. Every line needs a collection value, because equals is called on
     * it.
     */
    public CollectionDomain getCollectionDomainFromCompile(File compileDataDirector, String compileVersion, String CollectionName) {
        String path = compileDataDirector.getPath();
        File collectionPkFile = SafeFileUtils.createFile(path + File.separator + "designer" + File.separator + "collectionPk" + File.separator + compileVersion + ".json");

        CollectionDomain collectionDomain = new CollectionDomain();
        if (collectionPkFile.exists()) {
            List<String> data = FileUtil.readLines(collectionPkFile, Charset.forName("utf-8"));
            List<CollectionDomain> collectionDomains = data.stream().
            map(item -> (CollectionDomain)JSON.parseObject(item ,CollectionDomain.class)).
            collect(Collectors.toList());
            collectionDomain = collectionDomains.stream().filter(cd -> cd.getCollection().equals(CollectionName)).findFirst().orElse(new CollectionDomain());
        }
        return collectionDomain;
    }
}
