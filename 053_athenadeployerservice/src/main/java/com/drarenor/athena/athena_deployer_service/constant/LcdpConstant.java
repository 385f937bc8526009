package com.drarenor.athena.athena_deployer_service.constant;

/**
 * 清单平台地址路径
 */
public interface LcdpConstant {
    /**
     * 发布schema的路径
     */
    String PUBLISH_URL = "/restful/service/lcdp/FormDesign/PublishSchema";

    /**
     * 清单平台发布删除schema的路径
     */
    String DELETE_SCHEMA_URL = "/restful/service/lcdp/FormDesign";

    /**
     * 创建ABI的路径
     */
    String CREATE_ABI="/abi/lcdp.rpt.create?routerKey={}";

    /**
     * 发布数据模型的路径
     */
    String PUBLISH_MODEL_URL = "/restful/service/lcdp/modelDesign/PublishSchema";

    /**
     * 清单平台发布删除modelSchema的路径
     */
    String DELETE_MODEL_URL = "/restful/service/lcdp/modelDesign";


}
