package com.drarenor.athena.athena_deployer_service.publish;

import com.drarenor.athena.athena_deployer_service.domain.deploy.CustomPublishParam;

/**
 * 预声明的CDM.
 * @description: 预声明的CDM
 */
public interface CustomPublish {

    /**
     * 预声明的CDM更新接口
     * @param customPublishParam
     */
    void publishWithCompile(CustomPublishParam customPublishParam);
}
