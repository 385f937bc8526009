/*
 * Carries one application's module JSON objects together with a token, the acting user and tenant
 * users; Lombok generates the accessors, with setters that return this for chaining.
 */
package com.drarenor.athena.athena_deployer_service.domain.param;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 通用配置项配置信息
 */
@Data
@Accessors(chain = true)
public class CommonAppModuleParam {
    private String application;
    private List<JSONObject> modules;
    private String token;
    private AthenaUser currentUser;
	/**
	 * Lombok names the accessors getTenantUsers and setTenantUsers.
	 */
	private List<TenantUser> TenantUsers;

	
}
