/*
 * Static factories for StdData: one keeps every constructor default, the other overrides only code
 * and description and keeps the empty parameter map.
 */
package com.drarenor.athena.athena_deployer_service.domain.esp.response;

public class StdDataBuilder {
	
	public static StdData build() {
		StdData stdData = new StdData();
		return stdData;
	}
	
	public static StdData build(String code,String description) {
		StdData stdData = new StdData();
		stdData.setCode(code);
		stdData.setDescription(description);
		return stdData;
	}
}
