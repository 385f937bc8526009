/*
 * Runs activity-log queries as Hibernate Criteria inside HibernateTemplate callbacks, within
 * transactions on the itsysTransactionManager. fetch starts from an unrestricted criteria and adds
 * one equality restriction for each known condition key found in the map. Results come back newest
 * id first. The serial-number lookup uses a single IN restriction and leaves the order to the
 * database.
 */
package com.drarenor.athena.itsys.dao.impl;

import com.drarenor.athena.itsys.dao.ActivityLogDao;
import com.drarenor.athena.itsys.enums.ActivityLogConditionEnum;
import com.drarenor.athena.itsys.model.ActivityLog;

import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(value = "itsysTransactionManager")
public class ActivityLogDaoImpl extends GenericDaoImpl<ActivityLog, Long> implements ActivityLogDao {

    public ActivityLogDaoImpl() {
        super(ActivityLog.class);
    }

    /**
     * 条件查询活动日志
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<ActivityLog> fetch(final Map<String, String> pConditions) {
        return getHibernateTemplate().execute((HibernateCallback<List<ActivityLog>>) pSession -> {
            Criteria criteria = pSession.createCriteria(ActivityLog.class);
            addEq(criteria, pConditions, ActivityLogConditionEnum.APP_ID, "appId");
            addEq(criteria, pConditions, ActivityLogConditionEnum.TENANT_ID, "tenantId");
            addEq(criteria, pConditions, ActivityLogConditionEnum.PROCESS_SERIAL_NUMBER, "processSerialNumber");
            addEq(criteria, pConditions, ActivityLogConditionEnum.ACTIVITY_UID, "activityUid");
            addEq(criteria, pConditions, ActivityLogConditionEnum.TASK_CARD_ID, "taskCardId");
            addEq(criteria, pConditions, ActivityLogConditionEnum.TASK_UID, "taskUid");
            // Descending id puts the rows with the highest identity values first, so a caller
            // taking the first element gets the most recently inserted match.
            criteria.addOrder(Order.desc("id"));
            return criteria.list();
        });
    }

    /**
     * Adds "property = value" only when the map holds the condition's toString() as a key; a
     * missing key adds nothing, so an empty map returns every activity log.
     */
    private void addEq(Criteria pCriteria, Map<String, String> pConditions, ActivityLogConditionEnum pCondition, String pProperty) {
        if (pConditions.containsKey(pCondition.toString())) {
            pCriteria.add(Restrictions.eq(pProperty, pConditions.get(pCondition.toString())));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ActivityLog> getActivityLogsBySerialNumbers(List<String> pSerialNumbers) {
        // The whole list goes into one IN restriction on processSerialNumber; no tenant
        // restriction is applied here.
        return getHibernateTemplate().execute((HibernateCallback<List<ActivityLog>>) pSession -> pSession.createCriteria(ActivityLog.class)
                .add(Restrictions.in("processSerialNumber", pSerialNumbers)).list());
    }
}
