/*
 * Reads sector documents from the "sector" collection of the default Mongo template, as raw maps
 * filtered by app code or sector code and by version, and builds a report scene for a user screen.
 * getUserSectors takes its app codes from CACUtils.getAppAuth and its version from
 * KgInnerService.currentTenantVersion; getSectorByCode takes both from the caller.
 */
package com.drarenor.athena.agiledataquery.service.impl;

import com.drarenor.athena.agiledataquery.clients.CACUtils;
import com.drarenor.athena.agiledataquery.model.sence.ReportSceneDTO;
import com.drarenor.athena.agiledataquery.model.userScreen.UserScreenConfig;
import com.drarenor.athena.agiledataquery.service.ISectorService;
import com.drarenor.athena.agiledataquery.service.inner.KgInnerService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * Sectors (business areas) that big screens are built on, product data of the tenant's version.
 */
@Service
public class SectorServiceImpl implements ISectorService {

    private static final String SECTOR = "sector";

    @Autowired
    @Qualifier("mongoTemplate")
    private MongoTemplate mongoTemplate;

    @Autowired
    private KgInnerService kgInnerService;

    @Autowired
    private CACUtils cacUtils;

    /** the sectors of the apps CAC authorises to the user */
    @Override
    public Object getUserSectors() {
        // Both conditions must hold: appCode among the authorised apps and version equal to the
        // tenant's current one.
        return mongoTemplate.find(Query.query(Criteria.where("appCode").in(cacUtils.getAppAuth())
                .and("version").is(kgInnerService.currentTenantVersion())), Map.class, SECTOR);
    }

    @Override
    public List<Map> getSectorByCode(List<String> codes, String version) {
        // Only exact matches count: the code must be in the list and the version must equal the
        // one given.
        return mongoTemplate.find(Query.query(Criteria.where("code").in(codes).and("version").is(version)), Map.class, SECTOR);
    }

    /** the report scene of a user's screen */
    @Override
    public ReportSceneDTO getReportSceneByBkCode(String tenantId, UserScreenConfig userScreen) {
        // The scene is built from the screen config alone, copying its code and name and fixing
        // viewType to "screen"; nothing is read from the database.
        ReportSceneDTO reportScene = new ReportSceneDTO();
        reportScene.setCode(userScreen.getCode());
        reportScene.setSceneTitle(userScreen.getName());
        reportScene.setViewType("screen");
        return reportScene;
    }
}
