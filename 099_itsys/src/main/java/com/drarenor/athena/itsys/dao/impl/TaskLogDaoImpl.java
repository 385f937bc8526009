/*
 * Looks up task logs by process serial numbers with one Criteria IN query inside a
 * HibernateTemplate callback, within an itsysTransactionManager transaction.
 */
package com.drarenor.athena.itsys.dao.impl;

import com.drarenor.athena.itsys.dao.TaskLogDao;
import com.drarenor.athena.itsys.model.TaskLog;

import java.util.List;

import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(value = "itsysTransactionManager")
public class TaskLogDaoImpl extends GenericDaoImpl<TaskLog, Long> implements TaskLogDao {

    public TaskLogDaoImpl() {
        super(TaskLog.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<TaskLog> getTaskLogsBySerialNumbers(List<String> pSerialNumbers) {
        // No tenant or ordering restriction is applied; callers narrow and sort these rows in
        // memory.
        return getHibernateTemplate().execute((HibernateCallback<List<TaskLog>>) pSession -> pSession.createCriteria(TaskLog.class)
                .add(Restrictions.in("processSerialNumber", pSerialNumbers)).list());
    }
}
