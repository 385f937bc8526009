/*
 * Generic KM response wrapper holding code, msg and data. The named code values are SUCCESS_CODE 0
 * and REPEAT_DEPLOY_CODE 1; both are Integer objects, so compare them with equals.
 */
package com.drarenor.athena.athena_deployer_service.http.km.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * KM 部署服务响应，code 0 为成功
 */
@Data
@Accessors(chain = true)
public class ResultDto<T> {

    private Integer code;

    private String msg;

    private T data;

    public static final Integer SUCCESS_CODE = 0;

    // 重复部署
    public static final Integer REPEAT_DEPLOY_CODE = 1;
}
