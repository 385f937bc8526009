package com.drarenor.athena.athenadeployer.domain.deploy;

import java.util.Map;
import java.util.Set;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * mongo清理相关
 */
@Data
@Accessors(chain = true)
public class CleanMongoParam {
	/**
	 * 微服务名称
	 */
	private String application;

	/**
	 * 部署版本号
	 */
	private String deployVersion;

	/**
	 * mongo中collect名称
	 */
	private Map<String, Set<String>> collectionInfo;
}
