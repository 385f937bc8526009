package com.drarenor.athena.agiledataecho.proxy.knowledgemaps;

import com.drarenor.athena.agiledataecho.proxy.knowledgemaps.model.KMCommandIntentionsDTO;
import com.drarenor.athena.agiledataecho.proxy.knowledgemaps.model.KnowledgeMapsSceneIntentionModel;
import com.drarenor.athena.agiledataecho.proxy.knowledgemaps.model.KnowledgeMapsTenantPurchasedAgileDataApplicationModel;

import java.util.List;

/**
 * Implementations look up knowledge-map data by these parameters; every method takes a transId
 * that identifies the calling transaction.
 */
public interface KnowledgeMapsService {

    // 取得名单
    List<KnowledgeMapsTenantPurchasedAgileDataApplicationModel> queryTenantPurchasedAgileDataApplicationList(String transId, String actionSource);

    /**
     * 查询指定targetName下的意图
     * @param transId 事务ID
     * @param targetName 目标名称
     * @param language 语言
     * @return 意图列表
     */
    List<KnowledgeMapsSceneIntentionModel> querySceneIntention(String transId, String targetName, String language);

    /**
     * 查询应用场景下的意图
     * @param transId 事务ID
     * @param applicationCode 应用场景Code
     * @param applicationName 应用场景名称
     * @param language 语言
     * @return 意图列表
     */
    List<KMCommandIntentionsDTO> queryCommandIntentions(String transId, String applicationCode, String applicationName, String language);
}
