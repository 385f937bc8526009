/*
 * Describes an API-backed operation: a query action for fetching data, its endpoint, result
 * display settings and rule-edit bindings.
 */
package com.drarenor.athena.uibot.activity.domain;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class TmOperationAPIDefine {
    // 请求数据动作
    private TmQueryAction getDataAction;
    // 接口地址
    private String api;
    // 结果显示配置
    private Map<String,Object> display;
    //规则编辑绑定
    private List<Map<String,Object>> updateSchema;
}
