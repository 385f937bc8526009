/*
 * Returned sample texts of an API: the text id with request and response JSON.
 */
package com.drarenor.athena.apimgmt.dto;

import com.alibaba.fastjson.JSONObject;

import lombok.Data;

@Data
public class ApiParamTextResDto {
    private Long textId;
    private JSONObject requestText;
    private JSONObject responseText;
}
