/*
 * Declares scene operations: creating and listing scene maps, creating a monitor rule for a scene
 * and target, pushing and removing data, and querying action intentions, recasts, relations and
 * report configs. It also covers pulling data maps and relations, and scene, application and
 * dataset lookups scoped by tenant sid. Most methods return untyped Object, so callers cast the
 * results themselves.
 */
package com.drarenor.athena.agiledataquery.service;

import com.drarenor.athena.agiledataquery.domain.action.GetActionLocaleResponseDTO;
import com.drarenor.athena.agiledataquery.domain.secondCalculate.ActionRecast;
import com.drarenor.athena.agiledataquery.dto.ReportSceneDTOs;
import com.drarenor.athena.agiledataquery.model.pushMetadata.ActionIntentions;
import com.drarenor.athena.agiledataquery.model.sence.ReportSceneDTO;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.List;

public interface ISceneService {

    public Object createSceneMaps(ReportSceneDTO reportSceneDTO) throws Exception;

    public Object querySceneMaps(String type) throws Exception;

    public Object querySceneByTemplateAndTarget(String templateCode, String target, List<String> appCodes) throws Exception;

    public Object createMonitorRule(String tenantId, String application, String userName, String sceneId, String targetId) throws Exception;

    Object pushData(List<String> type, String typeTmp, String nameTmp);

    Object removeData(String tenantId, String fileName);

    List<ActionIntentions> queryActionIntentions(List<String> intentionCodes);

    List<ActionRecast> queryActionRecast(List<String> intentionCodes);


    Object queryActionRelation(List<String> intentionCodes) throws Exception;

    List<Object> queryActionReportConfig(List<String> codes) throws Exception;

    Object querySceneTemplate(List<String> codes);

    Object querySceneTargetInfo(String target);

    List<GetActionLocaleResponseDTO> modelCenterMetaData(List<String> actionCodes) throws Exception;

    Object createPullingDataMap() throws Exception;

    Object createPullingDataRelation();

    Object sceneSchema(String tenantSid) throws Exception;

    /**
     * Differs from querySceneIntentions below only by name; both take no arguments and declare
     * Exception.
     */
    Object querySceneIntention() throws Exception;

    Object querySceneIntentions() throws Exception;

    Object querySceneByTenantId(String type);

    Object queryApplicationByCode(String tenantSid) throws Exception;

    Object queryDataSetsByApp(String tenantSid) throws Exception;

    /**
     * Takes apps, userName, tenantSid, the reverse of querySceneByAppAndTag below; both have the
     * same parameter types, so swapped arguments compile without error.
     */
    List<ReportSceneDTOs> querySceneByAppAndTags(List<String> apps, String userName, String tenantSid) throws Exception;

    /**
     * Accepts any Object instead of a typed DTO and declares reflection-related checked exceptions
     * beside DWBusinessException.
     */
    Object getTranslateContent(Object reportSceneDTO) throws DWBusinessException, NoSuchFieldException, IllegalAccessException;

    /**
     * Takes tenantSid before userName and returns ReportSceneDTO items, where
     * querySceneByAppAndTags returns ReportSceneDTOs.
     */
    List<ReportSceneDTO> querySceneByAppAndTag(List<String> apps, String tenantSid, String userName) throws Exception;

}
