package com.drarenor.athena.apimgmt.dto;

import com.alibaba.fastjson.JSONObject;

import lombok.Data;

/**
 * Sample texts by sample type and message format, e.g. {"SYNC_REQUEST": {"json": "..."}}.
 */
@Data
public class ApiParamTextReqDto {
    private Long textId;
    /**
     * Kept as parsed JSON here; ApiParamText stores the same texts as strings.
     */
    private JSONObject requestText;
    private JSONObject responseText;
}
