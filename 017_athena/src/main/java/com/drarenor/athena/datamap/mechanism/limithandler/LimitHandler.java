/*
 * Declares the two calls a limit handler provides: a boolean test on a strategy widget, and a
 * handler that processes that widget with the parse context.
 */
package com.drarenor.athena.datamap.mechanism.limithandler;

import com.drarenor.athena.datamap.mechanism.support.MechanismParseContext;
import com.drarenor.athena.mechanism.widgets.choose.SingleStrategyWidget;

public interface LimitHandler {
    boolean accept(SingleStrategyWidget singleStrategyWidget);

    void handler(SingleStrategyWidget singleStrategyWidget, MechanismParseContext parseContext) throws Exception;
}
