package com.drarenor.athena.athenadeployer.domain.deploy;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 创建应用关联关系入参
 */
@Data
@Accessors(chain = true)
public class CreateApplicationRelationParam {
	/**
	 * 微服务名称+版本号
	 */
	private String applicationVersion;

	/**
	 * common名称+版本号
	 */
	private String commonVersion;

	/**
	 * neo4j缓存Relationship
	 */
	private List<Relation> relationList;

	/**
	 * neo4j缓存NodeKeyJson
	 */
	private JSONObject neo4jNodeKeyJson;

}
