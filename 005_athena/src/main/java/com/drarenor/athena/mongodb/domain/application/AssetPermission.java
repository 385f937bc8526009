/*
 * Holds the tenants an asset permission covers, in a list that starts empty rather than null.
 */
package com.drarenor.athena.mongodb.domain.application;

import com.drarenor.athena.domain.pagedesign.TenantInfo;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 资产权限定义
 **/
@Data
public class AssetPermission {
	private List<TenantInfo> tenantInfos = new ArrayList<>();
}
