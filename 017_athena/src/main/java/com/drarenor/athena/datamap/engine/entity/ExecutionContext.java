/*
 * Declares no members and serves as the context argument to ActivityHandler.execute.
 */
package com.drarenor.athena.datamap.engine.entity;

public class ExecutionContext {


}
