/*
 * Maps a pair of an operation name and a module name to a `ReportMongoDBTemplate`. Each constant
 * holds its own template instance, created once when the enum is first loaded and then returned to
 * every caller that asks for that pair. `getTemplate` scans the constants in declaration order and
 * returns on the first match, so the order of the constants decides the result when a lookup has
 * an empty operation. Several constants share a template class under different pairs. The module
 * alone separates them, as with the design save and the Excel save.
 */
package com.drarenor.athena.uibot.domain;

import com.drarenor.athena.uibot.domain.template.ReportMongoDBDeleteClassifyTemplate;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBDeleteCrossTemplate;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBDeleteFunctionTemplate;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBDeleteParamsTemplate;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBDeleteQueryReportTemplate;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBDeleteReportParamsTemplate;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBDeleteReportTemplate;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBDesignFunParamsTemplate;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBDesignFunctionTemplateI;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBDesignParamsTemplate;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBDevelopmentTemplate;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBExcelDesignParamsTemplate;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBQueryClassifyTemplate;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBQueryCrossTemplate;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBQueryFunctionTemplate;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBQueryModelInfoTemplate;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBQueryParamsTemplate;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBQueryReportExcelTemplate;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBQueryReportParamsTemplate;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBQueryReportTemplateImpl;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBReleaseClassifyTemplate;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBReleaseFunctionTemplate;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBReleaseParamsTemplate;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBReleaseReportModelTemplate;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBReleaseReportTemplate;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBSaveClassifyTemplate;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBSaveCrossTemplatel;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBSaveDesignReportTemplate;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBSaveFinctionTemplate;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBSaveModelParamsTemplate;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBSaveModelTemplate;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBSaveParamsTemplate;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBSaveQueryReportTemplate;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBTemplate;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBUpdateExcelParamsTemplate;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBUpdateReportParamsTemplate;

import org.apache.commons.lang3.StringUtils;

public enum ReportDataOperEnum {
    /**
     * Constructor arguments are (operation, module, template). Most constants with a non-empty
     * operation use a short module such as "par", "fun", "reportModel" or "excel".
     */
    OPERATION_SAVE_PARAMS("saveReportParams" , "par" , new ReportMongoDBSaveParamsTemplate()),
    /**
     * Constants with an empty operation use the module slot as the lookup key, as with
     * "getReportParams". `getTemplate` reaches them when it is called with an empty or null
     * operation and that module.
     */
    OPERATION_QUERY_PARAMS(StringUtils.EMPTY , "getReportParams" ,new ReportMongoDBQueryParamsTemplate()),
    OPERATION_DELETE_PARAMS("deleteReportParams" , "par" ,new ReportMongoDBDeleteParamsTemplate()),
    OPERATION_RELEASE_PARAMS("releaseParams" ,"par" ,  new ReportMongoDBReleaseParamsTemplate()),
    OPERATION_SAVE_MODEL("saveReportModel" ,"reportModel" , new ReportMongoDBSaveModelTemplate()),
    OPERATION_SAVE_PARAMS_MODEL("saveReportParamsModel" ,"reportModel" , new ReportMongoDBSaveModelParamsTemplate()),
    /**
     * These three constants each build a separate `ReportMongoDBQueryReportTemplateImpl`, so they
     * share a class but not an instance.
     */
    OPERATION_QUERY_REPORT(StringUtils.EMPTY ,"getReportModel" , new ReportMongoDBQueryReportTemplateImpl()),
    OPERATION_QUERY_TENANT_REPORT(StringUtils.EMPTY ,"getReportTenantModel" , new ReportMongoDBQueryReportTemplateImpl()),
    OPERATION_QUERY_EDIT_MODEL(StringUtils.EMPTY ,"editModelData" , new ReportMongoDBQueryReportTemplateImpl()),
    OPERATION_QUERY_REPORT_PARAMS(StringUtils.EMPTY ,"getReportParamsModel" , new ReportMongoDBQueryReportParamsTemplate()),
    OPERATION_DELETE_REPORT("deleteReportModel" ,"reportModel" , new ReportMongoDBDeleteReportTemplate()),
    OPERATION_DELETE_REPORT_PARAMS("deleteReportModelParams" ,"reportModel" , new ReportMongoDBDeleteReportParamsTemplate()),
    OPERATION_SAVE_FUNCTION("saveReportFunction" ,"fun" , new ReportMongoDBSaveFinctionTemplate()),
    OPERATION_QUERY_FUNCTION(StringUtils.EMPTY ,"getReportFunction" , new ReportMongoDBQueryFunctionTemplate()),
    OPERATION_DELETE_FUNCTION("deleteReportFunction" ,"fun" , new ReportMongoDBDeleteFunctionTemplate()),
    OPERATION_RELEASE_FUNCTION("releaseReportFunction" ,"fun" , new ReportMongoDBReleaseFunctionTemplate()),
    OPERATION_RELEASE_TENANT_MODEL("releaseReportModel" ,"reportModel" , new ReportMongoDBReleaseReportModelTemplate()),
    OPERATION_RELEASE_MODEL("releaseModel" ,"reportModel" , new ReportMongoDBReleaseReportTemplate()),
    OPERATION_DESIGN_FUNCTION(StringUtils.EMPTY ,"reportDesignFunction" , new ReportMongoDBDesignFunctionTemplateI()),
    OPERATION_DESIGN_SAVE_REPORT("saveReportDesign" ,"reportDesign" , new ReportMongoDBSaveDesignReportTemplate()),
    /**
     * Same template class as `OPERATION_DESIGN_SAVE_REPORT`. Only the pair ("saveUserExcel",
     * "excel") selects this one.
     */
    OPERATION_EXCCEL_SAVE_REPORT("saveUserExcel" ,"excel" , new ReportMongoDBSaveDesignReportTemplate()),
    OPERATION_DESIGN_PARAMS(StringUtils.EMPTY ,"reportDesignParams" , new ReportMongoDBDesignParamsTemplate()),
    OPERATION_DESIGN_OPEN_PARAMS(StringUtils.EMPTY ,"reportOpenParams" , new ReportMongoDBDesignParamsTemplate()),
    OPERATION_MODEL_INFO(StringUtils.EMPTY ,"getModelInfo" , new ReportMongoDBQueryModelInfoTemplate()),
    OPERATION_DESIGN_FUN_PARAMS(StringUtils.EMPTY ,"reportDesignFunParams" , new ReportMongoDBDesignFunParamsTemplate()),

    /**DESIGN OPERATION*/
    OPERATION_DESIGN_CROSS("saveDesignCross" ,"reportDesign" , new ReportMongoDBSaveCrossTemplatel()),
    OPERATION_QUERY_DESIGN_CROSS(StringUtils.EMPTY ,"getDesignCross" , new ReportMongoDBQueryCrossTemplate()),
    OPERATION_DELETE_DESIGN_CROSS("deleteDesignCross" ,"reportDesign" , new ReportMongoDBDeleteCrossTemplate()),

    /**USE OPERATION*/
    OPERATION_REPORT_QUERY_RESULT(StringUtils.EMPTY ,"getReportQueryResult" , new ReportMongoDBQueryReportTemplateImpl()),
    OPERATION_OPEN_REPORT_QUERY_MODEL(StringUtils.EMPTY ,"openReportQueryModel" ,new ReportMongoDBQueryReportExcelTemplate()),
    OPERATION_DELETE_REPORT_QUERY_MODEL("deleteExcel" ,"excel" ,new ReportMongoDBDeleteQueryReportTemplate()),
    OPERATION_SAVE_QUERY_RESULT("saveExcel" ,"excel" ,new ReportMongoDBSaveQueryReportTemplate()),

    /*CLASSIFY*/
    OPERATION_SAVE_MODEL_CLASSIFY("saveModelClassify" ,"reportModel",new ReportMongoDBSaveClassifyTemplate()),
    OPERATION_QUERY_MODEL_CLASSIFY(StringUtils.EMPTY ,"queryModelClassify" ,new ReportMongoDBQueryClassifyTemplate()),
    OPERATION_DELETE_MODEL_CLASSIFY("deleteModelClassify" , "reportModel",new ReportMongoDBDeleteClassifyTemplate()),
    /**
     * Module "report" appears again below for `OPERATION_UPDATE_REPORT_PARAMS`. An empty-operation
     * lookup on "report" returns this release-classify template, because it comes first.
     */
    OPERATION_RELEASE_MODEL_CLASSIFY("releaseClassify" , "report",new ReportMongoDBReleaseClassifyTemplate()),

    /*Excel CLASSIFY*/
    OPERATION_SAVE_EXCEL_CLASSIFY("saveExcelClassify" ,"excel",new ReportMongoDBSaveClassifyTemplate()),
    OPERATION_QUERY_EXCEL_CLASSIFY(StringUtils.EMPTY ,"queryExcelClassify" ,new ReportMongoDBQueryClassifyTemplate()),
    OPERATION_DELETE_EXCEL_CLASSIFY("deleteExcelClassify" , "excel",new ReportMongoDBDeleteClassifyTemplate()),

    /**
     * The literal "" equals `StringUtils.EMPTY`, so this behaves the same as the constants above
     * that use it.
     */
    OPERATION_EXCEL_DESIGN_PARAMS("" ,"excelDesignParams" , new ReportMongoDBExcelDesignParamsTemplate()),

    OPERATION_UPDATE_REPORT_PARAMS("updateReportParams" ,"report" , new ReportMongoDBUpdateReportParamsTemplate()),
    OPERATION_UPDATE_EXCEL_PARAMS("updateExcelParams" ,"excel" , new ReportMongoDBUpdateExcelParamsTemplate()),

    OPERATION_DEVELOPMENT("" , "excelDevelopment", new ReportMongoDBDevelopmentTemplate()),
    /**
     * The lone semicolon ends the constant list, so new constants can be added above it.
     */
    ;

    /**
     * Only the constructor assigns these private fields. `getTemplate` reads them directly.
     */
    private String modular;
    private String oper;
    private ReportMongoDBTemplate reportMongoDBTemplate;

    /**
     * The parameter order (operation, module) differs from the field order. Keep this in mind when
     * adding constants.
     */
    ReportDataOperEnum(String operation , String modular , ReportMongoDBTemplate reportMongoDBTemplate) {
        this.oper = operation;
        this.modular = modular;
        this.reportMongoDBTemplate = reportMongoDBTemplate;
    }

    /**
     * Returns the template of the first constant that matches, or null if none matches. Callers
     * must handle null, for example for an unknown non-empty operation.
     */
    public static ReportMongoDBTemplate getTemplate (String oper , String modular){
        for (ReportDataOperEnum reportEnum:values()) {
            // Exact match on both names. `StringUtils.equals` is null-safe, so a null operation
            // never equals `StringUtils.EMPTY` here.
            if(StringUtils.equals(reportEnum.oper ,oper) && StringUtils.equals(reportEnum.modular ,modular)){
                return reportEnum.reportMongoDBTemplate;
            }
            // With an empty or null operation, the module alone decides, and the operation stored
            // in the constant is ignored. For example, ("", "reportModel") returns the template of
            // `OPERATION_SAVE_MODEL`, the first "reportModel" constant, and ("", "excel") returns
            // that of `OPERATION_EXCCEL_SAVE_REPORT`. This check runs for each constant before the
            // loop moves on, so an earlier constant with a real operation wins over a later one
            // with an empty operation.
            if(StringUtils.isEmpty(oper) && StringUtils.equals(reportEnum.modular ,modular)){
                return reportEnum.reportMongoDBTemplate;
            }
        }
        // Reached when no constant has the module or the exact pair.
        return null;
    }
}
