/*
 * MechanismPart that carries choice strategies and a limit action; each strategy can hold a
 * LimitTaskActionPlan as its positive target, and that plan has its own condition list.
 */
package com.drarenor.athena.mechanism.pre.parts;

import com.drarenor.athena.mechanism.pre.MechanismPart;
import com.drarenor.athena.mechanism.widgets.action.LimitAction;
import com.drarenor.athena.mechanism.widgets.choose.SingleStrategyWidget;
import java.util.List;
import lombok.Data;

@Data
public class LimitTaskActionPart extends MechanismPart {

    private List<SingleStrategyWidget> strategies;

    private LimitAction limitAction;
}
