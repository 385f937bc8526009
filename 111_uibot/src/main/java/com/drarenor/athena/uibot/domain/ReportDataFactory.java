/*
 * Turns an operation and a module name into the name of a bean, folds several such names onto one
 * shared name, and returns the bean that `SpringUtil.getBean` gives for it, cast to
 * `ReportAbstractCore`. `getReportCore` first builds the raw name and then passes it through
 * `transCore`, so every alias in the switch reaches the same bean. A name with no alias is passed
 * on unchanged.
 */
package com.drarenor.athena.uibot.domain;

import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.uibot.domain.core.ReportAbstractCore;

import org.springframework.util.StringUtils;

public class ReportDataFactory {

    /**
     * Each of these names is matched exactly and case-sensitively by `transCore`. Names with no
     * underscore arrive as a module alone, because the operation was blank.
     */
    private static final String GET_REPORT_MODEL = "getReportModel";
    private static final String GET_REPORT_TENANT_MODEL = "getReportTenantModel";
    private static final String EDIT_MODEL_DATA = "editModelData";
    private static final String QUERY_MODEL = "queryExcelModel";

    private static final String REPORT_DESIGN_PARAMS = "reportDesignParams";
    private static final String REPORT_OPEN_PARAMS = "reportOpenParams";
    private static final String REPORT_USE_PARAMS = "reportUseParams";

    /**
     * Underscored names are the joined "modular_operation" form. For example, module "reportModel"
     * with operation "checkModelClassify" gives this key.
     */
    private static final String REPORT_CHECKMODELCLASSIFY = "reportModel_checkModelClassify";

    private static final String REPORT_QUERY_MODEL_CLASSIFY = "queryModelClassify";
    private static final String REPORT_QUERY_EXCEL_CLASSIFY = "queryExcelClassify";
    private static final String REPORT_QUERY_CLASSIFY = "queryClassify";

    private static final String REPORT_SAVE_MODEL_CLASSIFY = "reportModel_saveModelClassify";
    private static final String REPORT_SAVE_EXCEL_CLASSIFY = "excel_saveExcelClassify";
    private static final String REPORT_SAVE_CLASSIFY = "saveClassify";

    private static final String REPORT_DELETE_MODEL_CLASSIFY = "reportModel_deleteModelClassify";
    private static final String REPORT_DELETE_EXCEL_CLASSIFY = "excel_deleteExcelClassify";
    private static final String REPORT_DELETE_CLASSIFY = "deleteClassify";

    private static final String REPORT_MODEL_FILE_SAVE = "reportDesign_saveReportDesign";
    private static final String REPORT_EXCEL_FILE_SAVE = "excel_saveUserExcel";
    private static final String FILE_SAVE = "saveReportFile";


    /**
     * A blank operation (null, empty or whitespace) leaves the module name alone. For example,
     * ("", "getReportModel") gives "getReportModel", then "queryExcelModel". The cast fails with
     * ClassCastException if the bean is of another type.
     */
    public ReportAbstractCore getReportCore(String operation,String modular) {
        String modelName = !StringUtils.hasText(operation) ? modular : modular + "_" + operation;
        modelName = transCore(modelName);
        return (ReportAbstractCore) SpringUtil.getBean(modelName);
    }

    /**
     * A `String` switch throws NullPointerException on null, which happens when the operation is
     * blank and the module is null. If the operation has text, a null module becomes the text
     * "null_…" and falls through to default.
     */
    private String transCore(String modelName){
        String transName = "";
        switch(modelName){
            case GET_REPORT_MODEL :
            case GET_REPORT_TENANT_MODEL :
            case REPORT_CHECKMODELCLASSIFY :
            case EDIT_MODEL_DATA:
                transName = QUERY_MODEL;
                break;
            case REPORT_DESIGN_PARAMS :
            case REPORT_OPEN_PARAMS:
                transName = REPORT_USE_PARAMS;
                break;
            case REPORT_QUERY_MODEL_CLASSIFY :
            case REPORT_QUERY_EXCEL_CLASSIFY :
                transName = REPORT_QUERY_CLASSIFY;
                break;
            case REPORT_SAVE_MODEL_CLASSIFY :
            case REPORT_SAVE_EXCEL_CLASSIFY :
                transName = REPORT_SAVE_CLASSIFY;
                break;
            case REPORT_DELETE_MODEL_CLASSIFY:
            case REPORT_DELETE_EXCEL_CLASSIFY :
                transName = REPORT_DELETE_CLASSIFY;
                break;
            case REPORT_MODEL_FILE_SAVE:
            case REPORT_EXCEL_FILE_SAVE:
                transName = FILE_SAVE;
                break;
            // Any name not listed is used as the bean name as it is.
            default:
                transName = modelName;
                break;
        }
        return transName;
    }
}
