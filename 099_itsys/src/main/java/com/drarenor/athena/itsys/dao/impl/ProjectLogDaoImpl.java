/*
 * Reads ProjectLog records through Hibernate, with each query run as a HibernateCallback on the
 * template inherited from the generic base. fetch passes a map of optional conditions to
 * doHibernateQuery, which turns each key that is present into a Criteria restriction. The other
 * methods look up logs by tenant and serial numbers or by trace id, or check project logs against
 * error records. The shared date formatter is the only mutable state.
 */
package com.drarenor.athena.itsys.dao.impl;

import com.drarenor.athena.itsys.dao.ProjectLogDao;
import com.drarenor.athena.itsys.enums.AppTypeEnum;
import com.drarenor.athena.itsys.enums.ProjectLogConditionEnum;
import com.drarenor.athena.itsys.model.ProjectLog;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.hibernate.query.Query;
import org.hibernate.transform.Transformers;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method runs inside a transaction of the itsysTransactionManager bean, so each
 * callback's session belongs to that transaction.
 */
@Service
@Transactional(value = "itsysTransactionManager")
public class ProjectLogDaoImpl extends GenericDaoImpl<ProjectLog, Long> implements ProjectLogDao {

    public ProjectLogDaoImpl() {
        super(ProjectLog.class);
    }

    /**
     * One instance is shared by all callers of this bean, and SimpleDateFormat is not thread-safe,
     * so it is used only inside synchronized (formatToDate).
     */
    SimpleDateFormat formatToDate = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 条件查询项目日志
     */
    @Override
    public List<ProjectLog> fetch(final Map<String, String> pConditions) {

        // The unchecked cast holds because the callback in doHibernateQuery returns a
        // List<ProjectLog>.
        List<ProjectLog> tReturn = (List<ProjectLog>) doHibernateQuery(pConditions);

        return tReturn;
    }

    /**
     * hibernate query 来进行数据查询
     */
    public Object doHibernateQuery (final Map<String, String> pConditions) {

        // The conditions are optional and combine with AND, so an empty map lists every ProjectLog
        // row.
        return getHibernateTemplate().execute(new HibernateCallback<List<ProjectLog>>() {

            @Override
            public List<ProjectLog> doInHibernate(Session pSession) throws HibernateException {

                Criteria criteria = pSession.createCriteria(ProjectLog.class);

                //查询日期在开始和结束日期之间的数据
                if (pConditions.containsKey("query_start_date")) {
                    // The range is applied only when query_start_date is present, and
                    // query_end_date is then parsed as well; both use yyyy-MM-dd.
                    try {
                        Calendar calendar = Calendar.getInstance();
                        synchronized (formatToDate) {
                            calendar.setTime(formatToDate.parse(pConditions.get("query_end_date")));
                            // Moving the end to midnight of the next day makes the end date
                            // inclusive: with end date D, a log created late on D still matches,
                            // and because between is inclusive, a log at exactly midnight after D
                            // matches too.
                            calendar.add(Calendar.DATE, 1);
                            criteria.add(Restrictions.between("createdTime", formatToDate.parse(pConditions.get("query_start_date")), calendar.getTime()));
                        }
                    } catch (ParseException e) {
                        // The restriction is added only after both dates parse, so a malformed
                        // date is logged and the query runs with no date filter.
                        log.error(e.getMessage(), e);
                    }
                }

                // These keys are enum constant names such as STATE or APP_ID, unlike the lowercase
                // literal date keys; a non-numeric STATE value throws NumberFormatException out of
                // the callback.
                if (pConditions.containsKey(ProjectLogConditionEnum.STATE.toString())) {
                    criteria.add(Restrictions.eq("state", Integer.valueOf(pConditions.get(ProjectLogConditionEnum.STATE.toString()))));
                }

                if (pConditions.containsKey(ProjectLogConditionEnum.APP_ID.toString())) {
                    criteria.add(Restrictions.eq("appId", pConditions.get(ProjectLogConditionEnum.APP_ID.toString())));
                }

                if (pConditions.containsKey(ProjectLogConditionEnum.TENANT_ID.toString())) {
                    criteria.add(Restrictions.eq("tenantId", pConditions.get(ProjectLogConditionEnum.TENANT_ID.toString())));
                }

                if (pConditions.containsKey(ProjectLogConditionEnum.PROCESS_SERIAL_NUMBER.toString())) {
                    criteria.add(Restrictions.eq("processSerialNumber", pConditions.get(ProjectLogConditionEnum.PROCESS_SERIAL_NUMBER.toString())));
                }


                List<ProjectLog> projectLogs = criteria.list();

                return projectLogs;
            }
        });
    }

    @Override
    public List<ProjectLog> getProjectLogsBySerialNumbers(List<String> pSerialNumbers, String pTenantId) {
        // Matches the tenant's logs whose processSerialNumber is any of the given numbers.
        return getHibernateTemplate().execute(new HibernateCallback<List<ProjectLog>>() {
            @Override
            public List<ProjectLog> doInHibernate(Session pSession) throws HibernateException {
                Criteria criteria = pSession.createCriteria(ProjectLog.class);
                criteria.add(Restrictions.eq("tenantId", pTenantId));
                criteria.add(Restrictions.in("processSerialNumber", pSerialNumbers));
                return criteria.list();
            }
        });
    }

    @Override
    public List<ProjectLog> getErrorProject(String tenantId, Pair<Date, Date> dateRange, String projectCode) {
        return getHibernateTemplate().execute(new HibernateCallback<List<ProjectLog>>() {
            @Override
            public List<ProjectLog> doInHibernate(Session pSession) throws HibernateException {
                StringBuilder tHqlSB = new StringBuilder();
                // Selects distinct traceId and processSerialNumber pairs, so each pair appears
                // once however many error rows match it.
                tHqlSB.append("select distinct p.traceId as traceId,p.processSerialNumber as processSerialNumber from ProjectLog as p");
                tHqlSB.append(" where  p.tenantId = :tenantId and p.appId = :appId and p.projectId = :projectId and p.state != :state ");
                // The subquery keeps a project log only if an ErrorMessage with the same traceId
                // and processSerialNumber is flagged isError and was created within the inclusive
                // date range.
                tHqlSB.append(" and exists(select 1 from ErrorMessage as e where e.traceId = p.traceId and e.processSerialNumber = p.processSerialNumber ");
                tHqlSB.append(" and e.createdTime between :startDate and :endDate " );
                tHqlSB.append(" and e.isError = :isError)");
                Query tQuery = pSession.createQuery(tHqlSB.toString());
                // aliasToBean builds ProjectLog objects from the two aliases, so only traceId and
                // processSerialNumber are set on each result.
                tQuery.setResultTransformer(Transformers.aliasToBean(ProjectLog.class));
                tQuery.setParameter("tenantId", tenantId);
                // Only taskengine project logs are considered, and logs in state 3 are excluded.
                tQuery.setParameter("appId", AppTypeEnum.TASKENGINE.getType());
                tQuery.setParameter("projectId", projectCode);
                tQuery.setParameter("state",3);
                tQuery.setParameter("startDate",dateRange.getLeft());
                tQuery.setParameter("endDate",dateRange.getRight());
                tQuery.setParameter("isError",true);

                return tQuery.getResultList();
            }
        });
    }

    @Override
    public Long getSuccessProjectCnt(String pTenantId) {
        return getHibernateTemplate().execute(new HibernateCallback<Long>() {
            @Override
            public Long doInHibernate(Session pSession) throws HibernateException {

                StringBuffer appendSql = new StringBuffer("");
                // This native SQL counts the tenant's distinct serial numbers in state 1 or 2,
                // leaving out any serial number that has an error_log row.
                appendSql.append("select count(distinct process_serial_number) from project_log pl where tenant_id= :tenantId and state in (1,2) ");
                appendSql.append("and not exists (select id from error_log el where pl.process_serial_number = el.process_serial_number)");
                @SuppressWarnings("unchecked")
                Query tQuery = (Query) pSession.createSQLQuery(appendSql.toString());
                tQuery.setParameter("tenantId", pTenantId);
                // The native count comes back as a BigInteger and is narrowed to a long.
                return ((BigInteger)tQuery.uniqueResult()).longValue();
            }
        });
    }

    @Override
    public List<ProjectLog> getProjectLogsByTraceId(String pTraceId) {
        return getHibernateTemplate().execute(new HibernateCallback<List<ProjectLog>>() {
            @Override
            public List<ProjectLog> doInHibernate(Session pSession) throws HibernateException {
                List<Integer> states = new ArrayList<>();
                StringBuilder tHqlSB = new StringBuilder();
                // Returns the trace's logs in state 1 or 2, with the states bound as a parameter
                // list for the in clause.
                tHqlSB.append("from ProjectLog where traceId=:trace_id and state in (:state)");
                Query<ProjectLog> tQuery = pSession.createQuery(tHqlSB.toString(),ProjectLog.class);
                tQuery.setParameter("trace_id",pTraceId);
                states.add(1);
                states.add(2);
                tQuery.setParameterList("state",states);

                return tQuery.getResultList();
            }
        });
    }

}
