/*
 * A mutable Lombok @Data holder for a completion check's settings, which are strings, plus an
 * optional nested BusinessCondition; accessors, equals, hashCode and toString are generated.
 */
package com.drarenor.athena.mechanism.widgets.check;

import com.drarenor.athena.mechanism.widgets.condition.BusinessCondition;
import lombok.Data;

@Data
public class CheckCompleteParam {

    private String checkJob;

    private String checkDay;

    private String checkField;

    private String checkUnit;

    private String checkDayType;

    private String checkRange;

    private String checkVariableCode;

    private String businessFieldSource;

    private String fullPath;

    /**
     * Stays null unless set, and generated equals compares it too.
     */
    private BusinessCondition businessCondition;

    private String dataStateCode;
}
