package com.drarenor.athena.knowledgegraph.service.impl;

import com.drarenor.athena.kg.report.hz.model.sence.BusinessTypeDTO;
import com.drarenor.athena.knowledgegraph.dto.report.ReportSceneDTOs;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * Metrics: the business type of a scene's metric.
 */
@Service
public class MetricService {

    @Autowired
    @Qualifier("knowledgegraphSystem")
    MongoTemplate mongoTemplate;

    public BusinessTypeDTO getBusinessType(ReportSceneDTOs reportScene) {
        if (reportScene.getBusinessType() != null) {
            return reportScene.getBusinessType();
        }
        return mongoTemplate.findOne(Query.query(Criteria.where("sceneCode").is(reportScene.getCode())), BusinessTypeDTO.class, "metricBusinessType");
    }
}
