/*
 * Pairs an application name with a compile data code; chained Lombok setters return the instance.
 */
package com.drarenor.athena.athena_deployer_service.domain.param;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@NoArgsConstructor
@Data
@Accessors(chain = true)
public class ApplicationData {

	private String application;
	private String compileDataCode;

}
