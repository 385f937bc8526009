/*
 * Declares no members and serves as the return type of ActivityHandler.execute.
 */
package com.drarenor.athena.datamap.engine.entity;

public class ExecutionResult {

}
