/*
 * Spring service for timeBack checks that builds an expression which is true when the left time
 * exceeds the right by more than a deviation converted to milliseconds.
 */
package com.drarenor.athena.datamap.mechanism.checkhandlers;

import com.drarenor.athena.mechanism.common.MechanismCheckType;
import com.drarenor.athena.mechanism.widgets.CheckWidget;

import org.springframework.stereotype.Service;

@Service
public class TimeBackCheckHandler implements CheckHandler{
    @Override
    public boolean accept(CheckWidget checkWidget) {
        return MechanismCheckType.timeBack.name().equalsIgnoreCase(checkWidget.getType());
    }

    @Override
    public String expression(CheckWidget checkWidget) {
        // allowed deviation in milliseconds
        long chazhi = 0;
        // Day and hour deviations are scaled to milliseconds, e.g. 2 days gives 2*24*3600*1000 =
        // 172800000. Any other deviation type keeps 0, and getDeviation is read only in these two
        // branches.
        if ("day".equalsIgnoreCase(checkWidget.getDeviationType())) {
            chazhi =  checkWidget.getDeviation().intValue() * 24 * 3600 * 1000L;
        } else if ("hour".equalsIgnoreCase(checkWidget.getDeviationType())) {
            chazhi = checkWidget.getDeviation().intValue() * 3600 * 1000L;
        }
        StringBuilder sb = new StringBuilder();
        // With names t1 and t2 and a 3 hour deviation the result is t1 - t2 > 10800000.
        sb.append(checkWidget.getLeft().getData_name())
                .append(" - ")
                .append(checkWidget.getRight().getData_name())
                .append(" > ")
                .append(chazhi);
        return sb.toString();
    }
}
