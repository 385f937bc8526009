/*
 * Names shared by smart-adjust code: separators and keys, the activity fields a page view may
 * group by, and builder type names for activities and tasks.
 */
package com.drarenor.athena.knowledgegraph.constant;

import java.util.Arrays;
import java.util.List;

/**
 *
 * 概述:智能调整使用的常量
 */
public interface SmartAdjustConstants
{
    String HEART_CONTROL_ACTION = "heartControlAction";

    String UNDERLINE = "_";

    String DATA = "data";

    String task = "task";

    String activity = "activity";
    //页面视图支持的分组字段
    List<String> PAGE_VIEW_GROUP_FIELDS = Arrays.asList("activity__performerName","activity__planEndTime","activity__endTime");

    /**
     * Activity builder kinds; backstage and dataSave also appear among the task builders.
     */
    interface ActivityBuilder
    {
        String extractPerformer = "extractPerformer";
        String backstage = "backstage";
        String filter = "filter";
        String script = "script";
        String http = "http";
        String taskSubmitter = "taskSubmitter";
        String dataSave = "dataSave";
    }
    /**
     * Task builder kinds; group, manual and approve appear only here.
     */
    interface TaskBuilder
    {
        String group = "group";
        String manual = "manual";
        String approve = "approve";
        String backstage = "backstage";
        String dataSave = "dataSave";
    }

}
