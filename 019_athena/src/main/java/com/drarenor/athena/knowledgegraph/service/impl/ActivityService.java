/*
 * Serves an activity's input data by passing the activity id straight to the datamap activity
 * service and returning its map unchanged.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.datamap.service.impl.DataMapActivityService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 活动的输入数据，取自 datamap 的定义；路径 /restful/service/knowledgegraph/activity/...
 */
@Service
public class ActivityService implements DWService {

    @Autowired
    @Lazy
    DataMapActivityService dataMapActivityService;

    /**
     * The activity id is not checked here, and any DWBusinessException from the datamap call
     * reaches the caller as it is.
     */
    public Map<String, Object> getInputData(String activityId) throws DWBusinessException {
        return dataMapActivityService.getInputData(activityId);
    }
}
