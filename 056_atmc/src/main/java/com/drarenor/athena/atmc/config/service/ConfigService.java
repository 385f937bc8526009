package com.drarenor.athena.atmc.config.service;

/**
 * ConfigService
 */
public interface ConfigService {
    Object operationConfig(String tenantId, int intValue, String string);
    String getConfigByName(String string, Boolean hardQuery);
    Object existConfig(String string);
}
