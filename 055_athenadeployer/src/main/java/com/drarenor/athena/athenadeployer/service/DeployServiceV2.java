/*
 * Contract with two deploy entry points that share one DeployParamV2 argument, one for the test
 * environment and one for production.
 */
package com.drarenor.athena.athenadeployer.service;

import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV2;

public interface DeployServiceV2 {
    /**
     * 部署测试环境
     * @param deployParam
     */
    void deployTest(DeployParamV2 deployParam);

    /**
     * 部署正式环境
     * @param deployParam
     */
    void deployProd(DeployParamV2 deployParam);
}
