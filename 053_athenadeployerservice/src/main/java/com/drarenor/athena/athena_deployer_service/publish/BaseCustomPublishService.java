/*
 * Publishes chosen entities from compiled output files into tenant MongoDB collections and Neo4j
 * graphs, and deletes copies published earlier. Compile files hold one record per line on disk
 * under a base path: database/collection/compileVersion.json for Mongo documents and
 * cypher/compileVersion.json for graph statements. The collect methods read and filter these
 * lines. The insert methods write the results through MongoTemplate, or through Neo4jMultipleUtil
 * with both drivers. Mongo delete and insert share the "version" field, which the insert stamps
 * with deployVersion. The class also resolves tenant sids through TenantService and reads
 * collection primary-key descriptors from the compile output.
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
import com.drarenor.athena.athena_deployer_service.http.km.KmApiHelper;
import com.drarenor.athena.athena_deployer_service.service.deploy.TenantService;
import com.drarenor.athena.athena_deployer_service.util.Neo4jMultipleUtil;
import com.drarenor.athena.athena_deployer_service.util.SafeFileUtils;
import com.drarenor.athena.base.BusinessException;
import com.mongodb.MongoWriteException;
import com.mongodb.client.model.Filters;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.neo4j.driver.Driver;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

/**
 * 通用 BaseCustomPublishService
 */
@Slf4j
@Service
public class BaseCustomPublishService {

    /**
     * Used only for its database factory, so that any database named by a CollectionDomain can be
     * reached, not just the template's default one.
     */
    @Autowired
    private MongoTemplate mongoTemplate;

    /**
     * Passed together with driver2 to each Neo4jMultipleUtil.executeCql call, so every statement
     * is given both graph targets.
     */
    @Autowired
    protected Driver driver1;

    /**
     * Optional bean, so this stays null when no "domain2Driver" exists and is handed to
     * Neo4jMultipleUtil as null.
     */
    @Autowired(required = false)
    @Qualifier("domain2Driver")
    protected Driver driver2;
    
    @Autowired
    private TenantService deployerServiceTenantService;

    /**
     * Protected, like the drivers, so subclasses can reach it.
     */
    @Autowired
    protected KmApiHelper kmApiHelper;

    /**
     * 删除租户下mongo数据
     *
     * @param collectionDomain
     * @param version
     * @param pkValueList
     */
    public void deleteMongoData(CollectionDomain collectionDomain, String version, List<Object> pkValueList) {
        // An empty or null key list means nothing is selected, so no delete filter is built.
        if (CollUtil.isEmpty(pkValueList)) {
            return;
        }
        // Both conditions must hold, so only documents of this version whose key value is one of
        // the listed keys are removed.
        Bson bson = Filters.and(Filters.eq("version", version), Filters.in(collectionDomain.getPrimaryKey(), pkValueList));
        mongoTemplate.getMongoDatabaseFactory()
                .getMongoDatabase(collectionDomain.getDatabaseName())
                .getCollection(collectionDomain.getCollection())
                .deleteMany(bson);
    }

    /**
     * 删除租户下neo4j数据
     *
     * @param collectionDomain
     * @param version
     * @param pkValueList
     */
    public void deleteNeo4jData(CollectionDomain collectionDomain, String version, List<Object> pkValueList) {
        // Returns early on an empty list, as the Mongo delete does, so no Cypher runs.
        if (CollUtil.isEmpty(pkValueList)) {
            return;
        }
        // The label is the collection name as is, the same label the insert path matches. Labels and property
        // names cannot be bound as parameters, so they go into the text, while the key list and
        // version are passed as parameters.
        String deleteMonitorCql = StrUtil.format("MATCH (n:{}) where n.{} in $pkValueList and n.version = $version detach delete n",
                collectionDomain.getCollection(), collectionDomain.getPrimaryKey());
        Neo4jMultipleUtil.executeCql(deleteMonitorCql, MapUtil.builder(new HashMap<String, Object>())
                .put("pkValueList", pkValueList).put("version", version).build(), driver1, driver2);
    }

    /**
     * 发布到租户下mongo数据
     * @param collectionDomain
     * @param application
     * @param path
     * @param compileVersion
     * @param deployVersion
     * @param pkValueList
     */
    public void insertMongoDataWithCompileFile(CollectionDomain collectionDomain, String application, String path, String compileVersion, String deployVersion, List<Object> pkValueList) {
        if(CollUtil.isEmpty(pkValueList)){
            return;
        }
        // Expected layout is path/databaseName/collection/compileVersion.json with one JSON
        // document per line. A missing file silently inserts nothing.
        File file = SafeFileUtils.createFile(path + File.separator + collectionDomain.getDatabaseName() + File.separator + collectionDomain.getCollection() + File.separator + compileVersion + ".json");
        if (file.exists()) {
            List<String> data = FileUtil.readLines(file, Charset.forName("utf-8"));
            for (String line : data) {
                Document document = Document.parse(line);

                // The stored key is read as a String and compared with equals, so a list entry
                // only matches when it is an equal String. For example, "A1" matches and Integer 1
                // never does.
                if(pkValueList.contains(document.getString(collectionDomain.getPrimaryKey()))){
                    // Drops the compiled _id so Mongo assigns a new one. The namespace,
                    // application and version fields are then overwritten with this deployment's
                    // values.
                    document.remove("_id");
                    document.remove("isMigrate");
                    document.put("athena_namespace", application);
                    document.put("compileVersion", compileVersion);
                    document.put("application", application);
                    document.put("version", deployVersion);
                    // Each document is inserted on its own, so one rejected write (for example a
                    // duplicate key) is logged and the remaining lines still go in.
                    try {
                        mongoTemplate.getMongoDatabaseFactory().getMongoDatabase(collectionDomain.getDatabaseName())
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
     * 收集待导入到租户下mongo数据
     * @param collectionDomain
     * @param path
     * @param compileVersion
     * @param pkValueList
     */
    public List<JSONObject> collectMongoData(CollectionDomain collectionDomain, String path, String compileVersion, List<Object> pkValueList) {
        // Same file and key filtering as insertMongoDataWithCompileFile, but the documents are
        // returned instead of written. Each gets the fixed version "1.0" rather than a deploy
        // version.
        List<JSONObject> res = new ArrayList<>();
        if(CollUtil.isEmpty(pkValueList)){
            return res;
        }
        File file = SafeFileUtils.createFile(path + File.separator + collectionDomain.getDatabaseName() + File.separator + collectionDomain.getCollection() + File.separator + compileVersion + ".json");
        if (file.exists()) {
            List<String> data = FileUtil.readLines(file, Charset.forName("utf-8"));
            for (String line : data) {
                JSONObject jsonObject = JSONObject.parseObject(line);

                if(pkValueList.contains(jsonObject.getString(collectionDomain.getPrimaryKey()))){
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
     * 发布到租户下neo4j数据
     *
     * @param collectionDomain
     * @param path
     * @param compileVersion
     * @param deployVersion
     * @param pkValueList
     */
    public void insertNeo4jDataWithCompileFile(CollectionDomain collectionDomain, String path, String compileVersion, String deployVersion, List<Object> pkValueList) {
        if(CollUtil.isEmpty(pkValueList)){
            return;
        }

        // deployVersion goes unused inside the collect step. Version placeholders are filled in
        // here for each statement instead.
        List<String> cqlList = collectNeo4jData(collectionDomain,path,compileVersion,deployVersion,pkValueList);
        for (String cql : cqlList) {
            // The braces are escaped because replaceAll takes a regex. Every "{athena_version}"
            // and "{common_version}" in the statement becomes deployVersion before it runs.
            cql = cql.replaceAll("\\{athena_version}", deployVersion);
            cql = cql.replaceAll("\\{common_version}", deployVersion);
            Neo4jMultipleUtil.executeCql(cql, driver1, driver2);
        }
    }

    /**
     * 收集待导入到租户下neo4j数据
     * @param collectionDomain
     * @param path
     * @param compileVersion
     * @param deployVersion
     * @param pkValueList
     */
    public List<String> collectNeo4jData(CollectionDomain collectionDomain, String path, String compileVersion, String deployVersion, List<Object> pkValueList) {
        List<String> res = new ArrayList<>();
        if(CollUtil.isEmpty(pkValueList)){
            return res;
        }

        File cypherFile = SafeFileUtils.createFile(path + File.separator + "cypher" + File.separator + compileVersion + ".json");
        if (cypherFile.exists()) {
            //获取该类型实体所有cql
            List<String> cqlList = FileUtil.readLines(cypherFile, Charset.forName("utf-8"));
            // Keeps only statements that create nodes with this collection's label. This is a
            // substring test, so collection "Task" also keeps "create (node:TaskDef ...".
            cqlList = cqlList.stream()
                    .filter(cql -> cql.contains(StrUtil.format("create (node:{}", collectionDomain.getCollection()))).collect(Collectors.toList());

            for (String cql : cqlList) {
                Boolean isPublishEntity = false;
                for (Object pkValue : pkValueList) {
                    String primaryKey = collectionDomain.getPrimaryKey();
                    // Picks a statement when it contains the literal text key:'value'. For
                    // example, primary key "code" and value A1 match the text "code:'A1'".
                    if(cql.contains(primaryKey+":'" + pkValue + "'")) {
                        isPublishEntity = true;
                        break;
                    }
                }

                if(isPublishEntity) {
                    res.add(cql);
                }
            }
        }
        return res;
    }

    public List<String> collectCql(String path, String compileVersion) {

        // Same cypher file as collectNeo4jData, but every line is returned unfiltered. A missing
        // file gives the shared immutable empty list.
        File cypherFile = SafeFileUtils.createFile(path + File.separator + "cypher" + File.separator + compileVersion + ".json");
        if (cypherFile.exists()) {
            //获取编译文件中所有cql
            List<String> cqlList = FileUtil.readLines(cypherFile, Charset.forName("utf-8"));

            return cqlList;
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Reads the collection's compile file like collectMongoData, but keeps every line without a
     * key filter. The _id and isMigrate fields are stripped and version is set to "1.0".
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
     * 获取租户id与sid列表
     * @param tenantId
     */
    public List<TenantUser> getTenantUsersByTenantId(String tenantId) {
        //处理ucTenantId
        String[] ucTenantIdList = tenantId.split(";");
        // The tenantId argument may hold several ids joined by ';'. For example, "t1;t2" leads to
        // two separate queries.
        List<TenantUser> ucTenantUsers = new ArrayList<>();
        for (String ti :ucTenantIdList) {
            JSONObject jsonObject = deployerServiceTenantService.queryUserTenants(ti);
            // A tenant whose reply lacks code 200 is skipped without error, so the result can be
            // shorter than the number of ids given.
            if (jsonObject.getInteger("code") != null && 200 == jsonObject.getInteger("code")) {
                List<JSONObject> data = jsonObject.getJSONArray("data").toJavaList(JSONObject.class);
                // Finds the entry whose "id" equals this tenant id. When there is no such entry,
                // an empty object yields a null sid, which is raised as a BusinessException below.
                Long sid = data.stream().filter(da -> ti.equals(da.getString("id")))
                        .findFirst().orElse(new JSONObject()).getLong("sid");
                if (null == sid) {
                    throw new BusinessException(ti+"租户对应sid未找到！");
                }
                ucTenantUsers.add(new TenantUser().setTenantId(ti).setOption(1).setTenantSid(sid));
            }
        }
        return ucTenantUsers;
    }

    /**
     * 获取编译文件中实体collectionDomain
     * @param compileDataDirector
     * @param compileVersion
     * @param CollectionName
     * @return
     */
    public CollectionDomain getCollectionDomainFromCompile(File compileDataDirector,String compileVersion,String CollectionName) {

        // Primary-key descriptors are read from designer/collectionPk/compileVersion.json under
        // the compile directory, with one CollectionDomain JSON per line.
        String path = compileDataDirector.getPath();
        //获取编译文件中各集合主键
        File collectionPkFile = SafeFileUtils.createFile(path + File.separator + "designer" + File.separator+"collectionPk"+ File.separator + compileVersion + ".json");
        CollectionDomain collectionDomain =  new CollectionDomain();

        if(collectionPkFile.exists()) {
            List<String> data = FileUtil.readLines(collectionPkFile, Charset.forName("utf-8"));

            List<CollectionDomain> collectionDomains = data.stream().map(item-> JSON.parseObject(item,CollectionDomain.class)).collect(Collectors.toList());
            // Returns the first descriptor whose collection equals the requested name. When there
            // is none, or the file is missing, an empty CollectionDomain is returned instead of
            // null.
            collectionDomain = collectionDomains.stream().filter(cd -> cd.getCollection().equals(CollectionName)).findFirst().orElse(new CollectionDomain());

        }
        return collectionDomain;
    }

}
