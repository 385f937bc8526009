/*
 * Holds an application, a deploy version and a map from string keys to string lists, in a Lombok
 * bean with chainable setters.
 */
package com.drarenor.athena.athena_deployer_service.domain.param;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@NoArgsConstructor
@Data
@Accessors(chain = true)
public class CleanMongoParam {

	private String application;
	private String deployVersion;
	private Map<String, List<String>> collectionInfo;

}
