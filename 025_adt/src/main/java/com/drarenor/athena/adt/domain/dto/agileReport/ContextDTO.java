/*
 * Bundles the state of one run: business and system parameters, scheduling and data-pulling
 * settings, debug entries, raw step result rows and their formatted copy, with a Boolean flag that
 * is null until set; Lombok @Data generates accessors, equals, hashCode and toString.
 */
package com.drarenor.athena.adt.domain.dto.agileReport;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class ContextDTO {
    //业务参数
    private BizParamsDTO bizParams;
    //系统参数
    private SysParamsDTO sysParams;
    //排程配置
    private SceneDTO scene;
    //取数配置
    private List<PullDataDTO> pullData;
    //调试执行参数
    private List<DebugDTO> debug;
    // 步骤执行结果
    private List<Map<String,Object>> stepAnalysis;
    // 步骤执行结果经格式化计算
    private List<Map<String,Object>> stepFilterAnalysis;
    /** 是否需要对stepAnalysis进行过滤计算，与步骤的需求对应 */
    private Boolean filterAnalysis;
}
