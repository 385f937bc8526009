package com.drarenor.athena.atdm.importstatistics.esp.api;

import lombok.Data;

import java.util.Map;

/**
 * 标准请求存储类型
 **/
@Data
public class StdData {
    /** 调用esp端配置的请求信息 */
    private EspExecution execution;
    /** 调用esp传递的请求参数信息 */
    private Map<String,Object> parameter;
}
