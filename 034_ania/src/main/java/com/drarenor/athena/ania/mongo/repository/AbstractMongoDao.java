/*
 * Generic MongoDB access over a MongoTemplate for one entity type T, with update, count, find,
 * insert and delete helpers. Entities used as queries or updates are first flattened by
 * buildParamMap into a field-name map, from which buildUpdate makes a $set of the non-null values
 * and buildWhereQuery an AND of equality tests. The template and entityClass fields are assigned
 * outside this class. Methods taking an entity instance use its runtime class, while Query-based
 * methods pass entityClass to the template.
 */
package com.drarenor.athena.ania.mongo.repository;

import cn.hutool.core.util.ClassUtil;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.CriteriaDefinition;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public abstract class AbstractMongoDao<T> {

    private static final Logger log = LoggerFactory.getLogger(AbstractMongoDao.class);

    protected MongoTemplate template;

    protected Class<T> entityClass;

    public MongoTemplate getMongoTemplate() {
        return this.template;
    }

    /**
     * The target collection comes from the runtime class of update, not from entityClass.
     */
    public long updateById(String id, T update) {
        // The entity is turned into a map of its declared fields (the @Id field excluded, primitive
        // fields left at 0/false too), and null fields are then dropped by buildUpdate.
        return updateById(id, buildParamMap(update, true), (Class<T>)update.getClass());
    }

    public long updateById(String id, Map<String, Object> updateParam, Class<T> entityClass) {
        return updateById(id, updateParam, this.template.getCollectionName(entityClass));
    }

    public long updateById(String id, Map<String, Object> updateParam, String collectionName) {
        // A blank id or empty map returns 0 with no database call; a non-blank id that is not a
        // valid 24-character hex ObjectId makes new ObjectId throw IllegalArgumentException.
        if (StringUtils.isBlank(id) || MapUtils.isEmpty(updateParam))
            return 0L;
        Query query = new Query(Criteria.where("_id").is(new ObjectId(id)));
        Update update = buildUpdate(updateParam);
        UpdateResult result = this.template.updateFirst(query, update, collectionName);
        // This is the matched count, not the modified count: updateFirst touches at most one
        // document, so the result is 0 or 1, and 1 even when the new values equal the stored ones.
        return result.getMatchedCount();
    }

    public long updateByIds(List<String> ids, Map<String, Object> updateParam, Class<T> entityClass) {
        return updateByIds(ids, updateParam, this.template.getCollectionName(entityClass));
    }

    public long updateByIds(List<String> ids, Map<String, Object> updateParam, String collectionName) {
        if (CollectionUtils.isEmpty(ids) || MapUtils.isEmpty(updateParam))
            return 0L;
        Query query = new Query(Criteria.where("_id").in(ids));
        Update update = buildUpdate(updateParam);
        UpdateResult result = this.template.updateMulti(query, update, collectionName);
        // Counts every document matched by the id list, which can be more than the number actually
        // changed.
        return result.getMatchedCount();
    }

    private Update buildUpdate(Map<String, Object> updateParam) {
        Update update = new Update();
        // Null values are skipped, so this path can never set a field to null; {name:"a",
        // age:null} yields only $set name, and an all-null map yields an empty Update.
        if (MapUtils.isNotEmpty(updateParam))
            for (Map.Entry<String, Object> entry : updateParam.entrySet()) {
                if (Objects.nonNull(entry.getValue()))
                    update.set(entry.getKey(), entry.getValue());
            }
        return update;
    }

    public Update buildUpdate(T updateParam) {
        return buildUpdate(buildParamMap(updateParam, true));
    }

    public Query buildWhereQuery(T queryParam) {
        // Unlike the update path, the @Id field is kept and stored as _id, so an entity with only
        // its id set queries by _id.
        return buildWhereQuery(buildParamMap(queryParam, false));
    }

    public Query buildWhereQuery(Map<String, Object> updateParam) {
        // Returns null, not an empty Query, when the map is empty or every value is null, and
        // callers hand that null straight to the template.
        if (MapUtils.isEmpty(updateParam)) return null;
        List<CriteriaDefinition> queryList = new ArrayList<>();
        for (Map.Entry<String, Object> entry : updateParam.entrySet()) {
            // Each non-null entry becomes an equality test, so {status:1, owner:null} becomes
            // {status:1}; map keys are unique, so addCriteria never receives the same key twice.
            if (Objects.nonNull(entry.getValue())) queryList.add(Criteria.where(entry.getKey()).is(entry.getValue()));
        }
        if (CollectionUtils.isEmpty(queryList)) return null;
        Query whereQuery = new Query();
        queryList.forEach(query -> whereQuery.addCriteria(query));
        return whereQuery;
    }

    public UpdateResult updateWhere(Map<String, Object> query, Map<String, Object> updateParam, Class<T> entityClass) {
        return this.template.updateMulti(buildWhereQuery(query), buildUpdate(updateParam), entityClass);
    }

    public UpdateResult updateWhere(Map<String, Object> query, T update) {
        return update(buildWhereQuery(query), update);
    }

    /**
     * 指定更新条件和数据
     */
    public UpdateResult update(Query query, T update) {
        if (Objects.isNull(update)) return null;
        // Applies to every matching document, not only the first, and picks the collection from
        // the update's runtime class.
        return this.template.updateMulti(query, buildUpdate(update), (Class<T>)update.getClass());
    }

    public Long updateById(String id, Update update) {
        if (Objects.isNull(update) || Objects.isNull(this.entityClass))
            return 0L;
        Query query = new Query(Criteria.where("_id").is(new ObjectId(id)));
        // _id is unique, so updateMulti still changes at most one document here.
        UpdateResult updateResult = this.template.updateMulti(query, update, this.entityClass);
        return Long.valueOf(updateResult.getMatchedCount());
    }

    public UpdateResult update(Query query, Update update) {
        if (Objects.isNull(update) || Objects.isNull(this.entityClass))
            return null;
        // updateFirst changes only one document even when the query matches several; updateMulti
        // below changes them all.
        return this.template.updateFirst(query, update, this.entityClass);
    }

    public UpdateResult updateMulti(Query query, Update update) {
        if (Objects.isNull(update) || Objects.isNull(this.entityClass))
            return null;
        return this.template.updateMulti(query, update, this.entityClass);
    }

    public long count(T query) {
        // Counts in the collection of the runtime class of query, matching on its non-null fields.
        return this.template.count(buildWhereQuery(query), query.getClass());
    }

    public long count(Query query) {
        return this.template.count(query, this.entityClass);
    }

    /**
     * 构建参数，带有@Id注解的字段按_id处理
     */
    private Map<String, Object> buildParamMap(T target, boolean excludeId) {
        Map<String, Object> paramMap = new HashMap<>();
        Class<?> clazz = target.getClass();
        Document annotation = clazz.getAnnotation(Document.class);
        // Classes without @Document give an empty map, which the update helpers treat as nothing
        // to do and buildWhereQuery turns into null.
        if (Objects.nonNull(annotation)) {
            // Only fields declared on the runtime class itself are read; fields inherited from a
            // superclass never appear.
            Field[] declaredFields = clazz.getDeclaredFields();
            try {
                for (Field field : declaredFields) {
                    field.setAccessible(true);
                    if (field.isAnnotationPresent(Id.class)) {
                        // The @Id field goes in under the key _id whatever its Java name, and only
                        // when ids are not excluded.
                        if (!excludeId) paramMap.put("_id", field.get(target));
                    } else if (!field.getType().isPrimitive() || !Objects.equals(field.get(target), ClassUtil.getPrimitiveDefaultValue(field.getType()))) {
                        // 基本类型字段未赋值时为默认值（0、false），与空字段一样不参与更新和查询
                        paramMap.put(field.getName(), field.get(target));
                    }
                }
            } catch (IllegalAccessException e) {
                log.error("CommonAsaMgDao.buildParamMap is error", e);
            }
        }
        return paramMap;
    }

    public T save(T update) {
        // save inserts or replaces the whole document by id, unlike the $set helpers above, which
        // change only the given fields.
        return this.template.save(update);
    }

    public Collection<T> insertAll(Collection<T> collection) {
        return this.template.insertAll(collection);
    }

    public T insert(T object) {
        // insert fails with a duplicate key error if a document with the same id already exists.
        return this.template.insert(object);
    }

    public T findById(Object id) {
        return this.template.findById(id, this.entityClass);
    }

    public T findOne(T query) {
        // Matches on every non-null field, _id included, and returns the first match when several
        // exist.
        return (T) this.template.findOne(buildWhereQuery(query), (Class)query.getClass());
    }

    public DeleteResult delete(T query) {
        return this.template.remove(buildWhereQuery(query), (Class)query.getClass());
    }

    public DeleteResult delete(Query query) {
        return this.template.remove(query, this.entityClass);
    }

    public T findOne(Query query) {
        return this.template.findOne(query, this.entityClass);
    }

    public T findOne(Map<String, Object> query) {
        return this.template.findOne(buildWhereQuery(query), this.entityClass);
    }

    public List<T> findList(Map<String, Object> query) {
        return findList(buildWhereQuery(query));
    }

    public List<T> findList(T query) {
        return this.template.find(buildWhereQuery(query), (Class)query.getClass());
    }

    public List<T> findList(Query query) {
        return this.template.find(query, this.entityClass);
    }

    public List<T> findAll() {
        // Loads every document of the entityClass collection into memory.
        return this.template.findAll(this.entityClass);
    }
}
