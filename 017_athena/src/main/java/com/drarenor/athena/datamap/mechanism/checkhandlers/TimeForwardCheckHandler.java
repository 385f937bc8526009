/*
 * Spring service for timeForward checks that mirrors the timeBack handler but subtracts left from
 * right, so the expression holds when the right time is later by more than the deviation.
 */
package com.drarenor.athena.datamap.mechanism.checkhandlers;

import com.drarenor.athena.mechanism.common.MechanismCheckType;
import com.drarenor.athena.mechanism.widgets.CheckWidget;

import org.springframework.stereotype.Service;

@Service
public class TimeForwardCheckHandler implements CheckHandler {
    @Override
    public boolean accept(CheckWidget checkWidget) {
        return MechanismCheckType.timeForward.name().equalsIgnoreCase(checkWidget.getType());
    }

    @Override
    public String expression(CheckWidget checkWidget) {
        // allowed deviation in milliseconds
        long chazhi = 0;
        // A 3 hour deviation gives 3*3600*1000 = 10800000 ms. Types other than day or hour leave
        // 0, which makes the check right - left > 0.
        if ("day".equalsIgnoreCase(checkWidget.getDeviationType())) {
            chazhi = checkWidget.getDeviation().intValue() * 24 * 3600 * 1000L;
        } else if ("hour".equalsIgnoreCase(checkWidget.getDeviationType())) {
            chazhi = checkWidget.getDeviation().intValue() * 3600 * 1000L;
        }
        StringBuilder sb = new StringBuilder();
        // The operands are reversed from timeBack: left t1 and right t2 give t2 - t1 > 10800000.
        sb.append(checkWidget.getRight().getData_name())
                .append(" - ")
                .append(checkWidget.getLeft().getData_name())
                .append(" > ")
                .append(chazhi);
        return sb.toString();
    }
}
