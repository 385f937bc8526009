/*
 * Plain Lombok data holder for six string values, filled either through generated setters or all
 * at once through the six-argument constructor.
 */
package com.drarenor.athena.athena_deployer_service.domain.esp;

import lombok.Data;

@Data
public class EspRequestNecessaryFields {
	private String hostProd;

	private String hostVer;

	private String hostId;

	private String hostAcct;

	private String tenantId;

	private String language;

	public EspRequestNecessaryFields() {
	}

	public EspRequestNecessaryFields(String hostProd, String hostVer, String hostId,
		String hostAcct, String tenantId, String language) {
		this.hostProd = hostProd;
		this.hostVer = hostVer;
		this.hostId = hostId;
		this.hostAcct = hostAcct;
		this.tenantId = tenantId;
		this.language = language;
	}
}
