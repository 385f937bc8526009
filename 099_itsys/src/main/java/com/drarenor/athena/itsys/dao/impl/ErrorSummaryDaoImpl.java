/*
 * Looks up error summaries by exact code using a Hibernate Criteria inside a HibernateTemplate
 * callback, within an itsysTransactionManager transaction.
 */
package com.drarenor.athena.itsys.dao.impl;

import com.drarenor.athena.itsys.dao.ErrorSummaryDao;
import com.drarenor.athena.itsys.model.ErrorSummary;

import java.util.List;

import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(value = "itsysTransactionManager")
public class ErrorSummaryDaoImpl extends GenericDaoImpl<ErrorSummary, Long> implements ErrorSummaryDao {

    public ErrorSummaryDaoImpl() {
        super(ErrorSummary.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ErrorSummary> getErrorSummaryByCode(String pCode) {
        // A code can match several rows, so the result is a list rather than a single summary.
        return getHibernateTemplate().execute((HibernateCallback<List<ErrorSummary>>) pSession -> pSession.createCriteria(ErrorSummary.class)
                .add(Restrictions.eq("code", pCode)).list());
    }
}
