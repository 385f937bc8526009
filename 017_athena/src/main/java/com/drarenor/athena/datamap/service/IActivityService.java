/*
 * Declares the activity endpoints under /activity. The GET calls take single values marked
 * @DWRequestParam, while the POST calls take a whole object or several arguments.
 */
package com.drarenor.athena.datamap.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRequestParam;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.domain.core.Activity;
import com.drarenor.athena.dto.ActivityBaseInfoVO;

import java.util.List;
import java.util.Map;

@DWRestfulService
public interface IActivityService extends DWService {
    /**
     * It returns a plain Object and declares no checked exception, so only unchecked exceptions
     * can escape it.
     */
    @DWRequestMapping(path = "/activity/saveActivity", method = DWRequestMethod.POST)
    Object postSaveActivity(Activity activity);

    /**
     * Both getInputData overloads map to this same GET path and method. This one-argument form is
     * the one not marked deprecated.
     */
    @DWRequestMapping(path = "/activity/inputData", method = DWRequestMethod.GET)
    Map<String, Object> getInputData(@DWRequestParam String activityId) throws DWBusinessException;

    /**
     * 不再支持
     *
     * @param activityId
     * @param inputName
     * @return
     */
    @Deprecated
    @DWRequestMapping(path = "/activity/inputData", method = DWRequestMethod.GET)
    Map<String, Object> getInputData(@DWRequestParam String activityId, @DWRequestParam String inputName) throws DWBusinessException;

    /**
     * Four arguments travel in one POST. optionalCondition is an open-ended map, so its keys and
     * value types are not checked at compile time.
     */
    @DWRequestMapping(path = "/activity/activityByTask", method = DWRequestMethod.POST)
    List<ActivityBaseInfoVO> postActivityByTask(String taskCode, String appCode, String tenantId, Map<String, Object> optionalCondition) throws Exception;

    @DWRequestMapping(path = "/activity/allApproveActivityByApp", method = DWRequestMethod.GET)
    List<ActivityBaseInfoVO> getAllApproveActivityByApp(@DWRequestParam String appCode, @DWRequestParam String tenantId) throws DWException;
}
