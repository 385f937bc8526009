/*
 * Names the applications served in one process, each with the URL path prefix that marks its
 * requests.
 */
package com.drarenor.athena.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 同一进程内合并部署的应用，以路径前缀区分
 */
@Getter
@AllArgsConstructor
public enum VirtualApp {

    DESIGNER("/athena-designer"),
    DEPLOYER("/athenadeployer"),
    DEPLOYER_SERVICE("/athena-deployer-service");

    private final String urlPrefix;
}
