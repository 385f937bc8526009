/*
 * Contract for running an activity as an HTTP call described by an HttpInvokerBO, returning an
 * untyped result.
 */
package com.drarenor.athena.sccommon.task;

import com.drarenor.athena.sccommon.pojo.bo.DefaultActivityBO;
import com.drarenor.athena.sccommon.pojo.bo.HttpInvokerBO;

import java.util.Map;

public interface IHttpTaskService {

    Object execute(DefaultActivityBO activity,Map<String, Object> variable,HttpInvokerBO http);
}
