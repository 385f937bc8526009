/*
 * Generic envelope of a GMC response. When success is false, errorCode and errorMessage carry the
 * failure.
 */
package com.drarenor.athena.integration.assembly.gmc.dto.commodity;

import lombok.Data;

/**
 * GMC 接口返回
 */
@Data
public class GmcResultDto<T> {
    private boolean success;
    private String errorCode;
    private String errorMessage;
    private T data;
}
