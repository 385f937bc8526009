/*
 * Binds a static parameter from the snake_case keys param_name, param_value and param_target; the
 * value is an Object so any JSON type passes through.
 */
package com.drarenor.athena.cdme.pojo.dto.parse;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;

/**
 * 静态参数: 参数名、值与作用目标
 */
@Data
public class StaticParamDto {

    @JSONField(name = "param_name")
    private String paramName;

    @JSONField(name = "param_value")
    private Object paramValue;

    @JSONField(name = "param_target")
    private String paramTarget;
}
