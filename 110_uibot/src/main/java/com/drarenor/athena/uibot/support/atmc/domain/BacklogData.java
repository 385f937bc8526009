package com.drarenor.athena.uibot.support.atmc.domain;

import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 待办Mapper数据
 */
@Data
public class BacklogData implements Serializable {

	/**
	 * Boxed Long, Integer and Boolean fields may be null when a value is absent, unlike the
	 * primitive closed flag, which defaults to false.
	 */
	private Long backlogId;//待办id
	private String performerId;//执行者id
	/**
	 * Boxed, so null means the state is unknown rather than not submitted.
	 */
	private Integer submitId;//提交状态 1:已提交 0:未提交
	/**
	 * Null means unknown rather than unread.
	 */
	private Boolean performerState;//执行者状态 true=已读取,false=未读取
	private String performerName;//执行者名称
	private String prePerformerId;//上一位签核者id
	private String prePerformerName;//上一位签核者名称
	private String performerAgentId;//上一个代理人id
	private String performerAgentName;//上一个代理人名称
	private String preAgentPerformerId;//上一次的被代理人id
	private String preAgentPerformerName;//上一次的被代理人名称
	private Integer prePerformerType;//上一位代理类型 0:非代理人 1:签核代理人 2:执行代理人
	private Integer readCount;//阅读次数
	/**
	 * Times are kept as strings in the shown pattern rather than date types, so callers must parse
	 * and format them consistently.
	 */
	private String startTime;//要求开始时间,格式:2022-12-03 18:23:37
	private String planEndTime;//要求完成时间,格式:2022-12-03 18:23:37
	private String endTime;//实际完成时间,格式:2022-12-03 18:23:37
	private String remainTime;//剩余时间
	private String overdueDate;//逾期天数
	private List<Map<String, Object>> workitemList;//实例列表
	private String finishedActionId;//操作id,已完成的key
	private boolean closed;//关闭状态 true=关闭,false=未关闭
	private String backlogPerformId;
	private String targetTenantId;
	private String bpmSignReason;//签核理由
	private String backlogName;//待办项标题
	private String processSerialNumber;//流程编号
	/*项目管理相关属性*/
	private Long ptmBacklogId;//ptm待办id
	private Long ptmWorkItemId;//ptm实例id
	/**
	 * The meaning of taskUid depends on createType: for bpm backlogs it holds the workitem id,
	 * otherwise the backlog item id.
	 */
	private String taskUid;//任务uid:非项目管理待办为待办事项id,bpm待办为实例id
	/**
	 * Decides how taskUid is read: 1 is bpm, where taskUid holds the instance id.
	 */
	private Integer createType;//创建类型 1:bpm 2:项管 3:其它
	private Integer projectState;//项目状态

}
