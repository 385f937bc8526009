/*
 * Enumerates the kinds of change a configuration can go through.
 */
package com.drarenor.athena.knowledgegraph.service.impl;


public enum ConfigChangeTypeEnum {

    CREATED, DELETED, DISABLED, ENABLED, MODIFIED;
}
