/*
 * Request body that pairs a hash code with a new timeout value for cached data.
 */
package com.drarenor.athena.atmc.application.dto.request;

import lombok.Data;

/**
 * ResetCacheDataExpireReq
 */
@Data
public class ResetCacheDataExpireReq {
    private String hashCode;
    private Long timeout;
}
