/*
 * Carries an action's code, id, file name, defence value, a parameter map and a list of header
 * maps.
 */
package com.drarenor.athena.atdm.importstatistics.dto;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * 导入导出的动作信息
 */
@Data
public class ActionInfoDTO {

    private String code;

    private String actionId;

    private String fileName;

    private String defence;

    private Map<String, Object> actionParas;

    private List<Map> headers;
}
