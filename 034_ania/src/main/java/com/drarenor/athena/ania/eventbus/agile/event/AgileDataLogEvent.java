/*
 * Carries the data of one logged question or feedback exchange as a plain holder with no behaviour
 * of its own. It records who asked, from which terminal, the question and answer texts, feedback
 * codes, timing and free-form maps. Fields are filled through the builder or setters and read
 * through generated getters.
 */
package com.drarenor.athena.ania.eventbus.agile.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.time.LocalDateTime;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok supplies getters, setters, equals, hashCode and toString, plus a no-argument constructor
 * for setter-based filling and an all-arguments constructor that the builder calls. Fields the
 * builder leaves unset stay null, except the primitive boolean, which stays false and so means a
 * question.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class AgileDataLogEvent {

	/**
	 * 助理ID
	 */
	private String assistantCode;

	/**
	 * 授权用户
	 * 租户资讯与使用者资訊
	 */
	private AuthoredUser authoredUser;

	/**
	 * 来源端
	 */
	private String terminal;

	/**
	 * 对话id
	 */
	private String msgidServer;

	/**
	 * 快照id
	 */
	private String snapshotId;

	/**
	 * 敏捷方答案 snapshot的content
	 * openai的饱和答案或者服务方的错误说明
	 */
	private String errorAnswer;

	/**
	 * 过往quick_back内容
	 */
	private String backContent;

	private String answer;

	private String checkOpinions;

	private String answerOpinion;

	/**
	 * 反馈类型，0正向，1反向 2.反向的预设回答(详见快照命令管理)
	 */
	private Integer feedbackType;

	/**
	 * 方法的调用成功与否
	 */
	private Integer success;

	/**
	 * The four maps below are untyped key-value payloads; this class puts no rule on their keys or
	 * values, and each may be null.
	 */
	private Map<String, Object> params;

	private Map<String, Object> data;

	private Map<String, Object> extendInfo;

	private Map<String, Object> querySchema;

	/**
	 * 互动提问类型 0: 对应的是agileApiAutoEvaluation
	 * 0：服务方提问与后续提问(默认)、1：使用者提问/打分、2：预设回答
	 */
	private Integer type;

	/**
	 * 语言
	 */
	private String local;

	/**
	 * false：提问、true：反馈
	 */
	private boolean isMessageGet;

	/**
	 * 提问时间
	 */
	private LocalDateTime askTime;

	/**
	 * 回答时间
	 */
	private LocalDateTime answerTime;

	/**
	 * 对话文字档pk.id
	 */
	private String ptxId;


}
