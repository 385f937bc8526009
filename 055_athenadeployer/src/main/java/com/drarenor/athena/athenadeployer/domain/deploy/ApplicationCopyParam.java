package com.drarenor.athena.athenadeployer.domain.deploy;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 新版本复制入参
 */
@Data
@Accessors(chain = true)
public class ApplicationCopyParam {
	/**
	 * 微服务名称
	 */
	private String application;

	/**
	 * 旧版本
	 */
	private String oldVersion;

	/**
	 * 新版本
	 */
	private String newVersion;

    /**
     * pb_mcp_mongo.json内容
     */
    private List<JSONObject> publishDbMongoData;
}
