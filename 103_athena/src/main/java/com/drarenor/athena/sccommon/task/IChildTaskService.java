/*
 * Contract for running an activity through a child workflow with a variable map, returning an
 * untyped result.
 */
package com.drarenor.athena.sccommon.task;

import com.drarenor.athena.sccommon.pojo.bo.ChildWorkflowBO;
import com.drarenor.athena.sccommon.pojo.bo.DefaultActivityBO;

import java.util.Map;

public interface IChildTaskService {
    Object execute(DefaultActivityBO activity, Map<String, Object> variable, ChildWorkflowBO childWorkflow);


}
