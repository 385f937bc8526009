/*
 * Lists every document in report_function with no filter, sorted by uniqueKey descending and then
 * by createDate descending within the same key. No core or PO is read, so this template needs no
 * setup before getQuery. The update, PO and aggregation hooks return null.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.po.ReportMongoPO;

import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public class ReportMongoDBQueryFunctionTemplate extends ReportMongoDBTemplate{
    @Override
    public Query getQuery(String action) {
        Query query = new Query();
        query.with(Sort.by(
                Sort.Order.desc("uniqueKey"),
                Sort.Order.desc("createDate")
        ));
        return query;
    }

    @Override
    public Update getUpdate() {
        return null;
    }

    @Override
    public ReportMongoPO getReportMongoPO() {
        return null;
    }

    @Override
    public String getCollectionName() {
        return "report_function";
    }

    @Override
    public Aggregation getAggregation() {
        return null;
    }
}
