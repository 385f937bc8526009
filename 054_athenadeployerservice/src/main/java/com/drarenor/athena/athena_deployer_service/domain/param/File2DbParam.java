/*
 * Describes compiled data files for one application, with tenants given as both string ids and
 * numeric sids, plus versions, token and acting user, via chainable setters.
 */
package com.drarenor.athena.athena_deployer_service.domain.param;

import com.drarenor.athena.athenadeployer.domain.AthenaUser;

import java.io.File;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 发布所需参数
 */
@Data
@Accessors(chain = true)
public class File2DbParam {
	private String application;
	private String appToken;
	private List<String> tenantIds;
	private List<Long> tenantSids;
	private File[] compileDataFiles;
	private String compileVersion;
	private String deployVersion;
	private AthenaUser currentUser;

}
