/*
 * Holds an application and deploy version plus a boxed flag that may be null; Lombok setters
 * chain.
 */
package com.drarenor.athena.athena_deployer_service.domain.param;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@NoArgsConstructor
@Data
@Accessors(chain = true)
public class CleanNeo4jParam {

	private String application;
	private String deployVersion;
	//是否清理ESP
	private Boolean cleanEsp;

}
