/*
 * Uniform response body whose code defaults to "0", description to an empty string and parameter
 * to an empty ordered map. getEaiResult wraps these three values into a DWEAIResult, passing an
 * empty string as the second argument.
 */
package com.drarenor.athena.athena_deployer_service.domain.esp.response;

import com.drarenor.app.service.DWEAIResult;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * 统一返回体，依术语标准定义
 */
@Setter
@Getter
public class StdData {
	/**
	* 是否成功
	*/
	private String code = "0";
	/**
	* 描述
	*/
	private String description = "";
	/**
	* 自定返回数据
	*/
	private Map parameter = new LinkedHashMap();
	
	public StdData() {}
	
	public StdData(String code,String description,LinkedHashMap parameter) {
		this.code = code;
		this.description = description;
		this.parameter = parameter;
	}

	public DWEAIResult getEaiResult(){
		return new DWEAIResult(this.getCode(), "", this.getDescription(), this.getParameter());
	}

	@Override
	public String toString() {
		// Leaves out the parameter map, so logged output shows only code and description, however
		// large the parameters are.
		return "StdData{" +
				"code='" + code + '\'' +
				", description='" + description + '\'' +
				'}';
	}
}
