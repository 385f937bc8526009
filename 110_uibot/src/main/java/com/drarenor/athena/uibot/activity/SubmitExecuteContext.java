/*
 * Holds the parameters of an activity submission, built from an execution context and optionally
 * overlaid with task backlog data. create copies the request, user and tracing fields from
 * ExecuteContext through the Lombok builder, then fills the backlog-related fields from the task
 * data when it is given. Lombok generates the accessors, constructors and builder, and @JsonIgnore
 * keeps authoredUser out of JSON output.
 */
package com.drarenor.athena.uibot.activity;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.uibot.support.atmc.domain.TaskWithBacklogData;
import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Map;

/**
 * 代表活动提交上下文，由执行上下文复制而来，并添加了活动提交之相关的其他参数
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class SubmitExecuteContext{

    /**
     * 本地化
     */
    private String locale;

    /**
     * 客户端代理
     */
    private String clientAgent;

    /**
     * 项目id
     */
    private String tmProjectId;

    /**
     * 活动id
     */
    private String tmActivityId;

    /**
     * 待办id
     */
    private Long backlogId;

    /**
     * 活动提交id
     */
    private Integer submitId;

    /**
     * 表单实例编号
     */
    private String processSerialNumber;

    /**
     * bpm表单数据
     */
    private Map<String, Object> bpmData;

    /**
     * 用户信息
     */
    @JsonIgnore
    private AuthoredUser authoredUser;

    /**
     * 代理权限token
     */
    private String proxyToken;

    /**
     * 租户id
     */
    private String tenantId;

    /**页面编码*/
    private String pageCode;

    /**
     * 设备类型
     */
    private String deviceType;

    /**
     * 流程类型
     */
    private String pattern;

    /**事项分类*/
    private String category;

    /**
     * 事业单位信息
     */
    private Map<String,String> businessUnit;

	/**
	 * 链路id
	 */
    private String traceId;

    /**
     * 来源
     */
    private String dataFrom;


	/**
	 * 任务类型
	 */
	private Integer taskType;

	/**
	 * 异常工作项id
	 */
	private Long abnormalWorkitemId;


	/**
	 * 卡片id
	 */
	private Long projectCardId;

    /**
     * Both steps assign field references, so the result shares objects such as businessUnit and
     * authoredUser with its sources; tenantId is never set here.
     */
    public static SubmitExecuteContext create(ExecuteContext executeContext, TaskWithBacklogData taskWithBacklogData) {
        // backlogId, bpmData and processSerialNumber are not copied and stay null after build.
        SubmitExecuteContext newExecuteContext = SubmitExecuteContext.builder().pageCode(executeContext.getPageCode()).pattern(executeContext.getPattern()).proxyToken(executeContext.getProxyToken())
                .category(executeContext.getCategory()).tmActivityId(executeContext.getTmActivityId()).tmProjectId(executeContext.getTmProjectId()).locale(executeContext.getLocale())
                .clientAgent(executeContext.getClientAgent()).deviceType(executeContext.getDeviceType()).authoredUser(executeContext.getAuthoredUser())
                .businessUnit(executeContext.getBusinessUnit()).traceId(executeContext.getTraceId()).dataFrom(executeContext.getDataFrom())
				.taskType(executeContext.getTaskType()).abnormalWorkitemId(executeContext.getAbnormalWorkitemId())
                .submitId(executeContext.getSubmitId()).projectCardId(executeContext.getProjectCardId()).build();

        // With null task data the result keeps the business unit from executeContext, and the
        // three backlog fields remain null.
        if (taskWithBacklogData != null) {
            // Replaces the business unit taken from executeContext, even when the task's value is
            // null.
            newExecuteContext.setBusinessUnit(taskWithBacklogData.getBusinessUnit());
            // Expects at least one backlog entry and uses only the first one's id.
            newExecuteContext.setBacklogId(taskWithBacklogData.getBacklog().get(0).getBacklogId());
            newExecuteContext.setBpmData(taskWithBacklogData.getBpmData());
            newExecuteContext.setProcessSerialNumber(taskWithBacklogData.getProcessSerialNumber());
        }
        return newExecuteContext;
    }
}
