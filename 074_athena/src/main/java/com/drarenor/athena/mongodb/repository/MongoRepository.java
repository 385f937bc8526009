package com.drarenor.athena.mongodb.repository;

import com.drarenor.athena.config.mongodb.MongodbConfig;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.BeansException;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.mongodb.MongoDatabaseFactory;
import org.springframework.data.mongodb.core.BulkOperations;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.aggregation.AggregationResults;
import org.springframework.data.mongodb.core.aggregation.TypedAggregation;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.data.support.PageableExecutionUtils;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Repository;

/**
 * mongodb持久层实现类
 */
@Slf4j
@Repository(value = "mongoDynamicRepository")
@ConditionalOnBean(MongodbConfig.class)
public class MongoRepository implements ApplicationContextAware {

    /**
     * Keyed by the database name each MongoTemplate bean points at, not by bean name. Two
     * templates on the same database leave only the one put last. Every method below looks its
     * template up here, so a name not in the map gives null and then a NullPointerException. The
     * map is a plain HashMap, written only during context setup and read afterwards.
     */
    private static final Map<String, MongoTemplate> MONGO_TEMPLATE_CACHE = new HashMap<>(16);

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Collects every MongoTemplate bean in the context, so a template defined in any
        // configuration becomes reachable by its database name.
        Map<String, MongoTemplate> mongoTemplateMap = applicationContext.getBeansOfType(MongoTemplate.class);
        for (MongoTemplate mongoTemplate : mongoTemplateMap.values()) {
            // getDb() reads the database the template is bound to; a later template on the same
            // name replaces the earlier entry.
            MONGO_TEMPLATE_CACHE.put(mongoTemplate.getDb().getName(), mongoTemplate);
        }
        // Logs the whole name-to-template map so the databases that were resolved can be checked
        // at startup.
        log.info("mongo映射" + MONGO_TEMPLATE_CACHE);
    }

    /**
     * 插入一条数据
     *
     * @param databaseName 数据库名
     * @param t            数据
     * @param <T>          数据模型对应的范型
     * @return 插入的数据
     */
    public <T> T insert(String databaseName, T t) {
        // The collection comes from the mapping of the object's class; throws NullPointerException
        // if databaseName is not cached.
        return MONGO_TEMPLATE_CACHE.get(databaseName).insert(t);
    }

    /**
     * 在集合中插入或者更新一条数据
     *
     * @param dbName     数据库名
     * @param query      查询条件
     * @param update     更新值
     * @param collection 更新集合
     * @return 结果
     */
    public <T> UpdateResult upsert(String dbName, Query query, Update update, String collection) {
        return MONGO_TEMPLATE_CACHE.get(dbName).upsert(query, update, collection);
    }

    /**
     * 选择一个集合插入一条数据
     *
     * @param databaseName 数据库名称
     * @param collectionName 集合名称
     * @param t            数据
     * @param <T>          数据模型对应的范型
     * @return 插入的数据
     */
    public <T> T insert(String databaseName, String collectionName, T t) {
        return MONGO_TEMPLATE_CACHE.get(databaseName).insert(t, collectionName);
    }

    /**
     * 保存一条数据
     *
     * @param databaseName 数据库名称
     * @param t            数据
     * @param <T>          数据模型对应的范型
     * @return 保存的数据
     */
    public <T> T save(String databaseName, T t) {
        return MONGO_TEMPLATE_CACHE.get(databaseName).save(t);
    }

    /**
     * 在指定集合保存一个数据
     *
     * @param databaseName 数据库名称
     * @param collectionName 集合名称
     * @param t            数据
     * @param <T>          数据模型对应的范型
     * @return 保存的数据
     */
    public <T> T save(String databaseName, String collectionName, T t) {
        return MONGO_TEMPLATE_CACHE.get(databaseName).save(t, collectionName);
    }

    /**
     * 按实体类型对应的集合插入批量数据
     *
     * @param databaseName      数据库名称
     * @param tClass            数据实体类型
     * @param tList             数据列表
     * @param <T>               数据模型对应的范型
     */
    public <T> void insertAll(String databaseName, Class<T> tClass, List<T> tList) {
        // The target collection is the one mapped to tClass, not one derived from each element.
        MONGO_TEMPLATE_CACHE.get(databaseName).insert(tList, tClass);
    }

    /**
     * 在指定集合里插入批量数据
     *
     * @param databaseName      数据库名称
     * @param collectionName    集合名称
     * @param tList             数据列表
     * @param <T>               数据模型对应的范型
     */
    public <T> void insertAll(String databaseName, String collectionName, List<T> tList) {
        MONGO_TEMPLATE_CACHE.get(databaseName).insert(tList, collectionName);
    }

    /**
     * 删除数据
     *
     * @param databaseName   数据库名
     * @param t              数据模型对象
     * @param <T>            数据模型对应的范型
     * @return 删除结果
     */
    public <T> DeleteResult delete(String databaseName, T t) {
        return MONGO_TEMPLATE_CACHE.get(databaseName).remove(t);
    }

    /**
     * 从指定集合删除数据
     *
     * @param databaseName   数据库名
     * @param t              数据模型对象
     * @param collectionName 集合名
     * @return 删除结果
     */
    public <T> DeleteResult delete(String databaseName, T t, String collectionName) {
        return MONGO_TEMPLATE_CACHE.get(databaseName).remove(t, collectionName);
    }

    /**
     * 在实体类型对应的集合用query作为过滤条件删除数据
     *
     * @param databaseName 数据库名
     * @param tClass       数据实体类型
     * @param query        过滤条件
     * @return 删除的条数
     */
    public <T> long remove(String databaseName, Class<T> tClass, Query query) {
        // Returns only the deleted count; use delete with the same arguments to get the full
        // DeleteResult.
        return MONGO_TEMPLATE_CACHE.get(databaseName).remove(query, tClass).getDeletedCount();
    }

    /**
     * Same delete as remove(databaseName, tClass, query) but returns the whole DeleteResult.
     */
    public <T> DeleteResult delete(String databaseName, Class<T> tClass, Query query) {
        return MONGO_TEMPLATE_CACHE.get(databaseName).remove(query, tClass);
    }
    /**
     * 使用query作为过滤条件删除数据
     *
     * @param databaseName       数据库名字
     * @param collectionName     数据库集合名字
     * @param query              查询条件
     * @return 删除的条数
     */
    public long remove(String databaseName, String collectionName, Query query) {
        return MONGO_TEMPLATE_CACHE.get(databaseName).remove(query, collectionName).getDeletedCount();
    }

    /**
     * 更新集合里的符合query的数据的第一条， $set
     *
     * @param databaseName       数据库名字
     * @param tClass             数据实体类型
     * @param query              查询条件
     * @param update             更新的数据，使用内置$set,可以更新指定的字段
     * @return 更新结果
     */
    public <T> UpdateResult updateFirst(String databaseName, Class<T> tClass, Query query, Update update) {
        return MONGO_TEMPLATE_CACHE.get(databaseName).updateFirst(query, update, tClass);
    }

    /**
     * Updates only the first matching document in the named collection.
     */
    public <T> UpdateResult updateFirst(String databaseName, String collectionName, Query query, Update update) {
        return MONGO_TEMPLATE_CACHE.get(databaseName).updateFirst(query, update, collectionName);
    }

    /**
     * 更新符合query条件的全部数据
     *
     * @param databaseName       数据库名字
     * @param tClass             数据实体类型
     * @param query              查询条件
     * @param update             更新的数据，使用内置$set,可以更新指定的字段
     * @return 修改的条数
     */
    public <T> long updateMulti(String databaseName, Class<T> tClass, Query query, Update update) {
        // Returns the modified count, which can be lower than the matched count when documents
        // already hold the new values.
        return MONGO_TEMPLATE_CACHE.get(databaseName).updateMulti(query, update, tClass).getModifiedCount();
    }

    /**
     * Same as the typed overload but addresses the collection by name; returns the modified count.
     */
    public long updateMulti(String databaseName, String collectionName, Query query, Update update) {
        return MONGO_TEMPLATE_CACHE.get(databaseName).updateMulti(query, update, collectionName).getModifiedCount();
    }
    /**
     * 使用query条件查询数据
     *
     * @param databaseName       数据库名字
     * @param tClass             数据实体类型
     * @param query              查询条件
     * @param <T>          数据模型对应的范型
     * @return 查询到的列表信息
     */
    public <T> List<T> find(String databaseName, Class<T> tClass, Query query) {
        return MONGO_TEMPLATE_CACHE.get(databaseName).find(query, tClass);
    }

    /**
     * 查询实体类型对应集合内的全部数据
     *
     * @param databaseName       数据库名字
     * @param tClass             数据实体类型
     * @param <T>          数据模型对应的范型
     * @return 查询到的列表信息
     */
    public <T> List<T> findAll(String databaseName, Class<T> tClass) {
        return MONGO_TEMPLATE_CACHE.get(databaseName).findAll(tClass);
    }
    /**
     * 根据集合获取其中所有的数据信息
     *
     * @param databaseName   数据库名字
     * @param collectionName 集合名
     * @param clazz          数据实体
     * @param <T>            数据模型对应的范型
     * @return 集合内所有数据
     */
    public <T> List<T> findAll(String databaseName, String collectionName, Class<T> clazz) {
        return MONGO_TEMPLATE_CACHE.get(databaseName).findAll(clazz, collectionName);
    }
    /**
     * Same as find(dbName, query, clazz, collectionName) with the arguments in another order.
     */
    public <T> List<T> find(String databaseName, String collectionName, Query query, Class<T> clazz) {
        return MONGO_TEMPLATE_CACHE.get(databaseName).find(query, clazz, collectionName);
    }

    /**
     * 查询返回第一条满足query的数据，tClass为返回的类型
     *
     * @param databaseName       数据库名字
     * @param tClass             数据实体类型
     * @param query              查询条件
     * @param <T>          数据模型对应的范型
     * @return 第一条满足条件的数据
     */
    public <T> T findOne(String databaseName, Class<T> tClass, Query query) {
        return MONGO_TEMPLATE_CACHE.get(databaseName).findOne(query, tClass);
    }

    /**
     * 在数据库db_name中的collectionName查询返回第一条满足query的数据，tClass为返回的数据类型,collectionName为集合名字
     *
     * @param databaseName       数据库名字
     * @param tClass             数据实体类型
     * @param collectionName     数据库集合名字
     * @param query              查询条件
     * @param <T>          数据模型对应的范型
     * @return 第一条满足条件的数据
     */
    public <T> T findOne(String databaseName, Class<T> tClass, String collectionName, Query query) {
        return MONGO_TEMPLATE_CACHE.get(databaseName).findOne(query, tClass, collectionName);
    }

    /**
     * 查询集合中满足query所需的数据条数
     *
     * @param dbName       数据库名字
     * @param query          查询参数
     * @param entityClass    实体类型
     * @return 数据个数
     */
    public long count(String dbName, Query query, @Nullable Class<?> entityClass) {
        return MONGO_TEMPLATE_CACHE.get(dbName).count(query, entityClass);
    }

    /**
     * 通用的分页方法
     *
     * @param dbName     数据库名字
     * @param pageable   分页信息
     * @param tClass     查询的实体类型
     * @param query      查询条件
     * @param <T>        实体
     * @return 分页数据
     */
    public <T> Page<T> findWithPage(String dbName, Pageable pageable, Class<T> tClass, Query query) {
        // query.with(pageable) changes the passed query in place, adding skip, limit and sort, so
        // the caller's Query object is changed too.
        List<T> resultList = find(dbName, tClass, query.with(pageable));
        // The total comes from a supplier, so the count query only runs when the page size and
        // offset cannot settle the total; for example, 7 results on a page of size 10 at offset 20
        // give 27 without counting.
        return PageableExecutionUtils.getPage(
                resultList,
                pageable,
                () -> count(dbName, Query.of(query).limit(-1).skip(-1), tClass));
    }


    /**
     * 获取数据库中的集合名
     * @param dbName 数据库名
     * @return 集合名
     */
    public Set<String> getDbCollectionNames(String dbName) {
        // Same lookup as getCollectionNames.
        return MONGO_TEMPLATE_CACHE.get(dbName).getCollectionNames();
    }

    public <T> T findById(String dbName, Object id, Class<T> entityClass) {
        return MONGO_TEMPLATE_CACHE.get(dbName).findById(id, entityClass);
    }

    /**
     * Each element goes to the collection mapped to its own class.
     */
    public <T> Collection<T> insertAll(String dbName, Collection<? extends T> batchToSave) {
        return MONGO_TEMPLATE_CACHE.get(dbName).insertAll(batchToSave);
    }

    public <T> T findOne(String dbName, Query query, Class<T> entityClass, String collectionName) {
        return MONGO_TEMPLATE_CACHE.get(dbName).findOne(query, entityClass, collectionName);
    }

    public <T> List<T> find(String dbName, Query query, Class<T> entityClass, String collectionName) {
        return MONGO_TEMPLATE_CACHE.get(dbName).find(query, entityClass, collectionName);
    }

    public DeleteResult remove(String dbName, Query query, String collectionName) {
        return MONGO_TEMPLATE_CACHE.get(dbName).remove(query ,collectionName);
    }

    public <T> T save(String dbName, T objectToSave, String collectionName) {
        return MONGO_TEMPLATE_CACHE.get(dbName).save(objectToSave, collectionName);
    }

    public long count(String dbName, Query query, @Nullable Class<?> entityClass, String collectionName) {
        return MONGO_TEMPLATE_CACHE.get(dbName).count(query, entityClass, collectionName);
    }

    public <T> Collection<T> insert(String dbName,Collection<? extends T> batchToSave, Class<?> entityClass) {
        return MONGO_TEMPLATE_CACHE.get(dbName).insert(batchToSave, entityClass);
    }

    public <T> T insert(String dbName, T objectToSave, String collectionName) {
        return MONGO_TEMPLATE_CACHE.get(dbName).insert(objectToSave, collectionName);
    }

    /**
     * Gives the factory behind the cached template, for callers that need sessions or lower-level
     * access to that database.
     */
    public MongoDatabaseFactory getMongoDbFactory(String dbName) {
        return MONGO_TEMPLATE_CACHE.get(dbName).getMongoDatabaseFactory();
    }

    /**
     * Returns the removed documents, so all matches are loaded into memory before they are
     * deleted.
     */
    public <T> List<T> findAllAndRemove(String dbName, Query query, Class<T> entityClass, String collectionName) {
        return MONGO_TEMPLATE_CACHE.get(dbName).findAllAndRemove(query, entityClass, collectionName);
    }

    public boolean exists(String dbName, Query query, @Nullable Class<?> entityClass, String collectionName) {
        return MONGO_TEMPLATE_CACHE.get(dbName).exists(query, entityClass, collectionName);
    }

    public <O> AggregationResults<O> aggregate(String dbName, Aggregation aggregation,
                                               Class<?> inputType, Class<O> outputType) {
        return MONGO_TEMPLATE_CACHE.get(dbName).aggregate(aggregation, inputType, outputType);
    }

    public <O> AggregationResults<O> aggregate(String dbName, TypedAggregation<?> aggregation,
                                               Class<O> outputType) {
        return MONGO_TEMPLATE_CACHE.get(dbName).aggregate(aggregation, outputType);
    }

    /**
     * The aggregation runs against the named collection; outputType only shapes the result.
     */
    public <O> AggregationResults<O> aggregate(String dbName, Aggregation aggregation,String collectioName,
                                               Class<O> outputType) {
        return MONGO_TEMPLATE_CACHE.get(dbName).aggregate(aggregation, collectioName, outputType);
    }

    /**
     * The returned BulkOperations is bound to this database and the collection of entityType;
     * nothing runs until execute is called on it.
     */
    public BulkOperations bulkOps(String dbName, BulkOperations.BulkMode bulkMode, Class<?> entityType) {
        return MONGO_TEMPLATE_CACHE.get(dbName).bulkOps(bulkMode, entityType);
    }

    public Set<String> getCollectionNames(String dbName) {
        return MONGO_TEMPLATE_CACHE.get(dbName).getCollectionNames();
    }

    /**
     * Returns null for a database name that is not cached, and does not throw.
     */
    public MongoTemplate getTargetMongoTemplate(String dbName) {
        return MONGO_TEMPLATE_CACHE.get(dbName);
    }
}
