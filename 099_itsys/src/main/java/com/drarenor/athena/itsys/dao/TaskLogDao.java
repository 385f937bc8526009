/*
 * Declares task-log access on top of generic CRUD, with one extra lookup by process serial
 * numbers.
 */
package com.drarenor.athena.itsys.dao;

import com.drarenor.athena.itsys.model.TaskLog;

import java.util.List;

public interface TaskLogDao extends GenericDao<TaskLog, Long> {

    List<TaskLog> getTaskLogsBySerialNumbers(List<String> pSerialNumbers);
}
