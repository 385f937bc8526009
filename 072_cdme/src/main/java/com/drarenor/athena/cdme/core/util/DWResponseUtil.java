package com.drarenor.athena.cdme.core.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;

public final class DWResponseUtil {

    private DWResponseUtil() {
    }

    /**
     * DW 服务的返回 {status, statusDescription, response}: status 200 为成功, response 转为 clazz
     */
    public static <T> ResultDto<T> convertResponse(JSONObject responseObj, Class<T> clazz) {
        if (CollectionUtil.isEmpty(responseObj) || 200 != responseObj.getIntValue("status")) {
            return ResultHelper.generateFailResult(responseObj == null ? null : responseObj.getString("statusDescription"));
        }
        Object response = responseObj.get("response");
        return ResultHelper.generateSuccessResult(response == null ? null : TypeUtils.castToJavaBean(JSON.toJSON(response), clazz));
    }
}
