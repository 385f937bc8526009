package com.drarenor.athena.atmc.config.service;

/**
 * ConfigService
 */
public interface ConfigService {
    /**
     * The implementation reads these as refKey, operation and item.
     */
    Boolean operationConfig(String tenantId, int intValue, String string);
    String getConfigByName(String string, Boolean hardQuery);
    boolean existConfig(String string);
}
