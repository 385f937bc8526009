package com.drarenor.athena.athena_deployer_service.domain.dsl;

import java.util.Map;

import lombok.Data;

/**
 * 提交后处理器
 */
@Data
public class SubmitProcessor {

    /**
     * 处理类型
     */
    private String type;

    /**
     * 服务名
     */
    private String serviceName;


    /**
     * 触发点
     */
    private String activePoint;


    /**
     * 扩展参数
     */
    private Map<String, Object> extendParas;

}
