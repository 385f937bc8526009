package com.drarenor.athena.agiledataecho.dto;

import lombok.Data;

/*
 APP资料集分析返回数据。
 */
@Data
public class AgileDataAnalysisDTO {
	/**
	 * APP代号
	 */
	private String appCode;

	/**
	 * APP名称
	 */
	private String appName;

	/**
	 * 给GPT的说明
	 */
	private String explain4Gpt;

	/**
	 * 已抓到的关键字
	 */
	private String nounMatching;

	/**
	 * 取值逻辑
	 */
	private String valueLogic;
}
