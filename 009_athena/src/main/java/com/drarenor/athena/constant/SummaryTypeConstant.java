/*
 * Summary type keys for task cards and project cards.
 */
package com.drarenor.athena.constant;

public interface SummaryTypeConstant {

    //任务卡片
    String TASK_CARD = "taskCard";

    //项目卡片
    String PROJECT_CARD = "projectCard";

}
