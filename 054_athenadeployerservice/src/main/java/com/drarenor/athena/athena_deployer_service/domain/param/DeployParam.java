/*
 * Holds the inputs for deploying one application: compiled JSON data, compile, current and deploy
 * versions, the acting user, tokens, tenant users, page designs and an environment name.
 */
package com.drarenor.athena.athena_deployer_service.domain.param;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 发布所需参数
 */
@Data
@Accessors(chain = true)
public class DeployParam {
	private String application;
	private JSONObject compiledData;
	private String compileVersion;
	private String currentVersion;
	private String deployVersion;
	/**
	 * A Boolean wrapper, so it can be null as well as true or false.
	 */
	private Boolean copyOtherApplication;
	private AthenaUser currentUser;
	private String appToken;
	private List<TenantUser> TenantUsers;
	private List<JSONObject> pageDesignList;
	private String env;
	private String tbbInnerToken;
}
