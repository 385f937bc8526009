/*
 * Pairs a resource id with a hash code string.
 */
package com.drarenor.athena.atmc.report.entity;

import lombok.Data;

/**
 * CacheResponseDTO
 */
@Data
public class CacheResponseDTO {
    private String resId;
    private String hashCode;
}
