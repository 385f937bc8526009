/*
 * Holds a numeric code and a text message, with Lombok accessors.
 */
package com.drarenor.athena.uibot.support.iam.domain;

import lombok.Data;

/**
 * IAM 接口的返回码与信息
 */
@Data
public class BaseResult {
    private Integer code;
    private String message;
}
