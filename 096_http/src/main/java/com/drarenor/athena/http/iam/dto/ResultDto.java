/*
 * Generic IAM reply with a success flag, a message and a payload of type T.
 */
package com.drarenor.athena.http.iam.dto;

import lombok.Data;

/**
 * IAM 接口返回
 */
@Data
public class ResultDto<T> {
    private Boolean success;
    private String message;
    private T data;
}
