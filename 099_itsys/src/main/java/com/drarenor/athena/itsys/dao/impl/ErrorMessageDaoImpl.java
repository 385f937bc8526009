/*
 * Runs error-log queries as Hibernate Criteria inside HibernateTemplate callbacks, within
 * itsysTransactionManager transactions. fetch combines up to three optional filters: tenant, a day
 * range on createdTime, and the isError flag. Each filter is added only when its keys are present,
 * so an empty map returns all error logs. The other two lookups are fixed equality or IN queries
 * over serial numbers.
 */
package com.drarenor.athena.itsys.dao.impl;

import com.drarenor.athena.itsys.dao.ErrorMessageDao;
import com.drarenor.athena.itsys.enums.ProjectLogConditionEnum;
import com.drarenor.athena.itsys.model.ErrorMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;
import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(value = "itsysTransactionManager")
public class ErrorMessageDaoImpl extends GenericDaoImpl<ErrorMessage, Long> implements ErrorMessageDao {

    public ErrorMessageDaoImpl() {
        super(ErrorMessage.class);
    }

    /**
     * 条件查询错误日志: tenant_id, query_start_date + query_end_date (yyyy-MM-dd, end day included), is_error
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<ErrorMessage> fetch(final Map<String, String> pConditions) {
        return getHibernateTemplate().execute((HibernateCallback<List<ErrorMessage>>) pSession -> {
            Criteria criteria = pSession.createCriteria(ErrorMessage.class);
            // Takes the tenant from the "tenant_id" key; when that key is absent it falls back to
            // the key named by ProjectLogConditionEnum.TENANT_ID; with neither present, no tenant
            // filter is added.
            String tenantId = pConditions.getOrDefault("tenant_id", pConditions.get(ProjectLogConditionEnum.TENANT_ID.toString()));
            if (tenantId != null) {
                criteria.add(Restrictions.eq("tenantId", tenantId));
            }
            // The date filter needs both keys; if only one of start or end is given, createdTime
            // is not restricted at all.
            if (pConditions.containsKey("query_start_date") && pConditions.containsKey("query_end_date")) {
                try {
                    // A new formatter is created on each call because SimpleDateFormat instances
                    // are not thread-safe and must not be shared.
                    SimpleDateFormat formatToDate = new SimpleDateFormat("yyyy-MM-dd");
                    // The end day is moved to midnight of the next day so the whole end day
                    // counts. For example, an end of day D parses to D 00:00 and becomes D+1
                    // 00:00, so a row created at D 23:59 matches; because between is inclusive, a
                    // row at exactly D+1 00:00 also matches.
                    Date end = DateUtils.addDays(formatToDate.parse(pConditions.get("query_end_date")), 1);
                    criteria.add(Restrictions.between("createdTime", formatToDate.parse(pConditions.get("query_start_date")), end));
                } catch (ParseException e) {
                    log.error(e.getMessage(), e);
                }
            }
            if (pConditions.containsKey("is_error")) {
                // Boolean.valueOf yields true only for "true" in any letter case; any other text,
                // including "1" or "yes", filters for isError = false.
                criteria.add(Restrictions.eq("isError", Boolean.valueOf(pConditions.get("is_error"))));
            }
            return criteria.list();
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ErrorMessage> getErrorBySerialNumberAndActivityOid(String pProcessSerialNumber, String pProcessActivityOid) {
        // Both equalities must hold, so a null argument would compare against null rather than
        // being skipped.
        return getHibernateTemplate().execute((HibernateCallback<List<ErrorMessage>>) pSession -> pSession.createCriteria(ErrorMessage.class)
                .add(Restrictions.eq("processSerialNumber", pProcessSerialNumber))
                .add(Restrictions.eq("processActivityOid", pProcessActivityOid)).list());
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ErrorMessage> getErrorsBySerialNumbers(List<String> pSerialNumbers, String pTenantId) {
        // Filters on tenant equality and serial-number IN together, so logs from other tenants
        // that share a serial number are excluded.
        return getHibernateTemplate().execute((HibernateCallback<List<ErrorMessage>>) pSession -> pSession.createCriteria(ErrorMessage.class)
                .add(Restrictions.eq("tenantId", pTenantId))
                .add(Restrictions.in("processSerialNumber", pSerialNumbers)).list());
    }
}
