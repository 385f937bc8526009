/*
 * Declares scene and report-metadata calls. They cover creating and querying scene maps, creating
 * monitor rules, pushing and removing data per tenant and app, and paired create and query calls
 * for action intentions, recasts, relations and report configs. Each of those four queries is
 * keyed by a list of codes. Results are mostly untyped Object, though recast, report-config and
 * locale queries return lists; five members are deprecated.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.kg.action.GetActionLocaleResponseDTO;
import com.drarenor.athena.domain.monitorRule.secondCalculate.ActionRecast;
import com.drarenor.athena.kg.report.hz.model.pushMetadata.ActionIntentions;
import com.drarenor.athena.kg.report.hz.model.sence.ActionRelation;
import com.drarenor.athena.kg.report.hz.model.sence.ActionReportConfig;
import com.drarenor.athena.kg.report.hz.model.sence.ReportSceneDTO;
import com.drarenor.athena.kg.report.hz.model.sence.SceneTemplate;

import java.io.IOException;
import java.util.List;

public interface ISceneService extends DWService {
    Object postCreateSceneMaps(ReportSceneDTO reportSceneDTO) throws DWBusinessException;

    Object postQuerySceneMaps(String sceneCode) throws Exception;

    Object postQuerySceneByTemplateAndTarget(String templateCode, String targetCode, List<String> appCodes) throws Exception;

    Object postCreateMonitorRule(String tenantCode, String appCode, String type, String typeCode, String ruleCode) throws Exception;

    /**
     * Neither push nor remove declares a checked exception, so implementations must handle
     * failures inside or throw unchecked ones.
     */
    Object postPushData(List<String> sceneMaps, String tenantCode, String appCode);
    Object postRemoveData(String tenantCode, String appCode);

    Object postCreateActionIntentions(ActionIntentions actionIntention);
    Object postQueryActionIntentions(List<String> actionCodes);

    /**
     * ActionRecast comes from the monitor rule domain package, unlike the report model types used
     * by the other action pairs.
     */
    Object postCreateActionRecast(ActionRecast actionRecast);
    List<ActionRecast> postQueryActionRecast(List<String> actionCodes);

    Object postCreateActionRelation(ActionRelation actionRelation);
    Object postQueryActionRelation(List<String> sceneCodes) throws Exception;

    Object postCreateActionReportConfig(ActionReportConfig actionReportConfig);
    /**
     * Declares two reflection exceptions besides DWBusinessException, and its list elements are
     * untyped Object.
     */
    List<Object> postQueryActionReportConfig(List<String> params) throws IllegalAccessException, NoSuchFieldException, DWBusinessException;

    /**
     * First of five deprecated members; only this one declares IOException.
     */
    @Deprecated
    List<GetActionLocaleResponseDTO> postModelCenterMetaData(List<String> actionCodeList) throws IOException;
    @Deprecated
    Object getCreatePullingDataMap() throws DWBusinessException;
    @Deprecated
    Object getCreatePullingDataRelation();
    @Deprecated
    Object postQuerySceneTemplate(List<String> actionCodes);
    @Deprecated
    Object postCreateSceneTemplate(SceneTemplate sceneTemplate);
    Object getSceneSchema(String sceneCode) throws Exception;
    /**
     * postQuerySceneIntention and postQuerySceneIntentions differ only by a trailing s and both
     * take no arguments, so a typo silently calls the other.
     */
    Object postQuerySceneIntention() throws DWBusinessException, NoSuchFieldException, IllegalAccessException;
    Object postQuerySceneIntentions() throws DWBusinessException, NoSuchFieldException, IllegalAccessException;
    /**
     * Keyed by tenantId and declaring no checked exception, unlike the scene lookups by code.
     */
    Object postQuerySceneByTenantId(String tenantId);
    Object postQueryApplicationByCode(String code) throws Exception;
    Object postQueryDataSetsByApp(String appCode) throws Exception;
}
