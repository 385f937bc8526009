/*
 * Declares tenant lookups keyed by an account string or a token, returning typed IAM tenant
 * records, JSON objects or plain strings.
 */
package com.drarenor.athena.service.tenant;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.http.iam.dto.IamTenantCustomInfo;

import java.util.List;

public interface TenantService {
	List<IamTenantCustomInfo> queryCustomerTenants(String account);
	List<JSONObject> queryUserTenants(String account);
	String getTenantByToken(String token);
	String analyzeIamToken(String token);
	JSONObject getTenantInfoByToken(String token);
}
