/*
 * Rebuilds application-assistant relation records in MongoDB, with each entry point carrying its
 * own @Lock key. One entry point republishes history assistants through HistoryAssistantService,
 * either for a single given code or for every distinct code gathered by aggregating the
 * "assistant" collection. The other reads available FusionAssistant records and replaces each
 * one's relation with a freshly built publish-type record. The two entry points share only the
 * injected template and DAOs.
 */
package com.drarenor.athena.ania.service.brush;

import com.drarenor.athena.ania.aspect.Lock;
import com.drarenor.athena.ania.common.enums.AssistantType;
import com.drarenor.athena.ania.mongo.domain.ApplicationAssistantRelation;
import com.drarenor.athena.ania.mongo.domain.FusionAssistant;
import com.drarenor.athena.ania.mongo.repository.AppAssistantRelationDao;
import com.drarenor.athena.ania.mongo.repository.FusionAssistantMgDao;
import com.drarenor.athena.ania.service.assistant.strategy.HistoryAssistantService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.aggregation.AggregationResults;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;

@Component
public class BrushAppAssistantRelationComponent {

    private static final Logger log = LoggerFactory.getLogger(BrushAppAssistantRelationComponent.class);

    @Resource
    @Qualifier("mongoTemplate")
    private MongoTemplate mongoTemplate;

    @Resource
    private HistoryAssistantService historyAssistantService;

    @Resource
    private FusionAssistantMgDao fusionAssistantMgDao;

    @Resource
    private AppAssistantRelationDao appAssistantRelationDao;


    /**
     * 刷历史产生的助理,生成关联关系
     */
    @Lock(key = "BrushAppAssistantRelationComponent:hisAppAssistantRelation", expire = 30000L)
    public void hisAppAssistantRelation(String assistantCode) {
        // A null, empty or whitespace-only code falls through to republishing every code found by
        // the aggregation.
        if (StringUtils.isNotBlank(assistantCode)) {
            historyAssistantService.publish(assistantCode);
        } else {
            Set<String> allAssistantIds = getAllAssistantIds();
            // An empty aggregation result publishes nothing and returns quietly.
            if (CollectionUtils.isNotEmpty(allAssistantIds)) {
                for (String assistantId : allAssistantIds) {
                    historyAssistantService.publish(assistantId);
                }
            }
        }
    }

    /**
     * 从发布助理中刷数据
     */
    @Lock(key = "BrushAppAssistantRelationComponent:publishAppAssistantRelation", expire = 30000L)
    public void publishAppAssistantRelation(String assistantId) {
        // Only records with isAvailable true are read, and a blank assistantId leaves the filter
        // at that, so every available assistant is processed.
        Criteria criteria = Criteria.where("isAvailable").is(true);
        if (StringUtils.isNotBlank(assistantId)) {
            criteria.and("assistantId").is(assistantId);
        }
        List<FusionAssistant> fusionAssistants = fusionAssistantMgDao.findList(new Query(criteria));
        if (CollectionUtils.isNotEmpty(fusionAssistants)) {
            for (FusionAssistant assistant : fusionAssistants) {
                // 先删除该助理原有的关联关系,再重新插入
                appAssistantRelationDao.delete(new Query(Criteria.where("assistantId").is(assistant.getAssistantId())));
                // The assistant's own id fills both appCode and assistantId, so each relation
                // links the assistant to itself under the publish type.
                ApplicationAssistantRelation appAssRel = ApplicationAssistantRelation.builder().appCode(assistant.getAssistantId()).assistantId(assistant.getAssistantId()).assistantType(AssistantType.PUBLISH_ASSISTANT.getType()).build();
                appAssistantRelationDao.insert(appAssRel);
            }
        }
    }


    /**
     * 从历史记录助理表中取出所有assistantCode
     */
    private Set<String> getAllAssistantIds() {

        // The match keeps documents whose status and assistantType are both 1, the group leaves
        // one result per distinct assistantCode in _id, and the projection renames _id back to
        // assistantCode for reading below.
        Aggregation agg = Aggregation.newAggregation(Aggregation.match(Criteria.where("status").is(1).and("assistantType").is(1)),
                Aggregation.group("assistantCode"),
                Aggregation.project().and("_id").as("assistantCode"));
        // The collection is named directly, and results come back as raw Documents rather than
        // mapped entities.
        AggregationResults<Document> results = mongoTemplate.aggregate(agg, "assistant", Document.class);
        // The set drops repeats, though grouping has already made each code appear once.
        Set<String> allAssistantIds = new HashSet<>();

        if (CollectionUtils.isNotEmpty(results.getMappedResults())) {
            for (Document doc : results.getMappedResults()) {
                allAssistantIds.add(doc.getString("assistantCode"));
            }
        }
        return allAssistantIds;
    }

}
