/*
 * CAC response envelope: numeric code, message and typed data payload.
 */
package com.drarenor.athena.manager.cac.sdk.meta.dto.response;

import lombok.Data;

/**
 * CAC结果体
 */
@Data
public class CacResultDTO<T> {
    private Integer code;
    private String message;
    private T data;
}
