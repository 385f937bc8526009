/*
 * Plain Lombok data holder for an activity's pending tasks, abnormal-card records and option
 * flags; @Data generates its getters, setters, equals, hashCode and toString.
 */
package com.drarenor.athena.atdm.action.dto;

import com.drarenor.athena.atdm.datasource.domain.TaskWithBacklogData;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class ActivityData {

    private List<TaskWithBacklogData> tasks; //待处理

    private Integer type; //待办类型

    private List<Map> abnormalData; //异常卡片Key Value存储还原数据

    private List<BpmActivityWorkitem> abnormalCards; //异常卡片信息

    private BpmActivityWorkitem reapprovalInfo; //原卡片信息

    private String dataFrom; //数据来源

    private Boolean needHistoryInfo; //是否需要执行记录信息

    private Long abnormalWorkitemId;

    private Integer submitId;//提交来源

    private Boolean calendar;//是否推送日程待办

    /**
     * A boxed Boolean stays null when never set, so unboxing it directly would throw.
     */
    private Boolean hasApprove;

    private String dataVariableKey;// 配置api内data 的返回结果存储的平台变量key


}
