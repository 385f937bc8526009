/*
 * Reads sector documents as raw maps by code and version, and builds an in-memory report scene for
 * a big screen from its screen config.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import com.drarenor.athena.kg.report.hz.model.sence.ReportSceneDTO;
import com.drarenor.athena.kg.report.hz.model.userScreen.UserScreenConfig;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * Sectors (business areas) that big screens are built on.
 */
@Service
public class SectorService {

    /**
     * Name of the Mongo collection that holds sector documents.
     */
    private static final String SECTOR = "sector";

    @Autowired
    @Qualifier("knowledgegraphSystem")
    MongoTemplate mongoTemplate;

    public List<Map> getSectorByCode(List<String> codes, String version) {
        // Codes are matched with $in at exactly one version, so an empty codes list returns an
        // empty list.
        return mongoTemplate.find(Query.query(Criteria.where("code").in(codes).and("version").is(version)), Map.class, SECTOR);
    }

    /**
     * 大屏对应的报表场景：大屏所属板块的场景
     */
    public ReportSceneDTO getReportSceneByBkCode(String tenantId, UserScreenConfig userScreen) {
        // No store is read. The scene takes the screen's code and name, its view type is "screen",
        // and every other field stays unset.
        ReportSceneDTO reportScene = new ReportSceneDTO();
        reportScene.setCode(userScreen.getCode());
        reportScene.setSceneTitle(userScreen.getName());
        reportScene.setViewType("screen");
        return reportScene;
    }
}
