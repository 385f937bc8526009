/*
 * Declares one lookup that turns a code string into an untyped fastjson object.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy;

import com.alibaba.fastjson.JSONObject;

public interface ActivityService {
    JSONObject queryByCode(String code);
}
