/*
 * Spring service for expression-type checks that hands back the widget's own expression text
 * unchanged.
 */
package com.drarenor.athena.datamap.mechanism.checkhandlers;

import com.drarenor.athena.mechanism.common.MechanismCheckType;
import com.drarenor.athena.mechanism.widgets.CheckWidget;

import org.springframework.stereotype.Service;

@Service
public class ExpressionSourceCheckHandler implements CheckHandler{
    @Override
    public boolean accept(CheckWidget checkWidget) {
        // Unlike the eq, notEq and time handlers, this type match is case-sensitive, so only the
        // exact enum name is accepted.
        return MechanismCheckType.expression.name().equals(checkWidget.getType());
    }

    @Override
    public String expression(CheckWidget checkWidget) {
        return checkWidget.getExpression();
    }
}
