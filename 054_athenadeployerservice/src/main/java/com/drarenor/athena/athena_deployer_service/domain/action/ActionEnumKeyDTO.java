/*
 * Chainable Lombok bean wrapping one fastjson JSONObject that holds an action's enum key mapping
 * as raw JSON.
 */
package com.drarenor.athena.athena_deployer_service.domain.action;

import com.alibaba.fastjson.JSONObject;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * ESP action 的枚举 key 映射
 */
@Data
@Accessors(chain = true)
public class ActionEnumKeyDTO {

    private JSONObject enumKeyMapping;
}
