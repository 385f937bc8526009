/*
 * Wraps a MongoTemplate bound to the AFC data store and runs finds, aggregations, saves, inserts,
 * multi-document updates, removes and index creation. Each operation reads its collection name,
 * query, update or documents from one ReportMongoDBOPerationDTO. The private entityClass helper
 * picks the type that reads map into, based on the sample PO the caller places in the DTO.
 */
package com.drarenor.athena.uibot.dao;

import com.drarenor.athena.uibot.domain.ReportMongoDBOPerationDTO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;

import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.index.Index;
import org.springframework.stereotype.Repository;

/**
 * AFC 报表 MongoDB 操作
 */
@Repository
public class ReportMongoDBMapper {

    /**
     * The qualifier selects the Mongo template bean named afcDataMongoTemplate, so every operation
     * in this class goes to that store.
     */
    @Autowired
    @Qualifier("afcDataMongoTemplate")
    private MongoTemplate mongoTemplate;

    public <T extends ReportMongoPO> T get(ReportMongoDBOPerationDTO dto) {
        return (T) mongoTemplate.findOne(dto.getQuery(), entityClass(dto), dto.getCollectionName());
    }

    public List getCollection(ReportMongoDBOPerationDTO dto) {
        // An aggregation, when present, takes precedence, and the DTO's query is ignored in that
        // case.
        if (dto.getAAggregation() != null) {
            return mongoTemplate.aggregate(dto.getAAggregation(), dto.getCollectionName(), entityClass(dto)).getMappedResults();
        }
        return mongoTemplate.find(dto.getQuery(), entityClass(dto), dto.getCollectionName());
    }

    public void save(ReportMongoDBOPerationDTO dto) {
        mongoTemplate.save(dto.getReportMongoPO(), dto.getCollectionName());
    }

    public void batchSave(ReportMongoDBOPerationDTO dto) {
        mongoTemplate.insert(dto.getReportMongoPOList(), dto.getCollectionName());
    }

    public void update(ReportMongoDBOPerationDTO dto) {
        mongoTemplate.updateMulti(dto.getQuery(), dto.getUpdate(), dto.getCollectionName());
    }

    public void batchUpdate(List<ReportMongoDBOPerationDTO> dtoList) {
        // Entries without an update are skipped. Each remaining entry runs its own updateMulti,
        // one after another.
        dtoList.stream().filter(dto -> Objects.nonNull(dto.getUpdate())).forEach(this::update);
    }

    public void remove(ReportMongoDBOPerationDTO dto) {
        mongoTemplate.remove(dto.getQuery(), dto.getCollectionName());
    }

    public String createIndex(String name, String index, String collectionName) {
        // Creates an ascending index on a single field under the given name; ensureIndex returns
        // the index name.
        return mongoTemplate.indexOps(collectionName).ensureIndex(new Index(index, Sort.Direction.ASC).named(name));
    }

    private Class<?> entityClass(ReportMongoDBOPerationDTO dto) {
        // A DTO without a sample PO gets results mapped to the base ReportMongoPO class.
        return dto.getReportMongoPO() != null ? dto.getReportMongoPO().getClass() : ReportMongoPO.class;
    }
}
