package com.drarenor.athena.knowledgegraph.po;

import com.alibaba.fastjson.JSONObject;
import lombok.Data;

@Data
public class DapResponse {

    private JSONObject response;
}
