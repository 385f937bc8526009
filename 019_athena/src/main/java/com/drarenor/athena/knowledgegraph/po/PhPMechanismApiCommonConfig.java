/*
 * Holds configuration strings and an action id list as a Lombok data object with generated
 * accessors.
 */
package com.drarenor.athena.knowledgegraph.po;

import lombok.Data;

import java.util.List;

@Data
public class PhPMechanismApiCommonConfig {
    private String code;
    public String action_id_prefix;
    public  String php_task_preproject_completion_rate;

    public String php_task_start_before_warning;
    public String php_task_overdue_warning;
    public String php_task_overdue_warning_param_code;
    public String php_task_overdue_warning_time;

    public String before_task_day;

    private List<String> actionIds;
    /**
     * Because the boolean name starts with "is", Lombok generates isEnablePrefix() and
     * setEnablePrefix(), not isIsEnablePrefix().
     */
    private boolean isEnablePrefix;

}
