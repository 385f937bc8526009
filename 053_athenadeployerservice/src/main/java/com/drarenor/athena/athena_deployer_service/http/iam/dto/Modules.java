/*
 * Lombok data bean holding an app token, an app JSON object, and lists of module and action JSON
 * objects.
 */
package com.drarenor.athena.athena_deployer_service.http.iam.dto;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class Modules {
    public static final String BASIC_DATA_ENTRY_MODULE = "basicDataEntry";
    private String appToken;
    private JSONObject app;
    /**
     * Both lists start empty, so callers can add without a null check unless a setter replaces
     * them.
     */
    private List<JSONObject> modules=new ArrayList<>();
    private List<JSONObject> actions=new ArrayList<>();
}
