/*
 * Declares error-summary access on top of generic CRUD, with one extra lookup of summaries by
 * code.
 */
package com.drarenor.athena.itsys.dao;

import com.drarenor.athena.itsys.model.ErrorSummary;

import java.util.List;

public interface ErrorSummaryDao extends GenericDao<ErrorSummary, Long> {

    List<ErrorSummary> getErrorSummaryByCode(String pCode);
}
