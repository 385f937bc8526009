/*
 * Shared constants: department and program ids, date-type codes, the supported calendar date range
 * and task-list query scenes. As interface fields they are implicitly public, static and final.
 */
package com.drarenor.athena.dtdapp.pojo.constants;

import java.time.LocalDate;

public interface Constant {
    /**
     * These are boxed Integer values, so compare them with equals, because values outside the
     * small Integer cache are not guaranteed to be identical after boxing.
     */
    Integer DATA_SELF_DETERMINATION_DEVELOPMENT_CENTER_DEPT_ID = 2025001;
    Integer DATA_SELF_DETERMINATION_DEVELOPMENT_CENTER_PROGRAM_ID = 394900;

    // 日期类型
    Integer DATE_TYPE_HOLIDAY = 0; // 日期类型：休假
    Integer DATE_TYPE_WORKING = 1; // 日期类型：上班

    // 公历可用日期
    LocalDate CAL_AVAILABLE_DURATION_START_DATE = LocalDate.of(2024, 1, 1);
    LocalDate CAL_AVAILABLE_DURATION_END_DATE = LocalDate.of(2027, 1, 1);

    // 任务查询场景
    Integer QUERY_TASK_LIST_SCENE_WITH_DEPT = 0; // 按部门查询任务列表
    Integer QUERY_TASK_LIST_SCENE_WITH_PROJECT = 1; // 按课题查询任务列表
}
