/*
 * Marks a report as designed and stores its design content. It picks between the report_excel and
 * report_model collections by the core's oper value. Query and update both read from the core,
 * which must be a ReportAbstractSaveDesignReportCore, and the query matches the single uniqueId
 * the core carries.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.core.ReportAbstractSaveDesignReportCore;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;

import java.time.LocalDateTime;

import org.apache.commons.lang.StringUtils;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public class ReportMongoDBSaveDesignReportTemplate extends ReportMongoDBTemplate {

    @Override
    public Query getQuery(String action) {
        Query query = new Query();
        ReportAbstractSaveDesignReportCore reportAbstractCore = (ReportAbstractSaveDesignReportCore) this.reportAbstractCore;
        // The action argument plays no part, and the one-element in list works as an equality test
        // on uniqueId.
        query.addCriteria(Criteria.where("uniqueId").in(new Object[]{reportAbstractCore.getUniqueId()}));
        return query;
    }

    @Override
    public Update getUpdate() {
        // Only the core is checked here, because every value written below comes from the core and
        // not from the mongo PO.
        if (reportAbstractCore == null) {
            return null;
        }
        ReportAbstractSaveDesignReportCore core = (ReportAbstractSaveDesignReportCore) this.reportAbstractCore;
        Update update = new Update();
        update.set("isDesign", true);
        if (StringUtils.equals("saveUserExcel", core.getOper())) {
            update.set("excelInfo", core.getReportInfo());
        }
        if (StringUtils.equals("userModel", core.getOper())) {
            update.set("reportInfo", core.getReportInfo());
        }
        update.set("reportInfo", core.getReportInfo());
        update.set("updateUser", core.getUpdateUser());
        update.set("modifyDate", LocalDateTime.now());
        return update;
    }

    @Override
    public ReportMongoPO getReportMongoPO() {
        return reportAbstractCore.getMongoPO();
    }

    @Override
    public String getCollectionName() {
        ReportAbstractSaveDesignReportCore core = (ReportAbstractSaveDesignReportCore) this.reportAbstractCore;
        // Only the exact oper "saveUserExcel" routes to report_excel. Every other value, including
        // null, uses report_model.
        if (StringUtils.equals("saveUserExcel", core.getOper())) {
            return "report_excel";
        }
        return "report_model";
    }

    @Override
    public Aggregation getAggregation() {
        return null;
    }
}
