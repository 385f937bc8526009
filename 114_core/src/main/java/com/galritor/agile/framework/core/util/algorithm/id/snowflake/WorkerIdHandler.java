/*
 * Supplies the worker id setup; JaSnowflakeId calls it on its first get.
 */
package com.galritor.agile.framework.core.util.algorithm.id.snowflake;

@FunctionalInterface
public interface WorkerIdHandler {

    WorkerIdConfig create();
}
