package com.drarenor.athena.athena_deployer_service.domain.dsl;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class TmOperationAPIDefine {

	/**
	 * 透過 get_data_action 所讀取到的數據作渲染畫面
	 */
	private TmQueryAction getDataAction;

	/**
	 * api name
	 */
	private String api;

	/**
	 * api 顯示的狀況。example:{"interceptor": "enable/visible /checked"}
	 */
	private Map<String, Object> display;

	/**
	 * parameter
	 */
	private List<Map<String, Object>> updateSchema;

}
