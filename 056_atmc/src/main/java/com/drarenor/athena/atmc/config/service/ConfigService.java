/*
 * Declares operating on a config item by reference key, reading a config by name, and checking
 * that a config exists.
 */
package com.drarenor.athena.atmc.config.service;

/**
 * ConfigService
 */
public interface ConfigService {
    Boolean operationConfig(String refKey, int operation, String item);
    String getConfigByName(String name, Boolean hardQuery);
    boolean existConfig(String name);
}
