package com.drarenor.athena.uibot.support.adp;

import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.support.thememap.domain.MetadataDataDTO;
import com.drarenor.athena.uibot.support.thememap.domain.MetadataTagResult;

import java.util.List;
import java.util.Map;

/**
 * AthenaDesigner服务调用
 */
public interface AthenaDesignerService {

    /**
     * 根据activityId、appId获取模板
     *
     * @param activityId
     * @param appId
     * @param tenantId
     * @return
     */
    TmActivity getActivityWithoutTaskId(String activityId, String appId, String tenantId);

    /**
     * 获取元数据标签
     *
     * @param tenantId
     * @param typeList
     * @param currentLanguage
     */
    List<MetadataTagResult> getMetadataTag(String tenantId,List<String> typeList,String currentLanguage);

    /**
     * 获取规则
     * @param tenantId
     * @param type
     * @return
     */
    List<Map<String, Object>> getRules(String tenantId, String type);

    /**
     * 根据id获取元数据
     * @param tenantId
     * @param meta
     * @return
     */
    ApiMetadata getMetadata(String tenantId, String meta);


    /**
     * 获取元数据
     * @param tenantId
     * @param metadata
     * @param condition
     * @return
     */
    ApiMetadata createApiMetadata(String tenantId, String metadata,Object condition);


    /**
     * 获取元数据
     * @param metadataDataDTO
     * @return
     */
    ApiMetadata createApiMetadata(MetadataDataDTO metadataDataDTO);

    /**
     * 获取数据， 保存到 QueryResultSet
     * @param pageDefine 节点信息
     * @param metadataDataDTO 元数据数据传输类
     * @return 当前节点对应的数据
     */
    QueryResultSet createQueryResultSet(PageDefine pageDefine, MetadataDataDTO metadataDataDTO);
}
