/*
 * Queries monitor logs for one tenant and a set of trace ids, using a Hibernate Criteria inside a
 * HibernateTemplate callback within an itsysTransactionManager transaction. The trace-id-only
 * lookup delegates to the rule-code variant with a null rule code, so both methods share a single
 * query path.
 */
package com.drarenor.athena.itsys.dao.impl;

import com.drarenor.athena.itsys.dao.MonitorLogDao;
import com.drarenor.athena.itsys.model.MonitorLog;

import java.util.Collection;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(value = "itsysTransactionManager")
public class MonitorLogDaoImpl extends GenericDaoImpl<MonitorLog, Long> implements MonitorLogDao {

    public MonitorLogDaoImpl() {
        super(MonitorLog.class);
    }

    @Override
    public List<MonitorLog> getMonitorLogsByTraceIds(Collection<String> pTraceIds, String pTenantId) {
        // A null rule code makes the shared query skip its rule-code restriction.
        return getMonitorLogsByTraceIdsAndRuleCode(pTraceIds, pTenantId, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<MonitorLog> getMonitorLogsByTraceIdsAndRuleCode(Collection<String> pTraceIds, String pTenantId, String pRuleCode) {
        return getHibernateTemplate().execute((HibernateCallback<List<MonitorLog>>) pSession -> {
            Criteria criteria = pSession.createCriteria(MonitorLog.class);
            criteria.add(Restrictions.eq("tenantId", pTenantId));
            criteria.add(Restrictions.in("traceId", pTraceIds));
            // A null rule code means any rule; only a non-null code narrows the result to that
            // rule.
            if (pRuleCode != null) {
                criteria.add(Restrictions.eq("ruleCode", pRuleCode));
            }
            return criteria.list();
        });
    }
}
