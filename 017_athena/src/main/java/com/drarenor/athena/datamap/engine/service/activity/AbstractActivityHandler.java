/*
 * Base ActivityHandler whose defaults reject every activity and return a null result, so a
 * subclass that overrides neither method never handles anything.
 */
package com.drarenor.athena.datamap.engine.service.activity;

import com.drarenor.athena.datamap.engine.entity.ExecutionContext;
import com.drarenor.athena.datamap.engine.entity.ExecutionResult;
import com.drarenor.athena.domain.core.Activity;

public abstract class AbstractActivityHandler implements ActivityHandler {

    @Override
    public boolean accept(Activity activity) {

        return false;
    }

    @Override
    public ExecutionResult execute(Activity activity, ExecutionContext context) {

        return null;

    }
}
