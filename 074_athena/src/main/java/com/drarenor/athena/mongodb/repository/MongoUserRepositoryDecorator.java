/*
 * Routes MongoDB reads and writes to a database chosen per branch. Subclasses supply a
 * branch-to-database map and the current branch name, getDBName resolves the database from them,
 * and each public method passes that name as the first argument to the injected repository. Many
 * write methods first call one of two preOperateProcess overloads, which stamp audit fields: the
 * two-argument one writes editBy/editDate (plus createBy/createDate on insert), and the
 * one-argument workbench one writes create/modify time, user id and nickname. A few methods
 * instead take an explicit branch or database name and skip the subclass lookup.
 */
package com.drarenor.athena.mongodb.repository;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.NumberUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.config.mongodb.MongodbConfig;
import com.drarenor.athena.constant.ErrorCodeConstant;
import com.drarenor.athena.dto.PageReqCondition;
import com.drarenor.athena.dto.Pagination;
import com.drarenor.athena.mongodb.MongoBaseDto;
import com.drarenor.athena.mongodb.domain.workBench.WorkBenchBaseObject;
import com.drarenor.athena.utils.user.UserHelper;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import java.lang.annotation.Annotation;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.MongoDatabaseFactory;
import org.springframework.data.mongodb.core.BulkOperations;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.aggregation.AggregationResults;
import org.springframework.data.mongodb.core.aggregation.TypedAggregation;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.lang.Nullable;
import org.springframework.util.CollectionUtils;

/**
 * Abstract base: a concrete repository only has to implement getBranchDBNameMap and getBranchName;
 * every other member here derives the target database from those two.
 */
@Slf4j
public abstract class MongoUserRepositoryDecorator {

    /**
     * Read only by findByBranch, removeByCollection and removeByBranch, which look up a
     * caller-given branch in this configuration's map instead of using the subclass's current
     * branch.
     */
    @Autowired
    private MongodbConfig mongodbConfig;

    /**
     * Every call on this repository takes the database name first, so one repository bean serves
     * all branch databases.
     */
    @Autowired
    @Qualifier(value = "mongoDynamicRepository")
    private MongoRepository mongoRepository;

    /**
     * Shared SecureRandom that generateRandomClassName draws its letters from.
     */
    private static final SecureRandom random = new SecureRandom();

    private static final String TARGET_PACKAGE = "com.drarenor.athena.mongodb.domain.";


    /**
     * 获取分支db map
     * @return DB map
     */
    abstract Map<String, String> getBranchDBNameMap();

    /**
     * 获取分支名称
     * @return 分支名称
     */
    abstract String getBranchName();

    /**
     * Resolves the database by looking up the current branch in the subclass map. Hutool's
     * Assert.isTrue throws IllegalArgumentException when the branch has no entry or a blank one.
     * Example: map {"main" → "db_main"} with branch "main" returns "db_main"; with branch "qa" the
     * lookup gives null and the assertion throws.
     */
    public String getDBName() {
        Map<String, String> branchDBNameMap = getBranchDBNameMap();
        String branchName = getBranchName();
        String dbName = branchDBNameMap.get(branchName);
        Assert.isTrue(StringUtils.isNotBlank(dbName), "The current branch does not have database");
        return dbName;
    }

    /**
     * Target database for writes. It defaults to getDBName, and a subclass can override it to
     * redirect the methods that call it (upsert, insert, save, delete, remove). Reads,
     * updateFirst, updateMulti and the workbench methods call getDBName directly and are not
     * affected.
     */
    protected String getWDBName() {
        return getDBName();
    }

    /**
     * Adds editBy/editDate to the caller's Update with isInsert false, so no createBy/createDate
     * is added even when the upsert creates a document.
     */
    public <T> UpdateResult upsert(Query query, Update update, String collection) {
        String DBName = getWDBName();
        preOperateProcess(update, false);
        return mongoRepository.upsert(DBName, query, update, collection);
    }

    /**
     * Uses getDBName rather than getWDBName and returns the repository's count of updated
     * documents.
     */
    public <T> long updateMulti(Query query, Update update, Class<T> tClass) {
        String  DBName = getDBName();
        preOperateProcess(update,false);
        return mongoRepository.updateMulti(DBName,tClass,query,update);
    }

    public <T> UpdateResult upsert(Query query, Update update, String collection,String application) {
        String DBName = getWDBName();
        preOperateProcess(update, false);
        return mongoRepository.upsert(DBName, query, update, collection);
    }

    /**
     * Turns the entity into an Update. fastjson serializes it to a JSONObject and each property
     * becomes a $set, so the whole object is written, not just changed fields.
     */
    public <T> UpdateResult upsert(Query query, T t, Class<T> clazz) {
        String json = JSON.toJSONString(t);
        JSONObject jsonObject = JSON.parseObject(json);
        Update update = new Update();
        // With fastjson's default settings, null properties are left out of the JSON. They
        // therefore produce no $set, and the stored values survive.
        jsonObject.forEach((k, v) -> {
            // createTime is turned back into a Date. A Long is taken as epoch milliseconds. A
            // non-numeric String is parsed with the pattern "yyyy-MM-dd HH:mm:ss". Anything else,
            // such as a numeric string of milliseconds or an Integer, goes through Convert.toLong
            // and then becomes a Date.
            if ("createTime".equals(k)) {
                if (v instanceof Long) {
                    update.set(k, DateUtil.date(Convert.toLong(v)));
                } else if ((v instanceof String) && !NumberUtil.isNumber(String.valueOf(v))) {
                    update.set(k, DateUtil.parse(String.valueOf(v), "yyyy-MM-dd HH:mm:ss"));
                } else {
                    update.set(k, DateUtil.date(Convert.toLong(v)));
                }
            } else {
                update.set(k, v);
            }
        });
        // Set after the loop so it replaces any updateTime copied from the entity.
        update.set("updateTime", new Date());

        // clazz must carry @Document: getAnnotation would otherwise return null and the lookup
        // would fail before any write.
        String collectionName = this.getCollectionNameFromDocumentAnnotedClass(clazz);

        String DBName = getWDBName();
        // Adds editBy/editDate to the same Update. Because isInsert is false, createDate is only
        // converted if the entity supplied it as a Long.
        preOperateProcess(update, false);
        return mongoRepository.upsert(DBName, query, update, collectionName);
    }

    /**
     * Performs the same steps as upsert(Query, T, Class): a full $set of the serialized entity,
     * createTime conversion, updateTime, then edit stamping.
     */
    public <T> UpdateResult upsertAgileData(Query query, T t, Class<T> clazz) {
        String json = JSON.toJSONString(t);
        JSONObject jsonObject = JSON.parseObject(json);
        Update update = new Update();
        jsonObject.forEach((k, v) -> {
            if ("createTime".equals(k)) {
                if (v instanceof Long) {
                    update.set(k, DateUtil.date(Convert.toLong(v)));
                } else if ((v instanceof String) && !NumberUtil.isNumber(String.valueOf(v))) {
                    update.set(k, DateUtil.parse(String.valueOf(v), "yyyy-MM-dd HH:mm:ss"));
                } else {
                    update.set(k, DateUtil.date(Convert.toLong(v)));
                }
            } else {
                update.set(k, v);
            }
        });
        update.set("updateTime", new Date());


        String collectionName = this.getCollectionNameFromDocumentAnnotedClass(clazz);

        String DBName = getWDBName();
        preOperateProcess(update, false);
        return mongoRepository.upsert(DBName, query, update, collectionName);
    }

    /**
     * 从标记 document 注解的类当中获取集合名，未配置时取类名（首字母小写）
     */
    public <T> String getCollectionNameFromDocumentAnnotedClass(Class clazz) {
        // A non-empty value() wins over collection(). If both are empty, the simple class name is
        // used with its first letter lower-cased, e.g. class UserRole gives "userRole". A class
        // without @Document makes document.value() fail.
        Document document = (Document) clazz.getAnnotation(Document.class);
        String collectionName = StringUtils.isEmpty(document.value()) ? document.collection() : document.value();
        collectionName = StringUtils.isEmpty(collectionName) ? clazz.getSimpleName().substring(0,1).toLowerCase()+clazz.getSimpleName().substring(1) : collectionName;
        return collectionName;
    }

    /**
     * Uses the runtime class of t, so the instance's class is the one that must be annotated.
     */
    private <T> String getCollectionNameFromDocumentAnnotedObj(T t){
        Class clazz = t.getClass();
        return this.getCollectionNameFromDocumentAnnotedClass(clazz);
    }

    private <T> String getApplication(T t,String collectionName){
        return "";
    }

    /**
     * Stamps create and edit fields (isInsert true) on MongoBaseDto or JSONObject arguments.
     * Objects of other types are inserted unchanged.
     */
    public <T> T insert(T t) {
        String DBName = getWDBName();

        preOperateProcess(t,true);

        return mongoRepository.insert(DBName, t);
    }

    /**
     * Inserts into the write database without any audit stamping.
     */
    public <T> T insertNotEdit(T t) {
        String DBName = getWDBName();
        return mongoRepository.insert(DBName, t);
    }

    public <T> T insertNotEditAgileData(T t) {
        String collectionName = this.getCollectionNameFromDocumentAnnotedObj(t);
        this.getApplication(t, collectionName);

        String DBName = getWDBName();
        return mongoRepository.insert(DBName, t);
    }

    /**
     * Inserts into the given collection after stamping create and edit fields.
     */
    public <T> T insert(String collectionName, T t) {
        String DBName = getWDBName();
        preOperateProcess(t, true);
        return mongoRepository.insert(DBName, collectionName, t);
    }
    /**
     * Stamps only editBy/editDate. Even if the save creates a new document, createBy/createDate
     * come from the entity itself.
     */
    public <T> T save(T t){
        String DBName = getWDBName();

        preOperateProcess(t,false);

        return mongoRepository.save(DBName,t);
    }

    /**
     * Applies the same edit-only stamping as save(T) before saving to the write database.
     */
    public <T> T saveAgileData(T t){
        String DBName = getWDBName();
        preOperateProcess(t,false);
        return mongoRepository.save(DBName,t);
    }

    // 不自动设置编辑信息，由业务自行决定是否保存编辑信息
    public <T> T saveEntity(T t){
        String DBName = getWDBName();
        return mongoRepository.save(DBName,t);
    }

    public <T> T saveNotSetEditAgileData(T t) {
        String collectionName = this.getCollectionNameFromDocumentAnnotedObj(t);
        this.getApplication(t, collectionName);

        String DBName = getWDBName();
        return mongoRepository.save(DBName, t);
    }

    public <T> T saveNotSetEdit(T t) {
        String DBName = getWDBName();
        return mongoRepository.save(DBName, t);
    }

    /**
     * Saves into the given collection with edit-only stamping.
     */
    public <T> T save(String collectionName,T t){
        String DBName = getWDBName();
        preOperateProcess(t,false);

        return mongoRepository.save(DBName,collectionName,t);
    }

    public <T> T save(String collectionName, T t, String application) {
        String DBName = getWDBName();
        preOperateProcess(t, false);
        return mongoRepository.save(DBName, collectionName, t);
    }

    /**
     * Stamps each element as an insert before the batch insert. Each element gets its own
     * timestamp and user lookup, so times can differ slightly across the list.
     */
    public <T> void insertAll(Class<T> tClass,List<T> tList){
        String DBName = getWDBName();
        tList.forEach(t -> preOperateProcess(t,true));
        mongoRepository.insertAll(DBName,tClass,tList);
    }

    /**
     * Batch insert into a named collection, with each element stamped as an insert first.
     */
    public <T> void insertAll(String collectionName,List<T> tList) {
        String DBName = getWDBName();
        tList.forEach(t -> preOperateProcess(t, true));
        mongoRepository.insertAll(DBName, collectionName, tList);
    }

    /**
     * Deletes the given entity from the write database.
     */
    public <T> DeleteResult delete(T obj) {
        String DBName = this.getWDBName();
        return mongoRepository.delete(DBName,obj);
    }

    public <T> DeleteResult delete(T obj,String collectionName){
        String DBName = this.getWDBName();
        return mongoRepository.delete(DBName,obj,collectionName);
    }

    /**
     * Removes documents matching the query from the named collection in the write database and
     * returns how many were removed.
     */
    public  <T> long remove(Query query,String collectionName, Class<T> tClass){
        String DBName = this.getWDBName();
        return mongoRepository.remove(DBName,collectionName,query);
    }

    public <T> DeleteResult delete(Query query, Class<T> tClass) {
        String DBName = this.getWDBName();
        return mongoRepository.delete(DBName, tClass, query);
    }

    /**
     * Reads the matches from getDBName first, then deletes with the same query on getWDBName. When
     * nothing matches, it returns early without calling the repository's delete.
     */
    public <T> DeleteResult deleteAgileData(Query query, Class<T> tClass) {
        String collectionName = this.getCollectionNameFromDocumentAnnotedClass(tClass);

        List<T> tList = this.find(query, tClass);
        if (CollectionUtils.isEmpty(tList)) {
            return new DeleteResult() {
                @Override
                public boolean wasAcknowledged() {
                    return false;
                }

                @Override
                public long getDeletedCount() {
                    return 0;
                }
            };
        }
        this.getApplication(tList.get(0), collectionName);

        String DBName = this.getWDBName();
        return mongoRepository.delete(DBName, tClass, query);
    }

    /**
     * Removes by entity class from the write database and returns the removed count.
     */
    public <T> long remove(Query query, Class<T> tClass) {
        String DBName = this.getWDBName();
        return mongoRepository.remove(DBName, tClass, query);
    }

    public <T> long removeAgileData(Query query, Class<T> tClass) {
        String DBName = this.getWDBName();
        return mongoRepository.remove(DBName, tClass, query);
    }

    public  <T> long remove(Query query,String application,String collectionName){
        String DBName = this.getWDBName();
        return mongoRepository.remove(DBName,collectionName,query);
    }

    public <T> UpdateResult updateFirst(Query query, Update update, Class<T> tClass) {
        String collectionName = this.getCollectionNameFromDocumentAnnotedClass(tClass);

        Assert.notBlank(collectionName, "Collection name cannot be empty");
        String DBName = getDBName();
        preOperateProcess(update,false);
        return mongoRepository.updateFirst(DBName, tClass, query, update);
    }

    public <T> UpdateResult updateAgileFirst(Query query, Update update, Class<T> tClass) {
        String collectionName = this.getCollectionNameFromDocumentAnnotedClass(tClass);

        Assert.notBlank(collectionName, "Collection name cannot be empty");

        String DBName = getDBName();
        preOperateProcess(update,false);
        return mongoRepository.updateFirst(DBName, tClass, query, update);
    }

    /**
     * Updates the first match in the named collection, adding editBy/editDate to the Update.
     */
    public <T> UpdateResult updateFirst(Query query, Update update,String collectionName) {
        String DBName = getDBName();
        preOperateProcess(update,false);
        return mongoRepository.updateFirst(DBName, collectionName, query,update);
    }

    public <T> List<T> find(Query query, Class<T> tClass) {
        String DBName = getDBName();
        return mongoRepository.find(DBName, tClass, query);
    }

    /**
     * Reads from the collection of collClass but maps each document onto dtoClass, so results can
     * use a projection type.
     */
    public <T, C> List<T> find(Query query, Class<C> collClass, Class<T>dtoClass) {
        String DBName = getDBName();
        String collection = getCollectionNameFromDocumentAnnotedClass(collClass);
        return mongoRepository.find(DBName, collection, query, dtoClass);
    }

    public <T> List<T> find(String collectionName, Query query, Class<T> tClass) {
        String DBName = getDBName();
        return mongoRepository.find(DBName, collectionName, query, tClass);
    }

    public <T> List<T> findAll(Class<T> tClass) {
        String DBName = getDBName();
        return mongoRepository.findAll(DBName, tClass);
    }

    public <T> T findOne(Query query, Class<T> tClass) {
        String DBName = getDBName();
        return mongoRepository.findOne(DBName, tClass, query);
    }

    public <T> T findOne(Query query, String collectionName, Class<T> tClass) {
        String DBName = getDBName();
        return mongoRepository.findOne(DBName, tClass, collectionName, query);
    }

    public long count(Query query, @Nullable Class<?> entityClass){
        String DBName = getDBName();
        return mongoRepository.count(DBName, query, entityClass);
    }

    public <T> Page<T> findWithPage(Pageable pageable, Query query, Class<T> tClass){
        String DBName = this.getDBName();
        return mongoRepository.findWithPage(DBName, pageable, tClass, query);
    }


    /**
     * Counts before paging, so the total covers all matches, not only the page. The caller's Query
     * is changed in place and keeps the skip/limit and any sort added here.
     */
    public <C> Pagination<C> findWithPage(Query query, Class<C> tClass, PageReqCondition<?> page) {
        long count = this.count(query, tClass);
        query.with(page.toPageable());

        // Without an explicit sort, _id descending is used, so pages stay stable. For ObjectId
        // keys this puts the newest documents first.
        if (!query.isSorted()) {
            query.with(Sort.by(Sort.Direction.DESC, "_id"));
        }

        List<C> entities = this.find(query, tClass);
        return Pagination.buildPagination(page, entities, count);
    }

    /**
     * Looks up the explicit branch in MongodbConfig. An unknown branch or a blank mapping is
     * logged and throws BusinessException instead of querying.
     */
    public <T> List<T> findByBranch(String branchName, Query query, Class<T> tClass){
        String simpleName = mongodbConfig.getBranchDBNameMap().get(branchName);
        if(StringUtils.isBlank(simpleName)){
            log.error("branch 不存在:{}", branchName);
            throw new BusinessException("Branch does not exist");
        }
        return mongoRepository.find(simpleName, tClass, query);
    }

    /**
     * Uses the given database name as is, with no branch lookup.
     */
    public <T> List<T> findByDBName(String DBName, Query query, Class<T> tClass){
        return mongoRepository.find(DBName, tClass, query);
    }

    /**
     * Saves into the given database after edit-only stamping.
     */
    public <T> T saveByDBName(String DBName, T t ){
        preOperateProcess(t,false);
        return mongoRepository.save(DBName,t);
    }

    /**
     * Queries first and returns 0 without calling remove when nothing matches. Otherwise it
     * returns the repository's removed count.
     */
    public <T> long removeByDBName(String DBName,Query query,Class<T> tClass) {
        List<T> tList = this.findByDBName(DBName, query, tClass);
        if (CollectionUtils.isEmpty(tList)) {
            return 0L;
        }
        return mongoRepository.remove(DBName, tClass, query);
    }

    /**
     * 按集合名删除各分支数据库中符合条件的数据
     * @param branchNames 分支名称
     * @param collection 集合名
     * @param query 查询条件
     */
    public void removeByCollection(List<String> branchNames,String collection, Query query) {
        // Branches are handled in list order. If one branch is unknown, the exception stops the
        // loop, and removals already done in earlier branches stay. An empty list removes nothing.
        branchNames.forEach(branchName -> {
            String simpleName = mongodbConfig.getBranchDBNameMap().get(branchName);
            if (StringUtils.isBlank(simpleName)) {
                log.error("branch 不存在:{}", branchName);
                throw new BusinessException("Branch does not exist");
            }

            mongoRepository.remove(simpleName, collection, query);
        });
    }

    /**
     * Removes from the given collection in the database mapped for one explicit branch, throwing
     * BusinessException for an unknown branch.
     */
    public void removeByBranch(String branchName, String collection, Query query) {

        String simpleName = mongodbConfig.getBranchDBNameMap().get(branchName);
        if (StringUtils.isBlank(simpleName)) {
            log.error("branch 不存在:{}", branchName);
            throw new BusinessException("Branch does not exist");
        }

        mongoRepository.remove(simpleName, collection, query);
    }

    /**
     * Falls back to the user name "System" when there is no current user or the lookup throws. The
     * exception is logged and swallowed, so the write still proceeds.
     */
    private <T> void preOperateProcess(T obj,boolean isInsert) {

        // 仅处理 MongoBaseDto、Update、JSONObject，填充编辑人/创建人信息
        if (Objects.isNull(obj) || (!(obj instanceof MongoBaseDto) && !(obj instanceof Update) && !(obj instanceof JSONObject))) {
            return;
        }


        Date currentDate = new Date();
        String userName = "System";
        try {
            if (Objects.nonNull(UserHelper.getCurrentUser())) userName = UserHelper.getCurrentUser().getName();
        } catch (Exception e) {
            log.error("preOperateProcess fetch userId e:{}",e);
        }


        // On an Update the audit fields become $set entries, so they are written whether the
        // update modifies or creates the document.
        if (obj instanceof Update) {
            ((Update) obj).set("editBy",userName);
            ((Update) obj).set("editDate", currentDate);
            if(isInsert){
                ((Update) obj).set("createBy",userName);
                ((Update) obj).set("createDate",currentDate);
            }
            // $set 中以毫秒数传入的 createDate 转为日期
            org.bson.Document updateDocument = ((Update) obj).getUpdateObject();
            // Only $set is inspected. For example, upsert(Query, T, Class) copies an entity's
            // createDate as fastjson's millisecond Long, and this step stores it as a Date again.
            if(updateDocument.containsKey("$set")){
                org.bson.Document document = (org.bson.Document) updateDocument.get("$set");
                if(document.containsKey("createDate") && Objects.nonNull(document.get("createDate"))
                        && document.get("createDate") instanceof Long){
                    document.put("createDate",new Date(Long.valueOf(document.get("createDate").toString())));
                }
            }
        } else {
            // On a JSONObject the audit fields are put as map entries, replacing any existing
            // values.
            if(obj instanceof JSONObject){
                ((JSONObject) obj).put("editBy",userName);
                ((JSONObject) obj).put("editDate", currentDate);

                if(isInsert){
                    ((JSONObject) obj).put("createBy",userName);
                    ((JSONObject) obj).put("createDate",currentDate);
                }
            }else{
                //设置实体对象 修改时间 修改人 及 创建时间 创建人
                ((MongoBaseDto) obj).setEditBy(userName);
                ((MongoBaseDto) obj).setEditDate(currentDate);
                // Create fields are written only on insert, so an edit never overwrites the
                // original creator or creation time.
                if(isInsert){
                    ((MongoBaseDto) obj).setCreateBy(userName);
                    ((MongoBaseDto) obj).setCreateDate(currentDate);
                }
            }
        }
    }

    /**
     * Builds a name of the given length: the first letter is A–Z and the rest are a–z, e.g. length
     * 4 gives something like "Kmtr".
     */
    private String generateRandomClassName(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            char randomChar;
            if (i == 0) { // 第一个字符为大写字母
                randomChar = (char) ('A' + random.nextInt(26));
            } else { // 其他字符为小写字母
                randomChar = (char) ('a' + random.nextInt(26));
            }
            sb.append(randomChar);
        }
        return sb.toString();
    }

    private <T> String getTargetCollection(T obj) {
        String collectionName = null;

        Class<?> objClass = obj.getClass();

        Annotation[] annotations = objClass.getAnnotations();

        if (annotations.length > 0) {
            for (Annotation annotation : annotations) {
                if (annotation instanceof Document) {
                    Document document = (Document) annotation;
                    collectionName = document.value();
                    break;
                }
            }
        }

        // 未通过注解指定集合名的实体 取类名
        if (StringUtils.isEmpty(collectionName)) {
            String name = objClass.getName();
            if (name.contains(".")) {
                String[] parts = name.split("\\.");
                collectionName = firstLetterToLowerCase(parts[parts.length - 1]);
            } else {
                collectionName = firstLetterToLowerCase(name);
            }
        }

        return collectionName;
    }

    /**
     * Null or empty input is returned unchanged.
     */
    private String firstLetterToLowerCase(String input) {
        if (StringUtils.isEmpty(input)) {
            return input;
        }
        return input.substring(0, 1).toLowerCase() + input.substring(1);
    }

    /**
     * Loads one document by id from the current branch database.
     */
    public <T> T findById(Object id, Class<T> entityClass) {
        String DBName = getDBName();
        return mongoRepository.findById(DBName,id,entityClass);
    }

    /**
     * Inserts into getDBName with no audit stamping.
     */
    public <T> Collection<T> insertAll(Collection<? extends T> collection) {
        String DBName = getDBName();
        return mongoRepository.insertAll(DBName,collection);
    }

    /**
     * Inserts the batch into getDBName without audit stamping.
     */
    public <T> Collection<T> insertAllAgileData(Collection<? extends T> collection) {
        String DBName = getDBName();
        return mongoRepository.insertAll(DBName,collection);
    }

    public <T> T findOne(Query query, Class<T> entityClass, String collectionName) {
        String DBName = getDBName();
        return mongoRepository.findOne(DBName, query, entityClass, collectionName);
    }

    public <T> List<T> find(Query query, Class<T>  entityClass, String collectionName) {
        String DBName = getDBName();
        return mongoRepository.find(DBName, query, entityClass, collectionName);
    }
    /**
     * Removes matching documents from the named collection in getDBName and returns the full
     * DeleteResult rather than a count.
     */
    public DeleteResult remove(Query query,String collectionName) {
        String DBName = getDBName();
        return mongoRepository.remove(DBName,query, collectionName);
    }
    /**
     * Saves into the named collection in getDBName without audit stamping.
     */
    public <T> T save( T objectToSave, String collectionName){
        String DBName = getDBName();
        return mongoRepository.save(DBName, objectToSave, collectionName);
    }

    public long count(Query query, @Nullable Class<?> entityClass, String collectionName){
        String DBName = getDBName();
        return mongoRepository.count(DBName, query, entityClass, collectionName);
    }

    /**
     * Batch insert into getDBName without audit stamping.
     */
    public <T> Collection<T> insert(Collection<? extends T> batchToSave, Class<?> entityClass){
        String DBName = getDBName();

        return mongoRepository.insert(DBName,batchToSave, entityClass);
    }

    public <T> T insert(T objectToSave, String collectionName){
        String DBName = getDBName();
        return mongoRepository.insert(DBName,objectToSave, collectionName);
    }

    /**
     * Gives direct access to the factory for the current branch database. Anything done through it
     * skips the stamping done here.
     */
    public MongoDatabaseFactory getMongoDbFactory(){
        String DBName = getDBName();
        return mongoRepository.getMongoDbFactory(DBName);
    }

    /**
     * Returns the documents it removed, read and deleted in getDBName.
     */
    public <T> List<T> findAllAndRemove(Query query, Class<T> entityClass, String collectionName)
    {
        String DBName = getDBName();
        return mongoRepository.findAllAndRemove(DBName,query,entityClass, collectionName);
    }

    public boolean exists(Query query, @Nullable Class<?> entityClass, String collectionName)
    {
        String DBName = getDBName();
        return mongoRepository.exists(DBName,query,entityClass, collectionName);
    }

    public <O> AggregationResults<O> aggregate(Aggregation aggregation, Class<?> inputType, Class<O> outputType)
    {
        String DBName = getDBName();
        return mongoRepository.aggregate(DBName,aggregation,inputType,outputType);
    }

    public <O> AggregationResults<O> aggregate(TypedAggregation<?> aggregation, Class<O> outputType)
    {
        String DBName = getDBName();
        return mongoRepository.aggregate(DBName,aggregation,outputType);
    }

    public <O> AggregationResults<O> aggregate(Aggregation aggregation, String collectionName, Class<O> outputType)
    {
        String DBName = getDBName();
        return mongoRepository.aggregate(DBName, aggregation, collectionName, outputType);
    }

    /**
     * Operations queued on the returned BulkOperations are not audit-stamped.
     */
    public BulkOperations bulkOps(BulkOperations.BulkMode mode, Class<?> entityType)
    {
        String DBName = getDBName();
        return mongoRepository.bulkOps(DBName,mode,entityType);
    }

    public Set<String> getCollectionNames()
    {
        String dBName = getDBName();
        return mongoRepository.getCollectionNames(dBName);
    }

    public <T> T insertWithOutEdit(T t) {
        String DBName = getWDBName();
        return mongoRepository.insert(DBName,t);
    }

    /**
     * Returns the MongoTemplate for the current branch database, so callers can run operations
     * this class does not wrap.
     */
    public MongoTemplate getTargetMongoTemplate(){
        String dBName = getDBName();
        return mongoRepository.getTargetMongoTemplate(dBName);
    }

    /**
     * Stamps workbench audit fields with the one-argument overload and saves to the write
     * database. t must be a WorkBenchBaseObject.
     */
    public <T> T workBenchSave(T t){
        String DBName = getWDBName();

        preOperateProcess(t);
        return mongoRepository.save(DBName,t);
    }

    /**
     * Adds modify time, user id and nickname to the Update, then updates every match in getDBName.
     */
    public <T> long workBenchUpdate(Query query, Update update, Class<T> tClass) {
        String  DBName = getDBName();
        preOperateProcess(update);
        return mongoRepository.updateMulti(DBName,tClass,query,update);
    }

    /**
     * Stamps each element of the batch before the insert. Every element must be a
     * WorkBenchBaseObject.
     */
    public <T> Collection<T> workBenchInsert(Collection<? extends T> batchToSave, Class<?> entityClass){
        String DBName = getDBName();
        preOperateProcess(batchToSave);
        return mongoRepository.insert(DBName,batchToSave, entityClass);
    }

    /**
     * Unlike the two-argument overload, a missing current user throws BusinessException
     * USER_NOT_LOGIN instead of falling back to "System". The user id comes from getName and the
     * display name from getNickName.
     */
    private <T> void preOperateProcess(T obj) {
        if (null == obj) {
            return;
        }

        if (null == UserHelper.getCurrentUser()) {
            throw new BusinessException(ErrorCodeConstant.USER_NOT_LOGIN, "用户未登录");
        }

        // 更新操作只设置修改信息；新建对象同时补充创建信息
        if (obj instanceof Update) {
            ((Update) obj).set("modifyTime", LocalDateTime.now())
                    .set("modifyUserId", UserHelper.getCurrentUser().getName())
                    .set("modifyUserName", UserHelper.getCurrentUser().getNickName());
        } else if (obj instanceof Collection) {
            ((Collection<? extends WorkBenchBaseObject>) obj).forEach((e) -> {
                // A null createTime marks a new object. Existing objects keep their original
                // creation data, so the same path serves both inserts and updates.
                if (null == e.getCreateTime()) {
                    e.setCreateTime(LocalDateTime.now())
                            .setCreateUserId(UserHelper.getCurrentUser().getName())
                            .setCreateUserName(UserHelper.getCurrentUser().getNickName());
                }
                // Each LocalDateTime.now() is a separate call, so createTime and modifyTime can
                // differ by a tiny amount.
                e.setModifyTime(LocalDateTime.now())
                        .setModifyUserId(UserHelper.getCurrentUser().getName())
                        .setModifyUserName(UserHelper.getCurrentUser().getNickName());
            });
        } else {
            // Any object that is neither an Update nor a Collection is cast to
            // WorkBenchBaseObject. Other types raise ClassCastException.
            if (null == ((WorkBenchBaseObject) obj).getCreateTime()) {
                ((WorkBenchBaseObject) obj).setCreateTime(LocalDateTime.now())
                        .setCreateUserId(UserHelper.getCurrentUser().getName())
                        .setCreateUserName(UserHelper.getCurrentUser().getNickName());
            }
            ((WorkBenchBaseObject) obj).setModifyTime(LocalDateTime.now())
                    .setModifyUserId(UserHelper.getCurrentUser().getName())
                    .setModifyUserName(UserHelper.getCurrentUser().getNickName());
        }
    }

}
