/*
 * Chainable TBB publish parameters: token, level, application and table definitions as raw JSON
 * objects in tableinfo.
 */
package com.drarenor.athena.athena_deployer_service.domain.param;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class TbbPublishParam {

    private String token;

    private String level;

    private String application;

    private List<JSONObject> tableinfo;
}
