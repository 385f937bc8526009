/*
 * Contract for invoking an activity through an ESP invoker, either synchronously or
 * asynchronously. The async form also takes a map of named attribute maps.
 */
package com.drarenor.athena.sccommon.task;

import com.drarenor.athena.sccommon.pojo.bo.DefaultActivityBO;
import com.drarenor.athena.sccommon.pojo.bo.ESPInvokerBO;

import java.util.Map;

public interface IEspTaskService {

    Object syncExecute(DefaultActivityBO activity, Map<String, Object> variable, ESPInvokerBO espInvoker);

    Object asyncExecute(DefaultActivityBO activity, Map<String, Object> variable, Map<String, Map<String, Object>> esAttributions, ESPInvokerBO espInvoker);

}
