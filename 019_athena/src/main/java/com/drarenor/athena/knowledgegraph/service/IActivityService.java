/*
 * Declares activity operations: reading an activity's input data, building and fetching
 * compositions of actions, updating activities, copying API status into a task, and listing
 * approve, manual and plugin-driven activities per app. Several older entry points are marked
 * Deprecated, and their Javadoc @use tags name the overloads to call instead. Methods declare
 * either DWBusinessException or the broader Exception, so callers must handle whichever one the
 * chosen method names.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.kg.activity.Activity;
import com.drarenor.athena.knowledgegraph.domain.common.OperationUnit;

import java.util.List;
import java.util.Map;

public interface IActivityService extends DWService {

    /**
     * @deprecated
     * @use {@link IActivityService#getInputData(String, String)}
     * @param activityId
     * @return
     * @throws DWBusinessException
     */
    @SuppressWarnings("unchecked")
    @Deprecated
    Object getInputData(String activityId) throws DWBusinessException;

    /**
     * This is the replacement named by the deprecated one-argument getInputData, with an extra
     * activityInputInTask string.
     */
    @SuppressWarnings("unchecked")
    Object getInputData(String activityId, String activityInputInTask) throws DWBusinessException;

    @SuppressWarnings("unchecked")
    Object postQueryCompositionBySolvePlan(String solvePlanId,String sourceCode) throws DWBusinessException;

    /**
     * Takes the actions in three forms at once: a list of names, a list of ids and a
     * String-to-String map. It also takes a source id, a from value and raw data rows as a List of
     * Maps.
     */
    @SuppressWarnings("unchecked")
    Object postComposition(String sourceId,List<String> actions, List<String> actionIds, Map<String, String> actionMap, String from, List<Map> datas) throws Exception;

    @SuppressWarnings("unchecked")
    Object getComposition(String persistKey) throws Exception;

    /**
     * @deprecated
     * @param activity
     * @return
     * @throws Exception
     * @use {@link IActivityService#postUpdateActivity(Activity, OperationUnit)}
     */
    @Deprecated
    Object postUpdateActivity(Activity activity) throws Exception;

    /**
     * The Javadoc of the one-argument postUpdateActivity names this method as its replacement, and
     * it is marked Deprecated as well, so callers get a deprecation warning from either form.
     */
    @SuppressWarnings("unchecked")
    @Deprecated
    Object postUpdateActivity(Activity activity, OperationUnit operationUnit) throws Exception;

    @SuppressWarnings("unchecked")
    Object postCopyApiStatus(List<String> sourceIds, String targetTaskCode, String operationUnitTemplateFrom) throws Exception;

    @Deprecated
    Object getAllApproveActivityByApp(String taskCode,String lang) throws Exception;

    @SuppressWarnings("unchecked")
    Object getManualActivityByApp(String taskCode) throws Exception;

    @SuppressWarnings("unchecked")
    @Deprecated
    Object getActivityByTask(String appId, String keyWord) throws Exception;

    @SuppressWarnings("unchecked")
    Object postAuthorityConfigs(List<String> actions) throws Exception;

    /**
     * This is the replacement named by the deprecated postActivityByTask. It takes an operation
     * unit code and a variable map in place of an activity code, a username and an optional map.
     */
    @SuppressWarnings("unchecked")
    Object postAllApproveActivityByApp(String appCode, String operationUnitCode, Map<String, Object> variableValue) throws Exception;

    /**
     * @deprecated
     * @use {@link IActivityService#postAllApproveActivityByApp(String, String, Map)}
     * @param appCode
     * @param activityCode
     * @param username
     * @param optional
     * @return
     * @throws Exception
     */
    @Deprecated
    @SuppressWarnings("unchecked")
    Object postActivityByTask(String appCode, String activityCode, String username, Map<String,Object> optional) throws Exception;

    /**
     * This is the add counterpart of getCleanActionsByPluginId, which takes the same app and
     * activity codes but not activityEntityType.
     */
    @SuppressWarnings("unchecked")
    Object getAddActionsByPluginId(String appCode, String activityCode, String activityEntityType) throws DWBusinessException;

    @SuppressWarnings("unchecked")
    Object getCleanActionsByPluginId(String appCode, String activityCode) throws DWBusinessException;

}
