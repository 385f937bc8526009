/*
 * Wraps the per-user Mongo repositories so that a request tagged with a version mirrors its writes
 * into, or reads from, a companion "History" collection. At startup it loads the versioned
 * collections from the system table definitions into a static map. Each call then reads the
 * current thread's context (version, status, tenant process id, platform source, template id).
 * From these it picks the tenant or the multi repository and decides whether to touch the main
 * collection, the history collection, or both. History documents are made by serializing the
 * entity to JSON and reading it back as the same class name plus "History", so each versioned
 * entity needs that sibling class.
 */
package com.drarenor.athena.mongodb.repository;

import com.alibaba.fastjson.JSONObject;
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

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

@Slf4j
@Repository("mongoMultiVersionsRepositoryDecorator")
public class MongoMultiVersionsRepositoryDecorator {

    @Autowired
    private MongoMultiRepositoryDecorator mongoMultiRepositoryDecorator;

    @Autowired
    private MongoSystemRepositoryDecorator mongoSystemRepositoryDecorator;

    @Autowired
    private MongoTenantRepositoryDecorator mongoTenantRepositoryDecorator;

    /**
     * Returns the tenant repository only when the thread's platform source is exactly "tenant".
     * Every other request, including one with no platform source, uses the multi repository;
     * callers see both through the MongoUserRepositoryDecorator type.
     */
    private MongoUserRepositoryDecorator chooseRepository() {
        if (judgeTenantAdp()) {
            return mongoTenantRepositoryDecorator;
        }
        return mongoMultiRepositoryDecorator;
    }

    /**
     * Appended both to class names for Class.forName and to collection names; for example, entity
     * class a.b.Order maps to a.b.OrderHistory, and collection "order" maps to "orderHistory".
     */
    public static final String HISTORY_SUFFIX = "History";

    /**
     * Keyed by collection name and shared by all instances; a collection counts as versioned
     * exactly when it is a key here. It is filled only in init and only read afterwards.
     */
    private static final Map<String, MultiVersionsCollection> VERSIONS_TABLE = new HashMap<>();

    @PostConstruct
    public void init() {
        // Only table definitions whose versionsFlag is the string "Y" are loaded.
        Criteria criteria = Criteria.where("versionsFlag").is("Y");
        List<JSONObject> sysTableDefinitions = mongoSystemRepositoryDecorator.find(new Query(criteria), JSONObject.class, "sys_tableDefinition");
        for (JSONObject tableDefinition : sysTableDefinitions) {
            MultiVersionsCollection sysMultiVersionsCollection = new MultiVersionsCollection();
            sysMultiVersionsCollection.setTableName(tableDefinition.getString("collection"));
            sysMultiVersionsCollection.setAdpRemark(tableDefinition.getString("adpRemark"));
            // Only the exact value "Y" turns the flag on; a missing field or any other value gives
            // false.
            sysMultiVersionsCollection.setNeedUpdateAdpRemark("Y".equals(tableDefinition.getString("versionNeedUpdateAdpRemark")));
            sysMultiVersionsCollection.setPrimaryKey(tableDefinition.getString("versionsPrimaryKey"));
            // If two definitions share a collection name, the later one read overwrites the
            // earlier entry.
            VERSIONS_TABLE.put(tableDefinition.getString("collection"), sysMultiVersionsCollection);
        }
    }

    private String getCollectionName(Class clazz) {
        //获取表的注解
        Document document = (Document) clazz.getAnnotation(Document.class);
        // Prefers the annotation's value and falls back to its collection attribute only when
        // value is empty. The class must carry @Document, otherwise document is null and this line
        // throws a NullPointerException.
        return StringUtils.isEmpty(document.value()) ? document.collection() : document.value();
    }

    /**
     * 判断表是否需要多版本同步
     */
    private Boolean judgeVersionSync(String collectionName){
        // Both conditions must hold: the thread carries a non-blank version and the collection is
        // configured. With no version, even a configured collection goes straight to its main
        // collection.
        return !StringUtils.isBlank(CurThreadInfoUtils.getAdpVersion()) && VERSIONS_TABLE.containsKey(collectionName);
    }


    /**
     * 判断是不是租户级 adp 请求
     */
    private Boolean judgeTenantAdp() {
        return !StringUtils.isBlank(CurThreadInfoUtils.getPlatformSource())
                && "tenant".equals(CurThreadInfoUtils.getPlatformSource());
    }

    /**
     * 判断 header 中是否带有模板 id
     */
    private Boolean hasOtherHeaderFlag() {
        // A non-blank template id makes remove and delete leave the history collection alone.
        return StringUtils.isNotBlank(CurThreadInfoUtils.getTemplateId());
    }


    /**
     * 判断id字段是否有值
     */
    private Boolean judgeKeyHasValue(Object obj) {
        // Walks from the runtime class up through its superclasses and checks every @Id field. It
        // returns true at the first non-null value, and false when there is no @Id field or all of
        // them are null. Reflection failures are rethrown as RuntimeException.
        Class<?> currentClass = obj.getClass();
        try {
            while (currentClass != null) {
                for (Field field : currentClass.getDeclaredFields()) {
                    if (field.isAnnotationPresent(Id.class)) {
                        field.setAccessible(true);
                        Object value = field.get(obj);
                        if (value != null) {
                            return true;
                        }
                    }
                }
                currentClass = currentClass.getSuperclass();
            }
        } catch (Exception e) {
            log.error("判断id字段是否有值，" + e.getMessage(), e);
            throw new RuntimeException("判断id字段是否有值，" + e.getMessage());
        }
        return false;
    }

    /**
     * 获取历史表主键字段的值
     */
    Object getHistoryPrimaryKeyValue(Object obj, String primaryKey) {
        // Matches the field by name, not by annotation. The nearest declaring class wins and its
        // value is returned even when null. The result is also null when no field of that name
        // exists, including when primaryKey is null.
        Class<?> currentClass = obj.getClass();
        try {
            while (currentClass != null) {
                for (Field field : currentClass.getDeclaredFields()) {
                    if (field.getName().equals(primaryKey)) {
                        field.setAccessible(true);
                        Object value = field.get(obj);
                        return value;
                    }
                }
                currentClass = currentClass.getSuperclass();
            }
            return null;
        } catch (Exception e) {
            log.error("获取主键值失败，" + e.getMessage(), e);
            throw new RuntimeException("获取主键值失败，" + e.getMessage());
        }
    }

    /**
     * 设置 adpVerson 的值
     */
    private void setAdpVersion(Object o, String adpVersion) {
        try {
            if (StringUtils.isNotBlank(adpVersion)) {
                // Looks up the public setter, inherited ones included. A blank version skips the
                // call. Any failure, such as an entity without setAdpVersion, is only logged, so
                // that entity is written without the tag.
                Class<?> clazz = Class.forName(o.getClass().getName());
                // 获取 setter 方法
                Method setMethod = clazz.getMethod("setAdpVersion", String.class);
                // 调用 setter 方法设置对象的属性值
                setMethod.invoke(o, adpVersion);
            }
        } catch (Exception e) {
            log.error("setAdpVersion 失败，" + e.getMessage(), e);
        }
    }

    /**
     * 设置 tenantProcessId 的值
     */
    private void setTenantProcessId(Object o, String tenantProcessId) {
        try {
            if (StringUtils.isNotBlank(tenantProcessId)) {
                // Same pattern as setAdpVersion: a blank id skips the call and a missing setter is
                // only logged, leaving the entity without a tenant process id.
                Class<?> clazz = Class.forName(o.getClass().getName());
                // 获取 setter 方法
                Method setMethod = clazz.getMethod("setTenantProcessId", String.class);
                // 设置对象的属性值
                setMethod.invoke(o, tenantProcessId);
            }
        } catch (Exception e) {
            log.error("setTenantProcessId 失败，" + e.getMessage(), e);
        }
    }

    /**
     * 设置 o 中的 adpRemark 字段值
     */
    private void setAdpRemark(Object o, Object adpRemark) {
        try {
            // Unlike the two setters above, there is no blank check, so a null remark is passed on
            // and clears the field. The value goes to a String setter, so a non-String value makes
            // invoke fail, and that is only logged.
            Class<?> clazz = Class.forName(o.getClass().getName());
            // 获取 setter 方法
            Method setMethod = clazz.getMethod("setAdpRemark", String.class);
            // 调用 setter 方法设置对象的属性值
            setMethod.invoke(o, adpRemark);
        } catch (Exception e) {
            log.error("setMethod 失败，" + e.getMessage(), e);
        }
    }

    /**
     * 从历史表中获取 adpRemark 字段的值，查不到时取配置中的备注
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    private Object findAdpRemark (Object primaryKeyValue, Class  clazz, String collectionName) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException{
        // Looks for the history row with the same _id under the current version, narrowed by
        // tenant process id. Only adpRemark is projected, so a remark written by an earlier save
        // is kept on later saves.
        Criteria criteria = Criteria.where("_id").is(primaryKeyValue).and("adpVersion").is(CurThreadInfoUtils.getAdpVersion());
        Query query = new Query(criteria);
        appendTenantProcessIdQueryCondition(query);
        org.springframework.data.mongodb.core.query.Field fields = query.fields();
        fields.include("adpRemark");
        Object historyObj = chooseRepository().findOne(query, clazz);

        // 获取 getter 方法
        Method getAdpRemark = clazz.getMethod("getAdpRemark");
        // The getter lookup above runs before this check, so a history class without getAdpRemark
        // throws NoSuchMethodException even when no row is found. With no row, the configured
        // remark from the table definition is used.
        if (Objects.isNull(historyObj)) {
            MultiVersionsCollection sysMultiVersionsCollection = VERSIONS_TABLE.get(collectionName);
            return sysMultiVersionsCollection.getAdpRemark();
        } else {
            return getAdpRemark.invoke(historyObj);
        }
    }


    /**
     * With no version on the thread, this is a plain insert into the main collection. With a
     * version, the entity is tagged first and then may be copied into the history collection.
     */
    public <T> T insert(T t) {
        T res = null;
        if (StringUtils.isNotBlank(CurThreadInfoUtils.getAdpVersion())) {
            String collectionName = getCollectionName(t.getClass());
            //写主表
            setAdpVersion(t, CurThreadInfoUtils.getAdpVersion());
            setTenantProcessId(t, CurThreadInfoUtils.getTenantProcessId());
            // The main collection is written while the version is in RUN_STATE, or always when the
            // collection has no history config. Otherwise, only the history copy is stored.
            if (VersionStatusEnum.RUN_STATE.getCode().equals(CurThreadInfoUtils.getAdpStatus())
                    || !VERSIONS_TABLE.containsKey(collectionName)) {
                res = chooseRepository().insert(t);
            }

            //根据配置写一份到历史表
            if (VERSIONS_TABLE.containsKey(collectionName)) {
                try {
                    MultiVersionsCollection sysMultiVersionsCollection = VERSIONS_TABLE.get(collectionName);
                    // The history class must sit beside the entity class with the suffix added. If
                    // it is missing, the ClassNotFoundException is caught below and rethrown as
                    // RuntimeException.
                    Class<?> clazz = Class.forName(t.getClass().getName() + HISTORY_SUFFIX);

                    //copy for 历史表
                    ObjectMapper objectMapper = new ObjectMapper();
                    String s = objectMapper.writeValueAsString(t);
                    Object historyObj = objectMapper.readValue(s, clazz);

                    //是否需要更新备注
                    if (sysMultiVersionsCollection.getNeedUpdateAdpRemark()) {
                        setAdpRemark(historyObj, sysMultiVersionsCollection.getAdpRemark());
                    }
                    // The value returned is the history instance, not the main entity, even when
                    // the main insert also ran. For example, with status not RUN_STATE on a
                    // configured collection, only the history row exists and it is what comes
                    // back.
                    return (T) chooseRepository().insert(historyObj);
                } catch (Exception e) {
                    log.error("同步表数据异常，" + e.getMessage(), e);
                    throw new RuntimeException("同步表数据异常，" + e.getMessage());
                }
            }
        } else {
            res = chooseRepository().insert(t);
        }

        // Reached only when no history copy was written: either there was no version, or the
        // collection is not configured.
        return res;
    }


    /**
     * The version and tenant id are set on every element even when no version is present; the
     * setters skip blank values. The routing decision uses the collection name of the last
     * element, so every element should map to the same collection.
     */
    public <T> Collection<? extends T> insertAll(Collection<? extends T> collection) {
        String collectionName = null;
        Collection<? extends T> res = null;
        for (T t : collection) {
            collectionName = getCollectionName(t.getClass());
            setAdpVersion(t, CurThreadInfoUtils.getAdpVersion());
            setTenantProcessId(t, CurThreadInfoUtils.getTenantProcessId());
        }
        // For an empty input, collectionName stays null and HashMap.containsKey(null) is false, so
        // only the main insert runs.
        if (StringUtils.isNotBlank(CurThreadInfoUtils.getAdpVersion())) {

            if (VersionStatusEnum.RUN_STATE.getCode().equals(CurThreadInfoUtils.getAdpStatus())
                    || !VERSIONS_TABLE.containsKey(collectionName)) {
                res = chooseRepository().insertAll(collection);
            }
            //根据配置写一份到历史表
            if (VERSIONS_TABLE.containsKey(collectionName)) {
                MultiVersionsCollection sysMultiVersionsCollection = VERSIONS_TABLE.get(collectionName);
                List<Object> historyCollection = new ArrayList<>();
                try {
                    // When the main insert was skipped, the history copies are built from the
                    // input elements, and the input collection becomes the return value.
                    if (CollectionUtils.isEmpty(res)) {
                        res = collection;
                    }
                    for (T t : res) {
                        Class<?> clazz = Class.forName(t.getClass().getName() + HISTORY_SUFFIX);
                        //copy for 历史表
                        ObjectMapper objectMapper = new ObjectMapper();
                        String s = objectMapper.writeValueAsString(t);
                        Object historyObj = objectMapper.readValue(s, clazz);

                        //是否需要更新备注
                        if (sysMultiVersionsCollection.getNeedUpdateAdpRemark()) {
                            // Here the remark is the fixed literal shown, not the configured
                            // adpRemark that insert uses.
                            setAdpRemark(historyObj, "流程多版本V1");
                        }

                        historyCollection.add(historyObj);
                    }
                    // The result of the history insert is discarded. The method returns the main
                    // insert's result, or the input collection when the main insert was skipped.
                    chooseRepository().insertAll(historyCollection);
                } catch (Exception e) {
                    log.error("同步表数据异常，" + e.getMessage(), e);
                    throw new RuntimeException("同步表数据异常，" + e.getMessage());
                }
            }
        } else {
            res = chooseRepository().insertAll(collection);
        }
        return res;
    }

    public <T> T save(T t) {
        try {
            String collectionName = getCollectionName(t.getClass());
            if (judgeVersionSync(collectionName)) {
                if (judgeKeyHasValue(t)) {
                    setAdpVersion(t, CurThreadInfoUtils.getAdpVersion());
                    setTenantProcessId(t, CurThreadInfoUtils.getTenantProcessId());
                    Class<?> historyClazz = Class.forName(t.getClass().getName() + HISTORY_SUFFIX);
                    MultiVersionsCollection sysMultiVersionsCollection = VERSIONS_TABLE.get(collectionName);
                    String primaryKey = sysMultiVersionsCollection.getPrimaryKey();
                    // The configured versionsPrimaryKey names the entity field whose value is
                    // matched against the history row's _id when reading back the previous remark.
                    Object primaryKeyValue = getHistoryPrimaryKeyValue(t, primaryKey);
                    //copy for 历史表
                    ObjectMapper objectMapper = new ObjectMapper();
                    String s = objectMapper.writeValueAsString(t);
                    Object historyObj = objectMapper.readValue(s, historyClazz);

                    //是否需要更新备注
                    if (sysMultiVersionsCollection.getNeedUpdateAdpRemark()) {
                        // The lookup runs before the history save below, so it reads the remark
                        // already stored for this key and version, or the configured default when
                        // there is none.
                        Object historyObjRemark = findAdpRemark(primaryKeyValue, historyClazz, collectionName);
                        setAdpRemark(historyObj, historyObjRemark);
                    }

                    // The main collection is saved only in RUN_STATE; the history collection is
                    // always saved.
                    if (VersionStatusEnum.RUN_STATE.getCode().equals(CurThreadInfoUtils.getAdpStatus())) {
                        chooseRepository().save(t);
                    }
                    Object res = chooseRepository().save(historyObj);
                    return (T) res;
                } else {
                    // Because judgeVersionSync already confirmed a non-blank version, insert takes
                    // its versioned branch here.
                    return insert(t);
                }
            } else {
                return chooseRepository().save(t);
            }
        } catch (Exception e) {
            log.error("MongoMultiVersionsRepositoryDecorator save 异常" + e.getMessage(), e);
            throw new RuntimeException("MongoMultiVersionsRepositoryDecorator save 异常" + e.getMessage());
        }
    }


    public <T> long remove(Query query, String collectionName, Class<T> t)   {

        // Modifies the caller's Query in place. It adds the current version unless the query
        // already names adpVersion, and the tenant process id when one is present.
        appendQueryCondition(query);

        try {
            // The history collection is touched only for configured collections and only when no
            // template id is present.
            if (VERSIONS_TABLE.containsKey(collectionName) && !hasOtherHeaderFlag()) {
                Class<?> historyClazz = Class.forName(t.getName() + HISTORY_SUFFIX);
                // The same query goes to both collections. With a version, the main rows go first
                // and the history count is returned; without one, the order and the returned count
                // are reversed. In that second case no version criterion was added, so rows of
                // every version match unless the caller named adpVersion.
                if (StringUtils.isNotBlank(CurThreadInfoUtils.getAdpVersion())) {
                    chooseRepository().remove(query, collectionName, t);
                    return chooseRepository().remove(query, collectionName + HISTORY_SUFFIX, historyClazz);
                } else {
                    chooseRepository().remove(query, collectionName + HISTORY_SUFFIX, historyClazz);
                    return chooseRepository().remove(query, collectionName, t);
                }
            } else {
                return chooseRepository().remove(query, collectionName, t);
            }
        } catch (ClassNotFoundException e) {
            log.error("MongoMultiVersionsRepositoryDecorator remove 异常" + e.getMessage(),e);
            throw new RuntimeException("MongoMultiVersionsRepositoryDecorator remove 异常" + e.getMessage());
        }
    }

    public <T> long removeMain(Query query, Class<T> t) {

        // Adds only the tenant process id, never the version, and touches only the main
        // collection.
        appendTenantProcessIdQueryCondition(query);
        return chooseRepository().remove(query, t);

    }

    public <T> DeleteResult deleteMain(Query query, Class<T> t) {

        // Same scope as removeMain, returning the driver's DeleteResult instead of a count.
        appendTenantProcessIdQueryCondition(query);
        return chooseRepository().delete(query, t);

    }

    /**
     * Adds no criteria at all and always reads the main collection named on the class.
     */
    public <T> T findMain(Query query, Class<T> t) {
        String collectionName = getCollectionName(t);
        return chooseRepository().findOne(query, collectionName, t);
    }

    public <T> List<T> findMainList(Query query, Class<T> t) {
        // The query is passed through unchanged, so it is not limited by tenant process id or
        // version.
        return chooseRepository().find(query, t);
    }

    public <T> DeleteResult delete(Query query, Class<T> t) {
        String collectionName = getCollectionName(t);
        // Follows the same routing and ordering as remove, but deletes through the entity and
        // history classes rather than explicit collection names.
        appendQueryCondition(query);
        try {
            if (VERSIONS_TABLE.containsKey(collectionName) && !hasOtherHeaderFlag()) {
                Class<?> historyClazz = Class.forName(t.getName() + HISTORY_SUFFIX);
                if (StringUtils.isNotBlank(CurThreadInfoUtils.getAdpVersion())) {
                    chooseRepository().delete(query, t);
                    return chooseRepository().delete(query, historyClazz);
                } else {
                    chooseRepository().delete(query, historyClazz);
                    return chooseRepository().delete(query, t);
                }
            } else {
                return chooseRepository().delete(query, t);
            }
        } catch (ClassNotFoundException e) {
            log.error("MongoMultiVersionsRepositoryDecorator delete 异常" + e.getMessage(),e);
            throw new RuntimeException("MongoMultiVersionsRepositoryDecorator delete 异常" + e.getMessage());
        }
    }


    public <T> DeleteResult delete(T t) {
        // Builds an _id query from the first @Id field found. If that field is null, the query
        // matches _id null.
        Object objectIdValue = findObjectIdValue(t);
        Query query = new Query(Criteria.where("_id").is(objectIdValue));
        return delete(query, t.getClass());
    }

    private <T> Object findObjectIdValue(T t) {
        Class<?> aClass = t.getClass();
        // Stops before Object and returns the first @Id field even when its value is null, unlike
        // judgeKeyHasValue, which keeps looking for a non-null one. If there is no @Id field at
        // all, it throws.
        while (aClass != null && aClass != Object.class) {
            for (Field field : aClass.getDeclaredFields()) {
                if (field.isAnnotationPresent(org.springframework.data.annotation.Id.class)) {
                    field.setAccessible(true);
                    try {
                        return field.get(t);
                    } catch (IllegalAccessException e) {
                        log.error("findObjectIdValue exception:" + e.getMessage(), e);
                        throw new RuntimeException("findObjectIdValue exception:" + e.getMessage());
                    }
                }
            }
            aClass = aClass.getSuperclass();
        }
        throw new RuntimeException("未查找到对象的@Id字段值");
    }

    public <T> long remove(Query query, Class<T> t) {
       String  collectionName = getCollectionName(t);
       // Resolves the collection from the class's @Document annotation, then takes the versioned
       // remove path.
       return  remove(query, collectionName, t);
    }



    public <T> List<T> find(Query query, Class<T> t) {
        String  collectionName = getCollectionName(t);
        return find(collectionName, query, t);
    }

    public <T> List<T> find(String collectionName, Query query, Class<T> t) {
        // The tenant process id is added to every read, versioned or not.
        appendTenantProcessIdQueryCondition(query);
        try {
            if (judgeVersionSync(collectionName)) {
                Class<?> historyClazz = Class.forName(t.getName() + HISTORY_SUFFIX);
                // Versioned reads come only from the history collection, limited to the current
                // version unless the caller already set one.
                appendAdpVersionQueryCondition(query);
                List<?> res = chooseRepository().find(collectionName + HISTORY_SUFFIX, query, historyClazz);
                // fastjson converts each history row back to the requested type by property name;
                // properties the type lacks are dropped.
                return JSONObject.parseArray(JSONObject.toJSONString(res), t);
            } else {
                return chooseRepository().find(collectionName, query, t);
            }
        } catch (ClassNotFoundException e) {
            log.error("MongoMultiVersionsRepositoryDecorator find 异常" + e.getMessage(),e);
            throw new RuntimeException("MongoMultiVersionsRepositoryDecorator find 异常" + e.getMessage());
        }
    }

    private static void appendAdpVersionQueryCondition(Query query) {
        // Only a top-level adpVersion key is detected; a version nested inside an $and or $or
        // clause is not seen, so a second one would be added.
        boolean hasAdpVersion = query.getQueryObject().containsKey("adpVersion");
        if (!hasAdpVersion && StringUtils.isNotBlank(CurThreadInfoUtils.getAdpVersion())) {
            Criteria adpVersionCriteria = Criteria.where("adpVersion").is(CurThreadInfoUtils.getAdpVersion());
            query.addCriteria(adpVersionCriteria);
        }
    }

    private static void appendTenantProcessIdQueryCondition(Query query) {
        // There is no check for an existing tenantProcessId criterion, unlike the version check
        // above.
        if (StringUtils.isNotBlank(CurThreadInfoUtils.getTenantProcessId())) {
            Criteria tenantProcessIdCriteria = Criteria.where("tenantProcessId").is(CurThreadInfoUtils.getTenantProcessId());
            query.addCriteria(tenantProcessIdCriteria);
        }
    }

    private static void appendQueryCondition(Query query) {
        // Combines the version and tenant process id rules of the two helpers above for remove and
        // delete.
        boolean hasAdpVersion = query.getQueryObject().containsKey("adpVersion");
        if (!hasAdpVersion && !StringUtils.isBlank(CurThreadInfoUtils.getAdpVersion())) {
            Criteria adpVersionCriteria = Criteria.where("adpVersion").is(CurThreadInfoUtils.getAdpVersion());
            query.addCriteria(adpVersionCriteria);
        }
        if (!StringUtils.isBlank(CurThreadInfoUtils.getTenantProcessId())) {
            Criteria tenantProcessIdCriteria = Criteria.where("tenantProcessId").is(CurThreadInfoUtils.getTenantProcessId());
            query.addCriteria(tenantProcessIdCriteria);
        }
    }

    public <T> T findOne(Query query, Class<T> t) {
        // Resolves the collection from the @Document annotation, then takes the versioned findOne
        // path.
        String collectionName = getCollectionName(t);
        return findOne(query, collectionName, t);
    }


    public <T> T findOne(Query query, String collectionName, Class<T> t)   {

        // Same routing as find, but returns a single history row converted to the requested type.
        appendTenantProcessIdQueryCondition(query);
        try {
            if (judgeVersionSync(collectionName)) {
                Class<?> historyClazz = Class.forName(t.getName() + HISTORY_SUFFIX);
                appendAdpVersionQueryCondition(query);
                Object res = chooseRepository().findOne(query, collectionName + HISTORY_SUFFIX, historyClazz);
                return JSONObject.parseObject(JSONObject.toJSONString(res), t);
            } else {
                return chooseRepository().findOne(query, collectionName, t);
            }
        } catch (ClassNotFoundException e) {
            log.error("MongoMultiVersionsRepositoryDecorator findOne 异常" + e.getMessage(),e);
            throw new RuntimeException("MongoMultiVersionsRepositoryDecorator findOne 异常" + e.getMessage());
        }
    }

    public long count(Query query, @Nullable Class<?> t) {
        // The annotation lookup needs a non-null class, so t must be given despite @Nullable.
        String collectionName = getCollectionName(t);
        appendTenantProcessIdQueryCondition(query);
        try {
            if (judgeVersionSync(collectionName)) {
                Class<?> historyClazz = Class.forName(t.getName() + HISTORY_SUFFIX);
                appendAdpVersionQueryCondition(query);
                // For a versioned collection, counts only history rows of the current version; the
                // main collection is not counted.
                return chooseRepository().count(query, historyClazz);
            } else {
                return chooseRepository().count(query, t);
            }
        } catch (ClassNotFoundException e) {
            log.error("MongoMultiVersionsRepositoryDecorator count 异常" + e.getMessage(),e);
            throw new RuntimeException("MongoMultiVersionsRepositoryDecorator count 异常" + e.getMessage());
        }
    }


    public <T> UpdateResult updateFirst(Query query, Update update, Class<T> t) {
        String collectionName = getCollectionName(t);
        appendTenantProcessIdQueryCondition(query);
        try {
            // For a versioned collection, only the history row is updated; the main collection
            // stays unchanged even in RUN_STATE.
            if (judgeVersionSync(collectionName)) {
                Class<?> historyClazz = Class.forName(t.getName() + HISTORY_SUFFIX);
                appendAdpVersionQueryCondition(query);
                return chooseRepository().updateFirst(query, update, historyClazz);
            } else {
                return chooseRepository().updateFirst(query, update, t);
            }
        } catch (ClassNotFoundException e) {
            log.error("MongoMultiVersionsRepositoryDecorator count 异常" + e.getMessage(),e);
            throw new RuntimeException("MongoMultiVersionsRepositoryDecorator count 异常" + e.getMessage());
        }
    }

    public <T> long updateMulti(Query query, Update update, Class<T> t) {
        String collectionName = getCollectionName(t);
        appendTenantProcessIdQueryCondition(query);
        try {
            // Same routing as updateFirst, applied to every matching row; returns the count
            // produced by the chosen repository.
            if (judgeVersionSync(collectionName)) {
                Class<?> historyClazz = Class.forName(t.getName() + HISTORY_SUFFIX);
                appendAdpVersionQueryCondition(query);
                return chooseRepository().updateMulti(query, update, historyClazz);
            } else {
                return chooseRepository().updateMulti(query, update, t);
            }
        } catch (ClassNotFoundException e) {
            log.error("MongoMultiVersionsRepositoryDecorator count 异常" + e.getMessage(),e);
            throw new RuntimeException("MongoMultiVersionsRepositoryDecorator count 异常" + e.getMessage());
        }
    }
}
