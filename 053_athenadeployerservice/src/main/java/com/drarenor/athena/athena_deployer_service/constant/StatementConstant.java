package com.drarenor.athena.athena_deployer_service.constant;

/**
 *  环境关键词
 */
public class StatementConstant {
    /**
     * 华为
     */
    public final static String HUAWEI = "华为";
    /**
     * 微软
     */
    public final static String AZURE = "微软";
}
