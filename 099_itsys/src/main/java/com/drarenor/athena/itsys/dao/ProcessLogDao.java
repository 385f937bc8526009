/*
 * Declares a process-log access type that has no methods of its own.
 */
package com.drarenor.athena.itsys.dao;

public interface ProcessLogDao {
}
