/*
 * An app id and a key id identifying an API execution error.
 */
package com.drarenor.athena.atmc.domain.apiExecuteError;

import lombok.Data;

/**
 * ApiExecuteErrorInfo
 */
@Data
public class ApiExecuteErrorInfo {
    private String appId;
    private String keyId;
}
