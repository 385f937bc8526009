/*
 * Adds a batch update for SyncException documents on top of the shared base DAO. Callers pair a
 * query with an update in BatchUpdateItem, and bulkUpdate sends the whole list to MongoDB as one
 * unordered bulk request.
 */
package com.drarenor.athena.ania.mongo.repository;

import com.drarenor.athena.ania.mongo.domain.SyncException;

import java.util.List;

import org.springframework.data.mongodb.core.BulkOperations;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Component;

@Component
public class SyncExceptionDao extends CommonAsaMgDao<SyncException> {

    public SyncExceptionDao(MongoTemplate mongoTemplate) {
        super(mongoTemplate);
        this.entityClass = SyncException.class;
    }

    public void bulkUpdate(List<BatchUpdateItem> updates) {
        // A null or empty list returns before any bulk operation is built, so no request reaches
        // MongoDB.
        if (updates == null || updates.isEmpty()) {
            return;
        }
        // In UNORDERED mode MongoDB keeps applying the remaining updates when one of them fails,
        // and the error then surfaces from execute.
        BulkOperations ops = this.getMongoTemplate().bulkOps(BulkOperations.BulkMode.UNORDERED, SyncException.class);
        for (BatchUpdateItem item : updates) {
            // updateOne changes at most the first document each query matches. The schedulers pass
            // queries on _id, so each item targets exactly one record.
            ops.updateOne(item.getQuery(), item.getUpdate());
        }
        ops.execute();
    }

    public static class BatchUpdateItem {
        private final Query query;
        private final Update update;

        public BatchUpdateItem(Query query, Update update) {
            this.query = query;
            this.update = update;
        }

        public Query getQuery() {
            return query;
        }

        public Update getUpdate() {
            return update;
        }
    }
}
