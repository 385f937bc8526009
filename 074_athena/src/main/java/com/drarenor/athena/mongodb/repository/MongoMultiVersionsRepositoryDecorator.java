/*
 * Routes MongoDB reads and writes so that, when the current thread carries an adpVersion,
 * registered versioned collections are served from a parallel collection. That collection's name
 * and entity class are the originals plus HISTORY_SUFFIX. At startup init loads the registered
 * collections from sys_tableDefinition into a static map. Later methods check that map together
 * with thread values from CurThreadInfoUtils (adpVersion, adpStatus, atdpUniqueId, platform
 * source, template id). The insert and save paths tag entities by reflection, copy them into the
 * History type with Jackson, and write the main collection only in RUN_STATE or for unregistered
 * collections. The filtered reads add adpVersion and atdpUniqueId criteria and convert History
 * results back to the requested type with fastjson.
 */
package com.drarenor.athena.mongodb.repository;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.drarenor.athena.agiledata.aop.LogMethodParams;
import com.drarenor.athena.config.mongodb.MongodbConfig;
import com.drarenor.athena.enums.VersionStatusEnum;
import com.drarenor.athena.utils.CurThreadInfoUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import jakarta.annotation.PostConstruct;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.data.annotation.Id;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Repository;

/**
 * mongo版本管理装饰器
 * mongo sdk 通过此对象处理版本化情况下的表数据业务逻辑
 * 带版本化的表的增删改查动作，通过配置信息匹配后，同步处理其对应的历史表数据
 * 根据运行环境进行具体策略选择
 */
@Slf4j
@Repository("mongoMultiVersionsRepositoryDecorator")
@ConditionalOnBean(MongodbConfig.class)
public class MongoMultiVersionsRepositoryDecorator {

    /**
     * Appended to both the entity class name (to load the History class with Class.forName) and
     * the collection name, so every versioned entity Foo stored in collection foo needs a class
     * FooHistory and a collection fooHistory.
     */
    public static final String HISTORY_SUFFIX = "History";

    /**
     * Default target of every delegated call when the thread's platform source is not tenant.
     */
    @Autowired
    private MongoMultiRepositoryDecorator mongoMultiRepositoryDecorator;
    /**
     * Used only by init to read sys_tableDefinition, independent of the thread's platform source.
     */
    @Autowired
    private MongoSystemRepositoryDecorator mongoSystemRepositoryDecorator;
    /**
     * Target of every delegated call when the thread's platform source equals tenant.
     */
    @Autowired
    private MongoTenantRepositoryDecorator mongoTenantRepositoryDecorator;
    @Autowired
    private MongoTemplate mongoTemplate;

    /**
     * Registry of versioned collections keyed by collection name, filled once in init; static, so
     * it is shared by all instances and read without locking after startup.
     */
    private static final Map<String,MultiVersionsCollection> VERSIONS_TABLE = new HashMap<>();

    /**
     * 选择对应的repository  actions
     */
    private MongoUserRepositoryDecorator chooseRepository(){
        // Decided per call from thread-local state, so one bean serves tenant and non-tenant
        // requests on different threads.
        if(judgeTenantAdp()){
            return mongoTenantRepositoryDecorator;
        }
        return mongoMultiRepositoryDecorator;
    }

    @PostConstruct
    public void init(){
        //宣告需要同步的表
        Criteria criteria = Criteria.where("versionsFlag").is("Y");
        // Only definitions with versionsFlag Y are loaded, so a collection becomes versioned only
        // by this flag at startup; later changes to sys_tableDefinition are not seen.
        List<JSONObject> sysTableDefinitions = mongoSystemRepositoryDecorator.find(new Query(criteria), JSONObject.class,
                "sys_tableDefinition");
        for(JSONObject tableDefinition : sysTableDefinitions){
            MultiVersionsCollection sysMultiVersionsCollection = new MultiVersionsCollection();
            sysMultiVersionsCollection.setTableName(tableDefinition.getString("collection"));
            sysMultiVersionsCollection.setAdpRemark(tableDefinition.getString("adpRemark"));
            // Stored as a boolean: any value other than the exact string Y, including a missing
            // field, means false.
            sysMultiVersionsCollection.setNeedUpdateAdpRemark("Y".equals(tableDefinition.getString("versionNeedUpdateAdpRemark")));
            sysMultiVersionsCollection.setPrimaryKey(tableDefinition.getString("versionsPrimaryKey"));

            // Keyed by the collection field; if two definitions share a collection, the later one
            // in the result overwrites the earlier.
            VERSIONS_TABLE.put(tableDefinition.getString("collection"),sysMultiVersionsCollection);
        }
    }

    private String getCollectionName(Class clazz){
        // The raw Class parameter requires a cast here; the annotation's value attribute wins and
        // collection is used only when value is empty.
        Document document = (Document) clazz.getAnnotation(Document.class);
        if(null == document){
            // Without @Document, the name comes from MongoTemplate's own mapping, so it matches
            // what the delegated repositories would use for the same class.
            return mongoTemplate.getCollectionName(clazz);
        }
        return StringUtils.isEmpty(document.value()) ? document.collection() : document.value();
    }


    /**
     * True only when the thread has a non-blank adpVersion and the collection is registered; for
     * example, adpVersion v2 with unregistered collection order gives false and the caller uses
     * the main collection.
     */
    private Boolean judgeVersionSync(String collectionName){
        //判断当前线程是否有版本标识
        return !StringUtils.isBlank(CurThreadInfoUtils.getAdpVersion())
                && VERSIONS_TABLE.containsKey(collectionName);
    }

    /**
     * The platform source must equal tenant exactly; any other value, including null, selects the
     * multi repository.
     */
    private Boolean judgeTenantAdp() {
        return !StringUtils.isBlank(CurThreadInfoUtils.getPlatformSource())
                && "tenant".equals(CurThreadInfoUtils.getPlatformSource());
    }

    /**
     * A non-blank template id makes remove and delete skip the History collection and act on the
     * main collection only.
     */
    private Boolean hasOtherHeaderFlag(){
        return  StringUtils.isNotBlank(CurThreadInfoUtils.getTemplateId());
    }

    /**
     * @return  true：有值  false：无值
     */
    private Boolean judgeKeyHasValue(Object obj){
        // Walks from the runtime class up through every superclass so an @Id field inherited from
        // a base entity is found.
        try {
            for (Class<?> currentClass = obj.getClass(); currentClass != null; currentClass = currentClass.getSuperclass()) {
                //mongo主表逻辑
                for (Field field : currentClass.getDeclaredFields()) {
                    //已@Id对象的值为主表主键值
                    if (field.isAnnotationPresent(Id.class)) {
                        //获取字段值
                        field.setAccessible(true);
                        Object value = field.get(obj);
                        if(value != null){
                            // The first @Id field with a non-null value decides true; an @Id field
                            // holding null does not stop the search, so a superclass @Id field is
                            // still checked.
                            return true;
                        }
                    }
                }
            }
        }catch (Exception e){
            // Reflection failures are logged and rethrown unchecked with only the message, so save
            // callers see a RuntimeException.
            log.error("判断id字段是否有值，"+e.getMessage(),e);
            throw new RuntimeException("判断id字段是否有值，"+e.getMessage());
        }
        return false;
    }

    /**
     * Finds the field whose name equals the configured versionsPrimaryKey and returns its value,
     * null included; returns null when no field matches, including when primaryKey is null.
     */
    Object getHistoryPrimaryKeyValue(Object obj,String primaryKey){
        try {
            for (Class<?> currentClass = obj.getClass(); currentClass != null; currentClass = currentClass.getSuperclass()) {
                //mongo主表逻辑
                for (Field field : currentClass.getDeclaredFields()) {
                    //按字段名匹配主键
                    if (field.getName().equals(primaryKey)) {
                        //获取字段值
                        field.setAccessible(true);
                        Object value = field.get(obj);
                        return value;
                    }
                }
            }
        }catch (Exception e){
            log.error("获取主键值失败，"+e.getMessage(),e);
            throw new RuntimeException("获取主键值失败，"+e.getMessage());
        }
        return null;
    }

    private void setAdpVersion(Object o, String adpVersion){
        try{
            if(StringUtils.isNotBlank(adpVersion)){
                // Resolves the same class again by name; the setter must be public and take a
                // String, otherwise the failure is logged and the entity is left without
                // adpVersion.
                Class<?> clazz =Class.forName(o.getClass().getName());
                Method setMethod =clazz.getMethod("setAdpVersion", String.class);
                // A blank adpVersion skips the call, so an existing adpVersion on the entity is
                // kept.
                setMethod.invoke(o, adpVersion);
            }
        }catch (Exception e){
            log.error("setAdpVersion 失败，"+e.getMessage(),e);
        }
    }

    /**
     * Same reflective pattern as setAdpVersion: a blank id is ignored and a missing public
     * setAtdpUniqueId(String) only produces a log entry.
     */
    private void setAtdpUniqueId(Object o, String atdpUniqueId){
        try{
            if(StringUtils.isNotBlank(atdpUniqueId)){
                Class<?> clazz =Class.forName(o.getClass().getName());
                Method setMethod =clazz.getMethod("setAtdpUniqueId", String.class);
                setMethod.invoke(o, atdpUniqueId);
            }
        }catch (Exception e){
            log.error("setAtdpUniqueId 失败，"+e.getMessage(),e);
        }
    }

    private void setAdpRemark(Object o,Object adpRemark){
        try{
            // Unlike the other setters there is no blank check, so a null remark is written
            // through and clears adpRemark on the target.
            Class<?> clazz =Class.forName(o.getClass().getName());
            Method setMethod =clazz.getMethod("setAdpRemark", String.class);
            // The value is passed as Object to a String setter; a non-String value makes invoke
            // fail, which is logged and leaves the remark unchanged.
            setMethod.invoke(o, adpRemark);
        }catch (Exception e){
            log.error("setMethod 失败，"+e.getMessage(),e);
        }
    }

    /**
     * Looks up the stored History record with the same primary key and current adpVersion so an
     * update keeps its existing adpRemark instead of taking the configured default.
     */
    private Object findAdpRemark(Object primaryKeyValue
                    ,Class clazz,String collectionName) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        //同步appRemark值
        Criteria criteria = Criteria.where("_id").is(primaryKeyValue)
                .and("adpVersion").is(CurThreadInfoUtils.getAdpVersion());
        // The query filters on _id, adpVersion and, when present, atdpUniqueId, and projects only
        // adpRemark to keep the read small.
        Query query = new Query(criteria);
        appendAtdpUniqueIdQueryCondition(query);
        org.springframework.data.mongodb.core.query.Field fields = query.fields();;
        fields.include("adpRemark");

        // clazz is the History class, so the lookup runs against the History collection mapped to
        // that class.
        Object historyObj = chooseRepository().findOne(query,clazz);
        Method getAdpRemark = clazz.getMethod("getAdpRemark");
        //如果不存在就给默认值
        if(Objects.isNull(historyObj)){
            MultiVersionsCollection sysMultiVersionsCollection = VERSIONS_TABLE.get(collectionName);
            // No stored History record means a first write for this version, so the remark
            // configured in sys_tableDefinition is used.
            return sysMultiVersionsCollection.getAdpRemark();
        }
        return getAdpRemark.invoke(historyObj);
    }

    /**
     * 插入主表时，同步插入历史版本表
     *
     */
    public  <T> T insert(T t) {
        // Stays null unless the main collection is written; when a History record is written, its
        // result is returned instead.
        T res = null;
        // Both tags are applied before any branch, so even unversioned collections receive the
        // thread's atdpUniqueId and adpVersion when they are set.
        setAtdpUniqueId(t, CurThreadInfoUtils.getAtdpUniqueId());// 增加atdpUniqueId字段
        setAdpVersion(t, CurThreadInfoUtils.getAdpVersion());// 增加adpVersion字段
        if(StringUtils.isNotBlank(CurThreadInfoUtils.getAdpVersion())){
            //当前集合名称  插入集合名称
            String collectionName = getCollectionName(t.getClass());
            // The main collection is written in RUN_STATE, or always when the collection has no
            // history config. In any other state, a versioned table gets its History record alone.
            if (VersionStatusEnum.RUN_STATE.getCode().equals(CurThreadInfoUtils.getAdpStatus())
                    || !VERSIONS_TABLE.containsKey(collectionName)){
                // For example, with a registered collection in RUN_STATE both collections are
                // written; in any other state only the History record is.
                res = chooseRepository().insert(t);
            }
            //判断插入表是否在需要同步的表配置
                if(VERSIONS_TABLE.containsKey(collectionName)){
                    try {
                        MultiVersionsCollection sysMultiVersionsCollection = VERSIONS_TABLE.get(collectionName);
                        // Fails with ClassNotFoundException, rethrown as RuntimeException, when
                        // the entity has no companion History class.
                        Class<?> clazz =Class.forName(t.getClass().getName()+ HISTORY_SUFFIX);
                        ObjectMapper objectMapper = new ObjectMapper();
                        // A Jackson round trip copies every serialized property into the History
                        // type; properties that differ in name or shape between the two classes
                        // may not carry over.
                        String s = objectMapper.writeValueAsString(t);
                        Object historyObj  = objectMapper.readValue(s, clazz);
                        // The configured remark is applied only when the table asks for it and the
                        // thread is not flagged as an individual case.
                        if(sysMultiVersionsCollection.getNeedUpdateAdpRemark() && !CurThreadInfoUtils.getIndividualCase()){
                            setAdpRemark(historyObj,sysMultiVersionsCollection.getAdpRemark());
                        }
                        // Returns the History object cast to T, so callers of a registered
                        // collection receive a History instance, not the one they passed in.
                        return (T)chooseRepository().insert(historyObj);
                    } catch (Exception e) {
                        log.error("同步表数据异常，"+e.getMessage(),e);
                        throw new RuntimeException("同步表数据异常，"+e.getMessage());
                    }
                }

            }else {
                // Without an adpVersion the History collection is never touched.
                res =  chooseRepository().insert(t);
            }
        return res;
    }

    public boolean exists(Query query, @Nullable Class<?> entityClass, String collectionName){
        // Straight pass-through: no version or atdpUniqueId criteria are added.
        return chooseRepository().exists(query, entityClass, collectionName);
    }

    /**
     * 插入主表时，同步插入历史版本表
     */
    @LogMethodParams
    public  <T> T insertNotEdit(T t) {
        // Mirrors insert, but delegates to insertNotEdit and applies the configured remark without
        // checking the individual-case flag.
        T res = null;
        setAtdpUniqueId(t, CurThreadInfoUtils.getAtdpUniqueId());// 增加atdpUniqueId字段
        setAdpVersion(t, CurThreadInfoUtils.getAdpVersion());// 增加adpVersion字段
        if(StringUtils.isNotBlank(CurThreadInfoUtils.getAdpVersion())){
            //当前集合名称  插入集合名称
            String collectionName = getCollectionName(t.getClass());
            if (VersionStatusEnum.RUN_STATE.getCode().equals(CurThreadInfoUtils.getAdpStatus())
                    || !VERSIONS_TABLE.containsKey(collectionName)){
                res = chooseRepository().insertNotEdit(t);
            }
            //判断插入表是否在需要同步的表配置
            if(VERSIONS_TABLE.containsKey(collectionName)){
                try {
                    MultiVersionsCollection sysMultiVersionsCollection = VERSIONS_TABLE.get(collectionName);
                    Class<?> clazz =Class.forName(t.getClass().getName()+ HISTORY_SUFFIX);
                    ObjectMapper objectMapper = new ObjectMapper();
                    String s = objectMapper.writeValueAsString(t);
                    Object historyObj  = objectMapper.readValue(s, clazz);
                    if(sysMultiVersionsCollection.getNeedUpdateAdpRemark()){
                        setAdpRemark(historyObj,sysMultiVersionsCollection.getAdpRemark());
                    }
                    // As in insert, the returned object is the History instance cast to T.
                    return (T)chooseRepository().insertNotEdit(historyObj);
                } catch (Exception e) {
                    log.error("同步表数据异常，"+e.getMessage(),e);
                    throw new RuntimeException("同步表数据异常，"+e.getMessage());
                }
            }

        }else {
            res = chooseRepository().insertNotEdit(t);
        }
        return res;
    }

    public  <T> Collection<? extends T>  insertAll(Collection<? extends T> collection) {
        // Taken from each element in turn, so the last element's class decides routing for the
        // whole batch; an empty collection leaves it null and nothing is found in the registry.
        String collectionName  = null;
        Collection<? extends T> res = null;
        for(T t :  collection){
            collectionName = getCollectionName(t.getClass());
            // Every element is tagged before the branch, whether or not the batch is later written
            // to History.
            setAdpVersion(t, CurThreadInfoUtils.getAdpVersion());// 增加adpVersion字段
            setAtdpUniqueId(t, CurThreadInfoUtils.getAtdpUniqueId());// 增加atdpUniqueId字段
        }
        if(StringUtils.isNotBlank( CurThreadInfoUtils.getAdpVersion())){
            //当前集合名称  插入集合名称
            if (VersionStatusEnum.RUN_STATE.getCode().equals(CurThreadInfoUtils.getAdpStatus())
                    || !VERSIONS_TABLE.containsKey(collectionName)){
                res = chooseRepository().insertAll(collection);
            }

        //判断插入表是否在需要同步的表配置
        if(VERSIONS_TABLE.containsKey(collectionName)){
            MultiVersionsCollection sysMultiVersionsCollection = VERSIONS_TABLE.get(collectionName);
                List<Object> historyCollection = new ArrayList<>();
                try {
                    // When the main insert was skipped, or returned nothing, the History copies
                    // are built from the input collection.
                    if(CollectionUtils.isEmpty(res)){
                        res = collection;
                    }
                    for(T t :  res){
                        Class<?> clazz =Class.forName(t.getClass().getName()+ HISTORY_SUFFIX);
                        ObjectMapper objectMapper = new ObjectMapper();
                        String s = objectMapper.writeValueAsString(t);
                        Object historyObj  = objectMapper.readValue(s, clazz);
                        if(sysMultiVersionsCollection.getNeedUpdateAdpRemark()){
                            // The batch path writes this fixed literal remark rather than the
                            // adpRemark configured for the table.
                            setAdpRemark(historyObj,"流程多版本V1");
                        }

                        historyCollection.add(historyObj);
                    }
                    // One bulk insert for all History copies; its result is not returned, so
                    // callers get the main insert result or the input collection.
                    chooseRepository().insertAll(historyCollection);
                } catch (Exception e) {
                    log.error("同步表数据异常，"+e.getMessage(),e);
                    throw new RuntimeException("同步表数据异常，"+e.getMessage());
                }
            }

        }else {
            // No adpVersion: a single bulk insert into the main collection with no History work.
            res =   chooseRepository().insertAll(collection);
        }
        return res;
    }

    /**
     * 判断主表是否有主键值，有则更新主表，无则插入
     */
    @LogMethodParams
    public<T> T save(T t){
        // Every exception, including those already unchecked from insert, is logged and wrapped in
        // a new RuntimeException carrying only the message.
        try {
            //当前集合名称  修改集合名称
            String collectionName = getCollectionName(t.getClass());
            T res;
            if(judgeVersionSync(collectionName)){
                // An entity with an @Id value counts as an update and goes to both collections;
                // without one it is handled as a fresh insert.
                if(judgeKeyHasValue(t)){
                    // Tagging happens before the Jackson copy so the History record carries the
                    // same adpVersion and atdpUniqueId.
                    setAdpVersion(t, CurThreadInfoUtils.getAdpVersion());// 增加adpVersion字段
                    setAtdpUniqueId(t, CurThreadInfoUtils.getAtdpUniqueId());// 增加atdpUniqueId字段
                    Class<?> historyClazz =Class.forName(t.getClass().getName()+ HISTORY_SUFFIX);
                    MultiVersionsCollection sysMultiVersionsCollection = VERSIONS_TABLE.get(collectionName);
                    String primaryKey = sysMultiVersionsCollection.getPrimaryKey();
                    // The History record is matched by the configured primary key field, which
                    // need not be the entity's @Id field.
                    Object primaryKeyValue = getHistoryPrimaryKeyValue(t, primaryKey);
                    ObjectMapper objectMapper = new ObjectMapper();
                    String s = objectMapper.writeValueAsString(t);
                    Object historyObj  = objectMapper.readValue(s,historyClazz);
                    if(sysMultiVersionsCollection.getNeedUpdateAdpRemark()){
                        //同步appRemark值
                        Object historyObjRemark = findAdpRemark(primaryKeyValue,historyClazz,collectionName);
                        setAdpRemark(historyObj,historyObjRemark);
                    }
                    if (VersionStatusEnum.RUN_STATE.getCode().equals(CurThreadInfoUtils.getAdpStatus())){
                        // Outside RUN_STATE the main collection is left untouched, so edits stay
                        // in the History record of the current version.
                        chooseRepository().save(t);
                    }

                    // The returned object is the saved History instance cast to T, not the main
                    // entity.
                    res =(T)chooseRepository().save(historyObj);
                    return res;
                }else{
                    return insert(t);
                }
            }else{
                // Only atdpUniqueId is tagged here; adpVersion is not set on unversioned saves.
                setAtdpUniqueId(t, CurThreadInfoUtils.getAtdpUniqueId());// 增加atdpUniqueId字段
                return chooseRepository().save(t);
            }
        } catch (Exception e){
            log.error("MongoMultiVersionsRepositoryDecorator save 异常"+e.getMessage(),e);
            throw new RuntimeException("MongoMultiVersionsRepositoryDecorator save 异常"+e.getMessage());
        }
    }

    /**
     * 判断主表是否有主键值，有则更新主表，无则插入
     * 数据本身有edit字段的，不通过setEdit函数进行赋值 只进行保存
     */
    @LogMethodParams
    public<T> T saveNotSetEdit(T t){
        // Same flow as save, delegating to saveNotSetEdit; the unversioned branch below adds no
        // atdpUniqueId.
        try {
            //当前集合名称  修改集合名称
            String collectionName = getCollectionName(t.getClass());
            T res;
            if(judgeVersionSync(collectionName)){
                if(judgeKeyHasValue(t)){
                    setAdpVersion(t, CurThreadInfoUtils.getAdpVersion());// 增加adpVersion字段
                    setAtdpUniqueId(t, CurThreadInfoUtils.getAtdpUniqueId());// 增加atdpUniqueId字段
                    Class<?> historyClazz =Class.forName(t.getClass().getName()+ HISTORY_SUFFIX);
                    MultiVersionsCollection sysMultiVersionsCollection = VERSIONS_TABLE.get(collectionName);
                    String primaryKey = sysMultiVersionsCollection.getPrimaryKey();
                    Object primaryKeyValue = getHistoryPrimaryKeyValue(t, primaryKey);
                    ObjectMapper objectMapper = new ObjectMapper();
                    String s = objectMapper.writeValueAsString(t);
                    Object historyObj  = objectMapper.readValue(s,historyClazz);
                    if(sysMultiVersionsCollection.getNeedUpdateAdpRemark()){
                        //同步appRemark值
                        Object historyObjRemark = findAdpRemark(primaryKeyValue,historyClazz,collectionName);
                        setAdpRemark(historyObj,historyObjRemark);
                    }
                    if (VersionStatusEnum.RUN_STATE.getCode().equals(CurThreadInfoUtils.getAdpStatus())){
                        chooseRepository().saveNotSetEdit(t);
                    }

                    res =(T)chooseRepository().saveNotSetEdit(historyObj);
                    return res;
                }else{
                    // The no-id case still goes through insert, not an edit-preserving insert.
                    return insert(t);
                }
            }else{
                return chooseRepository().saveNotSetEdit(t);
            }
        } catch (Exception e){
            log.error("MongoMultiVersionsRepositoryDecorator save 异常"+e.getMessage(),e);
            throw new RuntimeException("MongoMultiVersionsRepositoryDecorator save 异常"+e.getMessage());
        }
    }


    /**
     * 删除主表时，同步删除历史版本表
     */
    public <T> long remove(Query query, String collectionName, Class<T> t){
        // Adds adpVersion and atdpUniqueId criteria to the caller's Query in place, so the same
        // filter applies to both collections and the object carries them afterward.
        appendQueryCondition(query);

        try {
            //是否在同步表逻辑表中
            if(VERSIONS_TABLE.containsKey(collectionName) && !hasOtherHeaderFlag()){
                // Resolved before either removal, so a missing History class aborts the call
                // before anything is deleted.
                Class<?> historyClazz =Class.forName(t.getName()+ HISTORY_SUFFIX);
                // With a version, main goes first and the History count is returned; without one,
                // History goes first and the main count is returned.
                if(StringUtils.isNotBlank(CurThreadInfoUtils.getAdpVersion())){
                    //是否有版本标识  删除主表
                    chooseRepository().remove(query, collectionName,t);
                    //按版本删除历史表数据
                    return chooseRepository().remove(query,collectionName+HISTORY_SUFFIX,historyClazz);
                }else{
                    //删除历史表数据
                    chooseRepository().remove(query,collectionName+HISTORY_SUFFIX,historyClazz);
                    //删除主表数据
                    return chooseRepository().remove(query, collectionName,t);
                }
            }else {
                // Unregistered collections, or threads with a template id, delete only from the
                // named collection.
                return chooseRepository().remove(query, collectionName,t);
            }
        } catch (ClassNotFoundException e) {
            log.error("MongoMultiVersionsRepositoryDecorator remove 异常"+e.getMessage(),e);
            throw new RuntimeException("MongoMultiVersionsRepositoryDecorator remove 异常"+e.getMessage());
        }
    }

    /**
     * 根据atdpUniqueId删除主表
     */
    public <T> long removeMain(Query query, Class<T> t){
        // Only the atdpUniqueId criterion is added; no adpVersion filter and no History cleanup.
        appendAtdpUniqueIdQueryCondition(query);
        //删除主表数据
        return chooseRepository().remove(query, t);
    }

    public<T> DeleteResult deleteMain(Query query,Class<T> t){
        // Like removeMain but returns the driver's DeleteResult from the main collection only.
        appendAtdpUniqueIdQueryCondition(query);
        return chooseRepository().delete(query,t);
    }

    public<T> T findMain(Query query,Class<T> t){
        // Reads the main collection by name even for versioned tables, bypassing the History
        // redirect.
        String collectionName = getCollectionName(t);
        appendAtdpUniqueIdQueryCondition(query);
        return chooseRepository().findOne(query,collectionName,t);
    }

    public<T> List<T> findMainList(Query query,Class<T> t){
        // Unlike findMain, no atdpUniqueId criterion is added.
        return chooseRepository().find(query,t);
    }

    /**
     * 删除主表时，同步删除历史版本表
     */
    @LogMethodParams
    public <T> DeleteResult delete(Query query, Class<T> t){
        //当前集合名称
        String collectionName = getCollectionName(t);
        // Mutates the caller's query in place, so the same adpVersion and atdpUniqueId filters are
        // applied to main and History deletes.
        appendQueryCondition(query);

        try {
            // Same ordering rule as remove: with a version, main then History with the History
            // result returned; without, History then main.
            if(VERSIONS_TABLE.containsKey(collectionName) && !hasOtherHeaderFlag()){
                Class<?> historyClazz =Class.forName(t.getName()+ HISTORY_SUFFIX);
                if(StringUtils.isNotBlank(CurThreadInfoUtils.getAdpVersion())){
                    //是否有版本标识  删除主表
                    chooseRepository().delete(query, t);
                    //按版本删除历史表数据
                    return chooseRepository().delete(query, historyClazz);
                }else{
                    //删除历史表数据
                    chooseRepository().delete(query, historyClazz);
                    //删除主表数据
                    return chooseRepository().delete(query, t);
                }
            }else {
                return chooseRepository().delete(query, t);
            }
        } catch (ClassNotFoundException e) {
            log.error("MongoMultiVersionsRepositoryDecorator delete 异常"+e.getMessage(),e);
            throw new RuntimeException("MongoMultiVersionsRepositoryDecorator delete 异常"+e.getMessage());
        }
    }

    /**
     * 按对象删除表数据
     */
    public <T> DeleteResult delete(T t){
        //根据@Id字段值
        Object objectIdValue = findObjectIdValue(t);
        // The entity's @Id value becomes an _id match; a null id yields a query for a null _id.
        Query query = new Query(Criteria.where("_id").is(objectIdValue));
        // Goes through delete(Query, Class), so version filters and History deletion apply to this
        // form too.
        return delete(query, t.getClass());
    }

    private <T> Object findObjectIdValue(T t) {
        // Unlike judgeKeyHasValue, the first @Id field found is returned even when its value is
        // null, and the search stops before Object.
        Class<?> aClass = t.getClass();
        while (aClass != null && aClass != Object.class) {
            for (Field field : aClass.getDeclaredFields()) {
                // @Id
                if (field.isAnnotationPresent(Id.class)) {
                    field.setAccessible(true);
                    try {
                        return field.get(t);
                    } catch (IllegalAccessException e) {
                        String message = "findObjectIdValue exception:" + e.getMessage();
                        log.error(message, e);
                        throw new RuntimeException(message);
                    }
                }
            }
            aClass = aClass.getSuperclass();
        }
        // Reached only when no class in the hierarchy declares an @Id field.
        throw new RuntimeException("未查找到对象的@Id字段值");
    }

    @LogMethodParams
    public <T> long remove(Query query, Class<T> t){
        // Derives the collection from the entity class and reuses the three-argument remove.
        String collectionName = getCollectionName(t);
        return remove(query, collectionName,t);
    }


    /**
     * 根据查询条件查询主表
     */
    public <T> List<T> find(Query query, Class<T> t){
        //当前集合名称
        String collectionName = getCollectionName(t);
        // Derives the collection from the entity class and reuses the String-first find.
        return find(collectionName,query,t);
    }

    public <T> List<T> findAll(Class<T> t){
        // Pass-through: no adpVersion or atdpUniqueId filter and no History redirect.
        return chooseRepository().findAll(t);
    }

    public <T> T findById(Object id, Class<T> entityClass){
         // Pass-through by id: reads the main collection with no version or atdpUniqueId criteria.
         return chooseRepository().findById(id, entityClass);
    }


    public <T> Page<T> findWithPage(Pageable pageable, Query query, Class<T> tClass) {
        // Only atdpUniqueId is added; paging always reads the main collection of the requested
        // type.
        appendAtdpUniqueIdQueryCondition(query);
        return chooseRepository().findWithPage(pageable, query, tClass);
    }

    /**
     * 根据查询条件查询主表
     */
    public <T> List<T> find(String collectionName, Query query, Class<T> t){
        // Added before the versioned check, so both branches filter by the thread's atdpUniqueId
        // when it is set.
        appendAtdpUniqueIdQueryCondition(query);

        //修改集合名称
        try {
            if(judgeVersionSync(collectionName)){
                Class<?> historyClazz =Class.forName(t.getName()+ HISTORY_SUFFIX);
                // The adpVersion criterion is added only on the History path, and only if the
                // caller has not already set one.
                appendAdpVersionQueryCondition(query);
                List<?> res = chooseRepository().find(collectionName + HISTORY_SUFFIX,query,historyClazz);
                // History documents are converted to the requested type by serializing to JSON
                // with fastjson and parsing back; fields absent from T are dropped.
                return JSONObject.parseArray(JSONObject.toJSONString(res),t);
            }else{
                return chooseRepository().find(collectionName,query,t);
            }
        } catch (ClassNotFoundException e) {
            log.error("MongoMultiVersionsRepositoryDecorator find 异常"+e.getMessage(),e);
            throw new RuntimeException("MongoMultiVersionsRepositoryDecorator find 异常"+e.getMessage());
        }
    }

    private static void appendAdpVersionQueryCondition(Query query) {
        //查询对应的版本
        boolean hasAdpVersion = query.getQueryObject().containsKey("adpVersion");
        if(!hasAdpVersion && StringUtils.isNotBlank(CurThreadInfoUtils.getAdpVersion())){
            Criteria adpVersionCriteria = Criteria.where("adpVersion").is(CurThreadInfoUtils.getAdpVersion());
            query.addCriteria(adpVersionCriteria);
        }
    }

    private static void appendAtdpUniqueIdQueryCondition(Query query) {
        // No check for an existing atdpUniqueId key: the criterion is added whenever the thread
        // value is non-blank.
        if (StringUtils.isNotBlank(CurThreadInfoUtils.getAtdpUniqueId())) {
            Criteria atdpUniqueIdCriteria = Criteria.where("atdpUniqueId").is(CurThreadInfoUtils.getAtdpUniqueId());
            query.addCriteria(atdpUniqueIdCriteria);
        }
    }

    /**
     * Combines the adpVersion and atdpUniqueId rules; used by the delete paths so both collections
     * are filtered the same way.
     */
    private static void appendQueryCondition(Query query) {
        //查询对应的版本
        boolean hasAdpVersion = query.getQueryObject().containsKey("adpVersion");
        if(!hasAdpVersion && !StringUtils.isBlank(CurThreadInfoUtils.getAdpVersion())){
            Criteria adpVersionCriteria = Criteria.where("adpVersion").is(CurThreadInfoUtils.getAdpVersion());
            query.addCriteria(adpVersionCriteria);
        }
        if(!StringUtils.isBlank(CurThreadInfoUtils.getAtdpUniqueId())){
            Criteria atdpUniqueIdCriteria = Criteria.where("atdpUniqueId").is(CurThreadInfoUtils.getAtdpUniqueId());
            query.addCriteria(atdpUniqueIdCriteria);
        }
    }

    public <T> T findOne(Query query, Class<T> t){
        // Derives the collection name from the class and delegates to the String-before-Class
        // findOne.
        String collectionName = getCollectionName(t);
        return findOne(query,collectionName,t);
    }

    /**
     * 根据查询条件查询主表
     */
    public <T> T findOne(Query query,Class<T> entityClass, String collectionName){
        // Same logic as the other findOne with parameters in a different order; the entity class
        // comes before the collection name when delegating.
        appendAtdpUniqueIdQueryCondition(query);

        //修改集合名称
        try {
            if(judgeVersionSync(collectionName)){
                Class<?> historyClazz =Class.forName(entityClass.getName() + HISTORY_SUFFIX);
                appendAdpVersionQueryCondition(query);
                Object res = chooseRepository().findOne(query,collectionName + HISTORY_SUFFIX,historyClazz);
                // Clears UseBigDecimal from fastjson's default parser features so decimal values
                // in the History record are not parsed as BigDecimal when mapped onto T.
                return (T)JSONObject.parseObject(JSONObject.toJSONString(res),
                        entityClass, JSON.DEFAULT_PARSER_FEATURE & ~Feature.UseBigDecimal.getMask());
            }else{
                return chooseRepository().findOne(query,entityClass, collectionName);
            }
        } catch (ClassNotFoundException e) {
            log.error("MongoMultiVersionsRepositoryDecorator findOne 异常"+e.getMessage(),e);
            throw new RuntimeException("MongoMultiVersionsRepositoryDecorator findOne 异常"+e.getMessage());
        }
    }

    /**
     * 根据查询条件查询主表
     */
    public <T> T findOne(Query query,String collectionName, Class<T> t){
        appendAtdpUniqueIdQueryCondition(query);

        //修改集合名称
        try {
            // Versioned reads go to the History collection of the current adpVersion; otherwise
            // the named collection is read as given.
            if(judgeVersionSync(collectionName)){
                Class<?> historyClazz =Class.forName(t.getName()+ HISTORY_SUFFIX);
                appendAdpVersionQueryCondition(query);
                Object res = chooseRepository().findOne(query,collectionName + HISTORY_SUFFIX,historyClazz);
                return (T)JSONObject.parseObject(JSONObject.toJSONString(res),
                        t, JSON.DEFAULT_PARSER_FEATURE & ~Feature.UseBigDecimal.getMask());
            }else{
                return chooseRepository().findOne(query,collectionName,t);
            }
        } catch (ClassNotFoundException e) {
            log.error("MongoMultiVersionsRepositoryDecorator findOne 异常"+e.getMessage(),e);
            throw new RuntimeException("MongoMultiVersionsRepositoryDecorator findOne 异常"+e.getMessage());
        }
    }

    /**
     * 根据查询条件查询记录数
     */
    public long count(Query query, @Nullable Class<?> t){
        // Routing depends on the class's collection name, so this method needs a non-null class
        // despite the annotation.
        String collectionName = getCollectionName(t);
        appendAtdpUniqueIdQueryCondition(query);

        try {
            if(judgeVersionSync(collectionName)){
                Class<?> historyClazz =Class.forName(t.getName()+ HISTORY_SUFFIX);
                appendAdpVersionQueryCondition(query);
                // Counts History records of the current version, not main records.
                return chooseRepository().count(query, historyClazz);
            }else{
                return chooseRepository().count(query, t);
            }
        } catch (ClassNotFoundException e) {
            log.error("MongoMultiVersionsRepositoryDecorator count 异常"+e.getMessage(),e);
            throw new RuntimeException("MongoMultiVersionsRepositoryDecorator count 异常"+e.getMessage());
        }
    }

    /**
     * 根据查询条件更新记录--更新第一条
     * @param query 查询条件
     * @param update 更新内容
     */
    public <T> UpdateResult updateFirst(Query query, Update update, Class<T> t){
        String collectionName = getCollectionName(t);
        appendAtdpUniqueIdQueryCondition(query);

        try {
            // For a versioned collection only the History record is updated; the main collection
            // keeps its previous values.
            if(judgeVersionSync(collectionName)){
                Class<?> historyClazz =Class.forName(t.getName()+ HISTORY_SUFFIX);
                appendAdpVersionQueryCondition(query);
                // Only the first matching History document of the current version is changed.
                return chooseRepository().updateFirst(query, update, historyClazz);
            }else{
                return chooseRepository().updateFirst(query, update, t);
            }
        } catch (ClassNotFoundException e) {
            log.error("MongoMultiVersionsRepositoryDecorator count 异常"+e.getMessage(),e);
            throw new RuntimeException("MongoMultiVersionsRepositoryDecorator count 异常"+e.getMessage());
        }
    }

    /**
     * 根据查询条件更新记录
     * @param query 查询条件
     * @param update 更新内容
     */
    public <T> long updateMulti(Query query, Update update, Class<T> t){
        String collectionName = getCollectionName(t);
        appendAtdpUniqueIdQueryCondition(query);

        try {
            if(judgeVersionSync(collectionName)){
                Class<?> historyClazz =Class.forName(t.getName()+ HISTORY_SUFFIX);
                appendAdpVersionQueryCondition(query);
                // All matching History documents of the current version are changed; the main
                // collection is not.
                return chooseRepository().updateMulti(query, update, historyClazz);
            }else{
                return chooseRepository().updateMulti(query, update, t);
            }
        } catch (ClassNotFoundException e) {
            log.error("MongoMultiVersionsRepositoryDecorator count 异常"+e.getMessage(),e);
            throw new RuntimeException("MongoMultiVersionsRepositoryDecorator count 异常"+e.getMessage());
        }
    }

    /**
     * 更新主表+历史表数据
     */
    public <T> long updateAll(Query query, Update update, Class<T> t){
        String collectionName = getCollectionName(t);
        appendAtdpUniqueIdQueryCondition(query);

        try {
            // Unlike updateMulti, both collections are updated when versioned, History first, and
            // only the main count is returned.
            if(judgeVersionSync(collectionName)){
                Class<?> historyClazz =Class.forName(t.getName()+ HISTORY_SUFFIX);
                // Added to the shared query before both updates, so main documents are also
                // matched by adpVersion.
                appendAdpVersionQueryCondition(query);
                //更新主表和历史表
                this.chooseRepository().updateMulti(query, update, historyClazz);
                return this.chooseRepository().updateMulti(query, update, t);
            }else{
                return this.chooseRepository().updateMulti(query, update, t);
            }
        } catch (ClassNotFoundException e) {
            log.error("MongoMultiVersionsRepositoryDecorator updateAll 异常"+e.getMessage(),e);
            throw new RuntimeException("MongoMultiVersionsRepositoryDecorator updateAll 异常"+e.getMessage());
        }
    }


    public <T> UpdateResult upsert(Query query, Update update, String collection){
        // Only atdpUniqueId is added; there is no version redirect, so the named collection is
        // upserted directly.
        appendAtdpUniqueIdQueryCondition(query);
        try {
            return chooseRepository().upsert(query, update,collection);
        }catch (Exception e){
            log.error("MongoMultiVersionsRepositoryDecorator upsert 异常"+e.getMessage(),e);
            throw new RuntimeException("MongoMultiVersionsRepositoryDecorator upsert 异常"+e.getMessage());
        }
    }

    public <T> UpdateResult upsert(Query query, T t,Class<T> clazz){
        // Same as the collection-name upsert, using the entity and class form of the delegate.
        appendAtdpUniqueIdQueryCondition(query);
        try {
            return chooseRepository().upsert(query, t,clazz);
        }catch (Exception e){
            log.error("MongoMultiVersionsRepositoryDecorator upsert 异常"+e.getMessage(),e);
            throw new RuntimeException("MongoMultiVersionsRepositoryDecorator upsert 异常"+e.getMessage());
        }

    }

    public <T> T saveEntity(T t){
        // Pass-through with no tagging, version filter or History copy.
        return chooseRepository().saveEntity(t);
    }

    public void removeByCollection(List<String> branchList, String collection, Query query) {
        // Pass-through; the query gets no adpVersion or atdpUniqueId criteria here.
        chooseRepository().removeByCollection(branchList,collection,query);
    }

}
