package com.drarenor.athena.atmc.task.model.taskActivityReport;

import lombok.Data;

import java.util.List;

/**
 *  即時報工query dto
 * */
@Data
public class TaskDataQueryDTO {

    /***任務編號***/
    private List<String> projectCodes;

    /**
     *	預計開始日期(開始日期起始)
     *	格式yyyy-mm-dd
     */
    private String projectStartDate;
    /**
     *	預計開始日期(開始日期結束)
     *	格式yyyy-mm-dd
     */
    private String projectEndDate;

    /**
     *	任務狀態 false 執行中 true 已結案
     */
    private Boolean pending;

    /**
     * 頁碼
     */
    private Integer page;
    /**
     * 每頁筆數
     */
    private Integer pageSize;


}
