/*
 * Spring-registered process-log DAO with no methods and no state.
 */
package com.drarenor.athena.itsys.dao.impl;

import com.drarenor.athena.itsys.dao.ProcessLogDao;

import org.springframework.stereotype.Service;

@Service
public class ProcessLogDaoImpl implements ProcessLogDao {
}
