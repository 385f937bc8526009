/*
 * Declares the service contract for action metadata: fuzzy-matching actions by service and action
 * name, and fetching action details for a version request.
 */
package com.drarenor.athena.service;

import com.drarenor.athena.dto.action.ActionTypeInfoResDto;
import com.drarenor.athena.vo.action.ActionInfoResp;
import com.drarenor.athena.vo.action.ActionVersionReq;

import java.util.List;
import java.util.Map;

/**
 * <p>
 *  服务类
 * </p>
 *
 */
public interface ActionMetaDataService {

    /**
     * 模糊查询action列表
     * @param serviceName
     * @param actionName
     */

    List<ActionTypeInfoResDto> autoMatchAction(String serviceName, String actionName);

    /**
     * Returns action details keyed by string, built from the version request; what each key means
     * is set by the implementing class.
     */
    Map<String, ActionInfoResp> getActionInfoByServiceName(ActionVersionReq actionVersionReq);

}
