/*
 * Holds the parts of one MongoDB call: a query, an update or a list of query/update pairs, an
 * aggregation, one or more `ReportMongoPO` records and the target collection name. The parts are
 * built through Lombok's builder and read through its generated accessors.
 */
package com.drarenor.athena.uibot.domain;

import com.drarenor.athena.uibot.domain.po.ReportMongoPO;

import java.util.List;

import lombok.Builder;
import lombok.Data;

import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.data.util.Pair;

@Data
@Builder
public class ReportMongoDBOPerationDTO {

    private Query query;
    private Update update;
    private List<Pair<Query, Update>> updateList;
    private Aggregation aAggregation;
    private ReportMongoPO reportMongoPO;

    private List<ReportMongoPO> reportMongoPOList;

    private String collectionName;
}
