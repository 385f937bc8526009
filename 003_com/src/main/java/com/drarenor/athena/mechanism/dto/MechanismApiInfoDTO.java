/*
 * Carries a mechanism API's settings, binding context, request payload and key field list; Lombok
 * @Data generates accessors, equals, hashCode and toString.
 */
package com.drarenor.athena.mechanism.dto;

import lombok.Data;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@Data
public class MechanismApiInfoDTO {

    private String api;

    private Boolean isNeedEsp;

    private String abilityType;

    private String limitConditionType;

    private String limitActionType;

    // 上下文
    private BindingContext context;

    // 详情获取实例请求参数
    private Object requestJson;

    private Object tableData;

    // 配置跳转地址
    private Map<String, String> openWindow;

    // 配置跳转目标功能
    private Object ability;

    // 需要获取的主键字段集合
    private LinkedList<String> keyFieldNameList = new LinkedList<>(Arrays.asList("bk_info"));

    // 列表操作类型集合
    private List<String> operationTypes;

}
