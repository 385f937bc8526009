package com.drarenor.athena.semc.common;

/**
 * ErpSSO常量
 * 
 */
public interface ErpSsoConstants {

	/**
	 * 动态参数key: 跳转地址
	 */
	String DYNAMIC_PARAM_PRID = "PRID";
	
	/**
	 * 动态参数key: 公司别
	 */
	String DYNAMIC_PARAM_COMPANY_ID = "CompanyId";

	/**
	 * T100跳转url参数: 跳转地址前缀
	 */
	String T100_PRID = "gdc_";
	
	/**
	 * T100跳转url参数: 公司别前缀
	 */
	String T100_COMPANY_ID = "?Arg=";
	
	/**
	 * T100跳转url参数: 公司别后缀
	 */
	String T100_COMPANY_ID_SUFFIX = "&Arg=";
	
	/**
	 * E10跳转url参数: 地址前缀
	 */
	String E10_PROGRAM_ID = "ProgramId";
	
	/**
	 * E10跳转url参数: 公司别前缀
	 */
	String E10_COMPANY_ID = "accountId";
}
