/*
 * Keeps the older deploy entry points by converting their params to the newer type and handing
 * them to the newer deploy service. A test deploy becomes a deploy with env "test", and a prod
 * deploy becomes a switch with env "prod".
 */
package com.drarenor.athena.athenadeployer.service.impl;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV2;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.service.DeployServiceV2;
import com.drarenor.athena.athenadeployer.service.DeployServiceV3;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 第二代发版入口：测试环境发版、正式环境切版，由第三代发版流程执行
 */
@Service
public class DeployServiceV2Impl implements DeployServiceV2 {

    @Autowired
    @Lazy
    private DeployServiceV3 deployServiceV3;

    @Override
    public void deployTest(DeployParamV2 deployParam) {
        deployServiceV3.deploy(toV3(deployParam, "test"));
    }

    @Override
    public void deployProd(DeployParamV2 deployParam) {
        deployServiceV3.switch2Prod(toV3(deployParam, "prod"));
    }

    private DeployParamV3 toV3(DeployParamV2 deployParam, String env) {
        // A JSON round trip copies only the fields whose names match; the others stay at their
        // defaults.
        DeployParamV3 deployParamV3 = JSON.parseObject(JSON.toJSONString(deployParam), DeployParamV3.class);
        // Overwrites any env copied from the old param.
        deployParamV3.setEnv(env);
        // The current user is attached here, so the call must run where a user is set.
        deployParamV3.setCurrentUser(AthenaUserLocal.getUser());
        return deployParamV3;
    }
}
