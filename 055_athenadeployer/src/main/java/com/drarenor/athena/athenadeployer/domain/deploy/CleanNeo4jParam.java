package com.drarenor.athena.athenadeployer.domain.deploy;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * neo4j清理
 */
@Data
@Accessors(chain = true)
public class CleanNeo4jParam {
	/**
	 * 微服务名称
	 */
	private String application;

	/**
	 * 部署版本号
	 */
	private String deployVersion;

	/**
	 * 是否清除esp映射关系
	 */
	private Boolean cleanEsp;
}
