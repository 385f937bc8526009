/*
 * Holds a model code and request type with optional extend-model details, the model info kept as a
 * fastjson array.
 */
package com.drarenor.athena.athena_deployer_service.domain.designer;

import com.alibaba.fastjson.JSONArray;

import lombok.Data;

@Data
public class ModelDigitalVo {
    private String model_code;
    private String request_type;
    private Boolean extendModel;
    private String extendMainTable;
    private JSONArray extendModelInfo;
}
