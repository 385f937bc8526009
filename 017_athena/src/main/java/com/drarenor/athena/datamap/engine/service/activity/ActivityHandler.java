/*
 * Activity node contract: accept gives a boolean test for an activity, and execute runs that
 * activity against an ExecutionContext to produce an ExecutionResult.
 */
package com.drarenor.athena.datamap.engine.service.activity;

import com.drarenor.athena.datamap.engine.entity.ExecutionContext;
import com.drarenor.athena.datamap.engine.entity.ExecutionResult;
import com.drarenor.athena.domain.core.Activity;

/**
 * 节点接口
 */
public interface ActivityHandler {


    boolean accept(Activity activity);

    ExecutionResult execute(Activity activity, ExecutionContext context);
}
