/*
 * Holds one module's number, its names in three languages, the sid of its linked application and
 * its actions as loose JSON objects.
 */
package com.drarenor.athena.mongodb.domain.application;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import lombok.Data;

import org.springframework.data.mongodb.core.mapping.Field;

@Data
public class Module {
	/**
	 * 模块编号
	 */
	@Field("id")
	private String id;
	/**
	 * 模块名称 中文
	 */
	private String nameCN;
	/**
	 * 模块名称 繁體
	 */
	private String nameTW;
	/**
	 * 模块名称 英文
	 */
	private String nameUS;
	/**
	 * 模块关联应用sid
	 */
	private Long appSid;
	/**
	 * 模块动作列表
	 */
	private List<JSONObject> actions;
}
