/*
 * Holds a source widget's polling rule design, action id and check-frequency settings, all reached
 * through Lombok-generated getters and setters.
 */
package com.drarenor.athena.mechanism.widgets.source;

import com.drarenor.athena.kg.monitorRule.StandardPollingRuleDesign;
import com.drarenor.athena.mechanism.widgets.SourceWidget;
import lombok.Data;

@Data
public class ScheduleApiSourceWidget extends SourceWidget {


    private StandardPollingRuleDesign standardPollingRule;

    private String actionId ;

    private String checkFrequencyType ;

    private String checkFrequencyVariableCode ;



}
