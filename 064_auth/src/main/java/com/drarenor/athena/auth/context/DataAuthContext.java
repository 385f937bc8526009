/*
 * Keeps a per-thread map from resource type to MongoDB Criteria, so later code on the same thread
 * can read the data-permission conditions set earlier.
 */
package com.drarenor.athena.auth.context;

import java.util.Map;

import org.springframework.data.mongodb.core.query.Criteria;

/**
 * 当前线程的数据权限条件：资源类型 -> Mongo 查询条件
 */
public class DataAuthContext {

    /**
     * One map per thread; a pooled thread keeps its map until removeMongoCondition runs.
     */
    private static final ThreadLocal<Map<String, Criteria>> MONGO_CONDITION = new ThreadLocal<>();

    public static void setMongoCondition(Map<String, Criteria> condition) {
        MONGO_CONDITION.set(condition);
    }

    public static Map<String, Criteria> getMongoCondition() {
        return MONGO_CONDITION.get();
    }

    /**
     * Call when the work ends so a reused thread does not carry the map into its next task.
     */
    public static void removeMongoCondition() {
        MONGO_CONDITION.remove();
    }
}
