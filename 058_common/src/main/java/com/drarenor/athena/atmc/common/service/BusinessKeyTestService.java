/*
 * Spring service for business-key operations over MongoDB collections and workitem data; its only
 * call to a collaborator is index insertion, which hands the caller's map to
 * MongodbService.insertIndex.
 */
package com.drarenor.athena.atmc.common.service;

import com.drarenor.athena.atmc.common.bk.domain.DifferentDataDTO;
import com.drarenor.athena.atmc.common.bk.parser.bo.ParserBo;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.drarenor.athena.atmc.common.mongodb.MongodbService;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BusinessKeyTestService {

    private static final Logger log = LoggerFactory.getLogger(BusinessKeyTestService.class);

    /**
     * Used by insertIndexFromCollections to create indexes.
     */
    @Autowired
    private MongodbService mongodbService;

    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;

    public void insertBkTaskActivity( List<ParserBo> bkList, Long cardId, String tenantId, String type ) {}

    public void updateData( Object bkJson, Set<Long> cardIdSet, String type, String collectionName, DifferentDataDTO differentDataDTO ) {}

    public void deleteIndexFromCollections( String deleteIndexName ) {}
    
    /**
     * Delegates with no checks here, so a null or empty map goes to insertIndex as given, and any
     * exception it throws reaches the caller.
     */
    public void insertIndexFromCollections( Map<String, Object> indexMap ) {
        this.mongodbService.insertIndex( indexMap );
    }

    public List<Map> queryDifferentDataByWorkitemId( String collection, List<Long> workitemIdList ) {
        List<Map> differentDataMaps = null;
        return differentDataMaps;
    }

    public List<BpmActivityWorkitem> queryDataUniformifyTasks( Long backlogId ) {
        List<BpmActivityWorkitem> dailyTaskList = null;
        return dailyTaskList;
    }

}
