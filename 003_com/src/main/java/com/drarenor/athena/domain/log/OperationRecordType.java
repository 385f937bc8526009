/*
 * Two operation kinds; OperationRecord keeps its type as a plain String, not this enum.
 */
package com.drarenor.athena.domain.log;


public enum OperationRecordType {

    CLEAN_REDIS, MQ;
}
