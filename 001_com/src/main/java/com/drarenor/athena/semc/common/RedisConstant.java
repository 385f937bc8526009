package com.drarenor.athena.semc.common;

/**
 * Redis键名常量
 * 
 */
public interface RedisConstant {

	/**
	 * 模板编号自动生成分布式锁
	 */
	String TEMPLATE_NO_LOCK = "LOCK:TEMPLATENO:%s:%s";
	
	/**
	 * 临时门户信息锁
	 */
	String TEMP_PORT_INFO_LOCK = "LOCK:TEMPLATENO:%s";

	/**
	 * 预置身份-锁
	 */
	String LABEL_SYSTEM_PRE_LOCK = "LabelSystemPre:";

	/**
	 * 预置身份临时数据-锁
	 */
	String LABEL_SYSTEM_PRE_TEMP_LOCK = "LabelSystemPreTemp:";

	/**
	 * IAM保存当前租户拥有的应用信息
	 */
	String IAM_USER_AUTH_INFO_KEY = "IamUserAuthInfo:{}:{}";

	/**
	 * iam判断当前用户是否属于超级管理员，0-否，1-是
	 */
	String SUPER_ADMIN_FLAG = "SuperAdminFlag:{}:{}";

	/**
	 * 租户sales-plan
	 */
	String TENANT_SALES_PLAN = "TenantSalesPlan:";

}
