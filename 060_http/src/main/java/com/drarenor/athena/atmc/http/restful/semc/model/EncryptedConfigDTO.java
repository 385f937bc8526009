/*
 * Request body carrying a single pattern string.
 */
package com.drarenor.athena.atmc.http.restful.semc.model;

import lombok.Data;

/**
 * EncryptedConfigDTO
 */
@Data
public class EncryptedConfigDTO {
    private String pattern;
}
