/*
 * Datamap component that passes a start date and an end date to the knowledge-graph ReportManager
 * and returns its user statistics unchanged, along with any business exception it throws.
 */
package com.drarenor.athena.datamap.report;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.knowledgegraph.report.ReportManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DataMapReportManager {

    @Autowired
    ReportManager reportManager;

    public Object getABIReportUserStatistics(String startDate, String endDate) throws DWBusinessException {
        return reportManager.getABIReportUserStatistics(startDate, endDate);
    }
}
