/*
 * Builds an Excel 97 (.xls) workbook that documents one standard API version and writes it to the
 * export directory, using a bundled template workbook as the source of layout, styles and
 * drop-down option lists. exportStandardApi loads the template through getTemplateFile, which also
 * fills the data-name sheets at indexes 2 and 3 from the database. createSheet then appends a
 * sheet named after the API: it copies column widths, attaches drop-down validations, writes the
 * API header row, and writes the request, success-response and failure-response data-name sections
 * before hiding template sheet 4. The row positions computed in createDropDownMenu and
 * writeStandardAPIDataName must agree. getTemplate writes the filled template on its own, and
 * getFileName and removeFile support handing out and cleaning up the written files.
 */
package com.drarenor.athena.apimgmt.services;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.resource.ResourceUtil;

import com.drarenor.athena.apimgmt.ApiMgmtApplicationParameter;
import com.drarenor.athena.apimgmt.constants.ApiTypeConstants;
import com.drarenor.athena.apimgmt.constants.ProtocolConstants;
import com.drarenor.athena.apimgmt.constants.RequestMethodConstants;
import com.drarenor.athena.apimgmt.constants.SyncTypeConstants;
import com.drarenor.athena.apimgmt.dao.ApiMgmtProjectDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiCategoryDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiDataNameDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiPagingDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiVersionDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardDataNameDao;
import com.drarenor.athena.apimgmt.enums.APIExportImportEnums;
import com.drarenor.athena.apimgmt.enums.IsRequiredEnum;
import com.drarenor.athena.apimgmt.model.ProductApiDataName;
import com.drarenor.athena.apimgmt.model.Project;
import com.drarenor.athena.apimgmt.model.ProjectVersion;
import com.drarenor.athena.apimgmt.model.ProjectVersionRelation;
import com.drarenor.athena.apimgmt.model.StandardApi;
import com.drarenor.athena.apimgmt.model.StandardApiCategory;
import com.drarenor.athena.apimgmt.model.StandardApiDataName;
import com.drarenor.athena.apimgmt.model.StandardApiPaging;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.model.StandardDataName;
import com.drarenor.athena.apimgmt.util.StandardApiMessageUtil;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.DVConstraint;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataValidation;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class ApiMgmtStandardApiExportService {
    /**
     * DAOs injected by Spring that supply the API data names, the approved data-name list, and the
     * paging and category options used for the drop-down lists.
     */
    @Autowired
    ApiMgmtStandardApiDao standardApiDao;
    @Autowired
    ApiMgmtStandardApiVersionDao standardApiVersionDao;
    @Autowired
    ApiMgmtStandardApiDataNameDao standardApiDataNameDao;
    @Autowired
    ApiMgmtStandardDataNameDao standardDataNameDao;
    @Autowired
    ApiMgmtStandardApiPagingDao standardApiPagingDao;
    @Autowired
    ApiMgmtStandardApiCategoryDao standardApiCategoryDao;
    /**
     * Resolves the project name written to column 27 when the API has project-version relations.
     */
    @Autowired
    private ApiMgmtProjectDao projectDao;
    /**
     * Turns the related project-version ids into the comma-joined names written to column 28.
     */
    @Autowired
    private ApiMgmtProjectVersionService projectVersionService;



    /**
     * Returns the full path of the written file, or the UNKNOW_ERROR enum text when the template
     * cannot be loaded or any step throws. Callers must compare the result against that text,
     * because no exception escapes this method.
     */
    public String exportStandardApi(StandardApiVersion pStandardApiVersion) {
        try {

            // mkdir creates only the last path element, and its result is only logged; if the
            // directory is still missing, opening the output stream below throws and the method
            // returns the error text.
            File d = new File(ApiMgmtApplicationParameter._FILE_EXPORT_PATH);
            if (!d.exists()) {
                boolean mk = d.mkdir();
                log.info("创建路径成功" + mk);
            }
            // Passing true fills data-name sheets 2 and 3 before the API sheet is added; the check
            // formulas written later refer to sheet 2 by name.
            HSSFWorkbook tHSSFWorkbook = getTemplateFile(true);

            if (tHSSFWorkbook == null) {
                return APIExportImportEnums.UNKNOW_ERROR.toString();
            }
            // Adds and fills the API sheet in place on the same workbook object that is written
            // out below.
            createSheet(tHSSFWorkbook, pStandardApiVersion);
            Calendar tCalendar = Calendar.getInstance();
            tCalendar.setTime(new Date());
            SimpleDateFormat tFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            StandardApi tStandardApi = pStandardApiVersion.getStandardApi();

            // For an API named Order at version 1.0 this gives "StdApi_Order_1.0_" followed by the
            // 17-digit millisecond timestamp and ".xls". The StdApi_ prefix and the xls suffix are
            // what getFileName matches on.
            final String tNewFileName = "StdApi_" + tStandardApi.getName() + "_" + pStandardApiVersion.getVersion() + "_"
                    + tFormat.format(tCalendar.getTimeInMillis()) + ".xls";

            // The plain "/" separator is joined to the configured export directory, so that
            // setting must not end with a separator if doubled separators matter.
            final String tNewFilePath = ApiMgmtApplicationParameter._FILE_EXPORT_PATH + "/" + tNewFileName;
            FileOutputStream fileOut = new FileOutputStream(tNewFilePath);

            tHSSFWorkbook.write(fileOut);

            fileOut.close();

            return tNewFilePath;

        } catch (Exception e) {
            e.printStackTrace();
            log.error("Catch exception when export Standard API file.");
        }
        return APIExportImportEnums.UNKNOW_ERROR.toString();
    }

    /**
     * A null or blank path counts as success and returns true without touching the file system.
     * Otherwise the result is File.delete, which is false when the file is absent or cannot be
     * removed. Any exception is logged and yields false.
     */
    public boolean removeFile(String filePath){
        try {
            if (!StringUtils.isNotBlank(filePath)){
                return true;
            }
            File file = new File(filePath);
            return file.delete();
        }catch (Exception e){
            log.error(e.getMessage(),e);
        }
        return false;
    }
    /**
     * Builds the API sheet in a fixed order: read and group the data names, add the sheet, copy
     * widths, add validations, write the header row, then write the three data-name sections.
     * getMsgTypeMap must return lists for keys 1, 2 and 3 (request, success response and failure
     * response), because each list's size is read directly below.
     */
    private void createSheet(HSSFWorkbook pHSSFWorkbook, StandardApiVersion pStandardApiVersion) {
        StandardApi tStandardApi = pStandardApiVersion.getStandardApi();

        List<StandardApiDataName> tStandardApiDataNames = standardApiDataNameDao
                .getByApiVerId(pStandardApiVersion.getId(), true);
        // distinct removes repeats according to StandardApiDataName.equals before the counts are
        // taken, so the counts match the number of rows written later.
        tStandardApiDataNames = tStandardApiDataNames.stream().distinct().collect(Collectors.toList());
        Map<Integer, List<StandardApiDataName>> tMsgTypeMap = StandardApiMessageUtil.getMsgTypeMap(tStandardApiDataNames);
        int tRequestCount = tMsgTypeMap.get(1).size();
        int tResponseSuccessCount = tMsgTypeMap.get(2).size();
        int tResponseFaleseCount = tMsgTypeMap.get(3).size();
        // Template sheet 1 holds the option rows read by getDropDownData, and sheet 4 holds the
        // layout rows copied into the new sheet. The new sheet is appended after all template
        // sheets, so these indexes stay valid.
        HSSFSheet tDataSheet = pHSSFWorkbook.getSheetAt(1);
        HSSFSheet tTemplateSheet = pHSSFWorkbook.getSheetAt(4);
        HSSFSheet tNewSheet = pHSSFWorkbook.createSheet(tStandardApi.getName());
        setSheetWidthAndHight(tTemplateSheet, tNewSheet);
        // The section sizes passed here decide which rows get drop-downs; they come from the same
        // map that writeStandardAPIDataName uses to place the rows.
        createDropDownMenu(tDataSheet, tTemplateSheet, tNewSheet, tRequestCount, tResponseSuccessCount,
                tResponseFaleseCount);
        writeStandardAPI(pHSSFWorkbook, tTemplateSheet, tNewSheet, tStandardApi, pStandardApiVersion);
        writeStandardAPIDataName(pHSSFWorkbook, tTemplateSheet, tNewSheet, tMsgTypeMap,
                tStandardApiDataNames);

        // The new sheet becomes the one shown when the file is opened. Layout sheet 4 is hidden
        // rather than removed, and the new sheet's index is above 4, so hiding it does not hide
        // the active sheet.
        int tNewSheetIdx = pHSSFWorkbook.getSheetIndex(tNewSheet.getSheetName());
        pHSSFWorkbook.setActiveSheet(tNewSheetIdx);
        pHSSFWorkbook.setSheetHidden(4, true);
    }

    /**
     * Attaches list validations to the API row (row 2) and to the data-name columns of the three
     * sections, plus one conditional-format rule on the data-name column. For example, with 3
     * request, 2 success and 0 failure rows: the request rows are 6–8, success starts at 8+4=12
     * and covers 12–13, and failure starts at 13+4=17 and covers only row 17. These are the same
     * content rows writeStandardAPIDataName uses.
     */
    private void createDropDownMenu(HSSFSheet pDataSheet, HSSFSheet pTemplateSheet,
            HSSFSheet pNewSheet, int pRequestCount, int pResponseSuccessCount, int pResponseFalseCount) {

        // These columns of row 2 match the cells where writeStandardAPI writes the API type (24),
        // request method (26), sync type (6), paging (7), batch flag (10), group (11), category
        // (12) and message format (13).
        int tApiTypeCol = 24;
        int tRequestMethodCol = 26;

        int tSyncTypeCol = 6;
        int tPagingCol = 7;
        int tIsBtachCol = 10;
        int tGroupCol = 11;
        int tCategoryCol = 12;
        int tMsgFormatCol = 13;

        int tRequestFirstRow = 6;
        // A zero count keeps the last row equal to the first instead of one before it, so the
        // range still spans one row. The next section then starts three title rows later.
        int tRequestLastRow = pRequestCount == 0 ? tRequestFirstRow + pRequestCount
                : tRequestFirstRow + pRequestCount - 1;

        int tResponseSuccessFirstRow = tRequestLastRow + 4;
        int tResponseSuccessLastRow = pResponseSuccessCount == 0 ? tResponseSuccessFirstRow + pResponseSuccessCount
                : tResponseSuccessFirstRow + pResponseSuccessCount - 1;

        int tResponseFalseFirstRow = tResponseSuccessLastRow + 4;
        int tResponseFalseLastRow = pResponseFalseCount == 0 ? tResponseFalseFirstRow + pResponseFalseCount
                : tResponseFalseFirstRow + pResponseFalseCount - 1;

        // DataName
        int tColumnTypeCol = 1;
        // Data-name row columns: 1 is the column type, 5 the data type, 6 required, 7 datakey and
        // 8 array. Column 4, the data name, receives the conditional format instead of a list.
        int tDataTypeCol = 5;
        int tIsRequiredCol = 6;
        int tIsDatakeyCol = 7;
        int tIsArrayCol = 8;
        int tCFCol = 4;

        CellRangeAddressList tApiTypeRegions = new CellRangeAddressList(2, 2, tApiTypeCol, tApiTypeCol);
        CellRangeAddressList tRequestMethodRegions = new CellRangeAddressList(2, 2, tRequestMethodCol, tRequestMethodCol);

        CellRangeAddressList tSyncTypeRegions = new CellRangeAddressList(2, 2, tSyncTypeCol, tSyncTypeCol);
        CellRangeAddressList tPagingRegions = new CellRangeAddressList(2, 2, tPagingCol, tPagingCol);
        CellRangeAddressList tIsBatchRegions = new CellRangeAddressList(2, 2, tIsBtachCol, tIsBtachCol);
        CellRangeAddressList tGroupRegions = new CellRangeAddressList(2, 2, tGroupCol, tGroupCol);
        CellRangeAddressList tCategoryRegions = new CellRangeAddressList(2, 2, tCategoryCol, tCategoryCol);
        CellRangeAddressList tMsgFormatRegions = new CellRangeAddressList(2, 2, tMsgFormatCol, tMsgFormatCol);

        CellRangeAddressList tRequestColumnTypeRegions = new CellRangeAddressList(tRequestFirstRow, tRequestLastRow,
                tColumnTypeCol, tColumnTypeCol);
        CellRangeAddressList tResponseSuccessColumnTypeRegions = new CellRangeAddressList(tResponseSuccessFirstRow,
                tResponseSuccessLastRow, tColumnTypeCol, tColumnTypeCol);
        CellRangeAddressList tResponseFalseColumnTypeRegions = new CellRangeAddressList(tResponseFalseFirstRow,
                tResponseFalseLastRow, tColumnTypeCol, tColumnTypeCol);

        CellRangeAddressList tRequestDataTypeRegions = new CellRangeAddressList(tRequestFirstRow, tRequestLastRow,
                tDataTypeCol, tDataTypeCol);
        CellRangeAddressList tResponseSuccessDataTypeRegions = new CellRangeAddressList(tResponseSuccessFirstRow,
                tResponseSuccessLastRow, tDataTypeCol, tDataTypeCol);
        CellRangeAddressList tResponseFalseDataTypeRegions = new CellRangeAddressList(tResponseFalseFirstRow,
                tResponseFalseLastRow, tDataTypeCol, tDataTypeCol);

        CellRangeAddressList tRequestIsRequiredRegions = new CellRangeAddressList(tRequestFirstRow, tRequestLastRow,
                tIsRequiredCol, tIsRequiredCol);
        CellRangeAddressList tResponseSuccessIsRequiredRegions = new CellRangeAddressList(tResponseSuccessFirstRow,
                tResponseSuccessLastRow, tIsRequiredCol, tIsRequiredCol);
        CellRangeAddressList tResponseFalseIsRequiredRegions = new CellRangeAddressList(tResponseFalseFirstRow,
                tResponseFalseLastRow, tIsRequiredCol, tIsRequiredCol);

        CellRangeAddressList tRequestIsDatakeyRegions = new CellRangeAddressList(tRequestFirstRow, tRequestLastRow,
                tIsDatakeyCol, tIsDatakeyCol);
        CellRangeAddressList tResponseSuccessIsDatakeyRegions = new CellRangeAddressList(tResponseSuccessFirstRow,
                tResponseSuccessLastRow, tIsDatakeyCol, tIsDatakeyCol);
        CellRangeAddressList tResponseFalseIsDatakeyRegions = new CellRangeAddressList(tResponseFalseFirstRow, tResponseFalseLastRow, tIsDatakeyCol, tIsDatakeyCol);

        CellRangeAddressList tRequestIsArrayRegions = new CellRangeAddressList(tRequestFirstRow, tRequestLastRow,
                tIsArrayCol, tIsArrayCol);
        CellRangeAddressList tResponseSuccessIsArrayRegions = new CellRangeAddressList(tResponseSuccessFirstRow,
                tResponseSuccessLastRow, tIsArrayCol, tIsArrayCol);
        CellRangeAddressList tResponseFalseIsArrayRegions = new CellRangeAddressList(tResponseFalseFirstRow,
                tResponseFalseLastRow, tIsArrayCol, tIsArrayCol);
        // A single list holding all three sections' data-name ranges lets one
        // conditional-formatting rule cover every section.
        CellRangeAddressList tCFRegions = new CellRangeAddressList();
        tCFRegions.addCellRangeAddress(tRequestFirstRow, tCFCol, tRequestLastRow, tCFCol);
        tCFRegions.addCellRangeAddress(tResponseSuccessFirstRow, tCFCol, tResponseSuccessLastRow, tCFCol);
        tCFRegions.addCellRangeAddress(tResponseFalseFirstRow, tCFCol, tResponseFalseLastRow, tCFCol);

        // API
        String[] tApiTypeList = ApiTypeConstants.API_TYPE_ARRAY;
        DVConstraint tApiTypeConstraint = DVConstraint.createExplicitListConstraint(tApiTypeList);
        // the protocol constraint is built but not applied to any cell
        String[] tProtocolList = ProtocolConstants.PROTOCOL_ARRAY;
        DVConstraint tProtocolConstraint = DVConstraint.createExplicitListConstraint(tProtocolList);
        String[] tRequestMethodList = RequestMethodConstants.REQUEST_METHOD_ARRAY;
        DVConstraint tRequestMethodConstraint = DVConstraint.createExplicitListConstraint(tRequestMethodList);
        String[] tIsSyncTypeList = SyncTypeConstants.SYNC_TYPE_ARRAY;
        DVConstraint tSyncTypeConstraint = DVConstraint.createExplicitListConstraint(tIsSyncTypeList);
        // Each paging option is built as id + "." + Chinese (Traditional) name, the same text
        // writeStandardAPI writes into column 7, so the exported value appears in its own
        // drop-down.
        List<StandardApiPaging> tStandardApiPagingList = standardApiPagingDao.getAll();
        String[] tPagingList = new String[tStandardApiPagingList.size()];
        for (int i = 0; i < tStandardApiPagingList.size(); i++) {
            tPagingList[i] = tStandardApiPagingList.get(i).getId() + "." + tStandardApiPagingList.get(i).getNameZhTw();
        }
        DVConstraint tPagingConstraint = DVConstraint.createExplicitListConstraint(tPagingList);
        String[] tIsBatchList = { "Y", "N" };
        DVConstraint tIsBatchConstraint = DVConstraint.createExplicitListConstraint(tIsBatchList);

        // Template option rows in sheet 1: row 0 supplies the groups, row 2 the message formats,
        // and rows 3, 4 and 5 the column types, data types and required values.
        String[] tGroupList = getDropDownData(pDataSheet, 0);
        DVConstraint tGroupConstraint = DVConstraint.createExplicitListConstraint(tGroupList);
        // Category options use the same "id.name" form that writeStandardAPI writes into column
        // 12.
        List<StandardApiCategory> tStandardApiCategoryList = standardApiCategoryDao.getAll();
        String[] tCategoryList = new String[tStandardApiCategoryList.size()];
        for (int i = 0; i < tStandardApiCategoryList.size(); i++) {
            tCategoryList[i] = tStandardApiCategoryList.get(i).getId() + "."
                    + tStandardApiCategoryList.get(i).getNameZhTw();
        }
        DVConstraint tCategoryConstraint = DVConstraint.createExplicitListConstraint(tCategoryList);
        String[] tMsgFormatlist = getDropDownData(pDataSheet, 2);
        DVConstraint tMsgFormatConstraint = DVConstraint.createExplicitListConstraint(tMsgFormatlist);

        // DataName
        String[] tColumnTypelist = getDropDownData(pDataSheet, 3);
        DVConstraint tColumnTypeConstraint = DVConstraint.createExplicitListConstraint(tColumnTypelist);
        String[] tDataTypelist = getDropDownData(pDataSheet, 4);
        DVConstraint tDataTypeConstraint = DVConstraint.createExplicitListConstraint(tDataTypelist);
        String[] tIsRequiredlist = getDropDownData(pDataSheet, 5);
        DVConstraint tIsRequiredConstraint = DVConstraint.createExplicitListConstraint(tIsRequiredlist);
        // The datakey list offers only "Y", matching the writer, which fills column 7 only when
        // the flag is true and otherwise leaves it blank.
        String[] tIsDatakeyList = { "Y" };
        DVConstraint tIsDatakeyConstraint = DVConstraint.createExplicitListConstraint(tIsDatakeyList);
        String[] tIsArrayList = { "Y", "N" };
        DVConstraint tIsArrayConstraint = DVConstraint.createExplicitListConstraint(tIsArrayList);

        // 数据有效性对象
        HSSFDataValidation tApiTypeValidation = new HSSFDataValidation(tApiTypeRegions, tApiTypeConstraint);
        HSSFDataValidation tRequestMethodValidation = new HSSFDataValidation(tRequestMethodRegions, tRequestMethodConstraint);
        HSSFDataValidation tSyncTypeValidation = new HSSFDataValidation(tSyncTypeRegions, tSyncTypeConstraint);
        HSSFDataValidation tPagingValidation = new HSSFDataValidation(tPagingRegions, tPagingConstraint);
        HSSFDataValidation tIsBatchValidation = new HSSFDataValidation(tIsBatchRegions, tIsBatchConstraint);
        HSSFDataValidation tGroupValidation = new HSSFDataValidation(tGroupRegions, tGroupConstraint);
        HSSFDataValidation tCategoryValidation = new HSSFDataValidation(tCategoryRegions, tCategoryConstraint);
        HSSFDataValidation tMsgFormatValidation = new HSSFDataValidation(tMsgFormatRegions, tMsgFormatConstraint);

        HSSFDataValidation tRequestColumnTypeValidation = new HSSFDataValidation(tRequestColumnTypeRegions,
                tColumnTypeConstraint);
        HSSFDataValidation tResponseSuccessColumnTypeValidation = new HSSFDataValidation(
                tResponseSuccessColumnTypeRegions, tColumnTypeConstraint);
        HSSFDataValidation tResponseFalseColumnTypeValidation = new HSSFDataValidation(
                tResponseFalseColumnTypeRegions, tColumnTypeConstraint);

        HSSFDataValidation tRequestDataTypeValidation = new HSSFDataValidation(tRequestDataTypeRegions,
                tDataTypeConstraint);
        HSSFDataValidation tResponseSuccessDataTypeValidation = new HSSFDataValidation(
                tResponseSuccessDataTypeRegions, tDataTypeConstraint);
        HSSFDataValidation tResponseFalseDataTypeValidation = new HSSFDataValidation(tResponseFalseDataTypeRegions,
                tDataTypeConstraint);

        HSSFDataValidation tRequestIsRequiredValidation = new HSSFDataValidation(tRequestIsRequiredRegions,
                tIsRequiredConstraint);
        HSSFDataValidation tResponseSuccessIsRequiredValidation = new HSSFDataValidation(
                tResponseSuccessIsRequiredRegions, tIsRequiredConstraint);
        HSSFDataValidation tResponseFalseIsRequiredValidation = new HSSFDataValidation(tResponseFalseIsRequiredRegions,
                tIsRequiredConstraint);

        HSSFDataValidation tRequestIsDatakeyValidation = new HSSFDataValidation(tRequestIsDatakeyRegions,
                tIsDatakeyConstraint);
        HSSFDataValidation tResponseSuccessIsDatakeyValidation = new HSSFDataValidation(
                tResponseSuccessIsDatakeyRegions, tIsDatakeyConstraint);
        HSSFDataValidation tResponseFalseDatakeyValidation = new HSSFDataValidation(tResponseFalseIsDatakeyRegions,
                tIsDatakeyConstraint);

        HSSFDataValidation tRequestIsArrayValidation = new HSSFDataValidation(tRequestIsArrayRegions,
                tIsArrayConstraint);
        HSSFDataValidation tResponseSuccessIsArrayValidation = new HSSFDataValidation(
                tResponseSuccessIsArrayRegions, tIsArrayConstraint);
        HSSFDataValidation tResponseFalseArrayValidation = new HSSFDataValidation(tResponseFalseIsArrayRegions,
                tIsArrayConstraint);

        // copyRow copies styles and values but not validations, so these calls are what give the
        // new sheet its drop-downs.
        pNewSheet.addValidationData(tApiTypeValidation);
        pNewSheet.addValidationData(tRequestMethodValidation);

        pNewSheet.addValidationData(tSyncTypeValidation);
        pNewSheet.addValidationData(tPagingValidation);
        pNewSheet.addValidationData(tIsBatchValidation);
        pNewSheet.addValidationData(tGroupValidation);
        pNewSheet.addValidationData(tCategoryValidation);
        pNewSheet.addValidationData(tMsgFormatValidation);


        pNewSheet.addValidationData(tRequestColumnTypeValidation);
        pNewSheet.addValidationData(tResponseSuccessColumnTypeValidation);
        pNewSheet.addValidationData(tResponseFalseColumnTypeValidation);

        pNewSheet.addValidationData(tRequestDataTypeValidation);
        pNewSheet.addValidationData(tResponseSuccessDataTypeValidation);
        pNewSheet.addValidationData(tResponseFalseDataTypeValidation);

        pNewSheet.addValidationData(tRequestIsRequiredValidation);
        pNewSheet.addValidationData(tResponseSuccessIsRequiredValidation);
        pNewSheet.addValidationData(tResponseFalseIsRequiredValidation);

        pNewSheet.addValidationData(tRequestIsDatakeyValidation);
        pNewSheet.addValidationData(tResponseSuccessIsDatakeyValidation);
        pNewSheet.addValidationData(tResponseFalseDatakeyValidation);

        pNewSheet.addValidationData(tRequestIsArrayValidation);
        pNewSheet.addValidationData(tResponseSuccessIsArrayValidation);
        pNewSheet.addValidationData(tResponseFalseArrayValidation);

        // Reuses the first rule of the template sheet's first conditional format, so the layout
        // sheet must define at least one conditional format.
        pNewSheet.getSheetConditionalFormatting().addConditionalFormatting(tCFRegions.getCellRangeAddresses(),
                pTemplateSheet.getSheetConditionalFormatting().getConditionalFormattingAt(0).getRule(0));
    }

    /**
     * Returns the string values of cells 1 to n−1 of the given row, treating cell 0 as a label.
     * Because the count comes from the physical cell count, the row's cells must be contiguous
     * from column 0 and hold text. For example, cells A–D give the three values from B, C and D.
     */
    private String[] getDropDownData(HSSFSheet pDataSheet, int pRowNumber) {
        HSSFRow Row = pDataSheet.getRow(pRowNumber);
        int tCellCount = Row.getPhysicalNumberOfCells();
        String[] tCellList = new String[tCellCount - 1];
        for (int tCellNumber = 1; tCellNumber < tCellCount; tCellNumber++) {
            tCellList[tCellNumber - 1] = Row.getCell(tCellNumber).getStringCellValue();
        }
        return tCellList;
    }

    /**
     * Writes a freshly filled template under the template file name in the export directory,
     * replacing any earlier copy. Unlike exportStandardApi, this method does not create the
     * directory, and write failures propagate as IOException.
     */
    public String getTemplate() throws IOException {
        HSSFWorkbook tHSSFWorkbook = getTemplateFile(true);
        if (tHSSFWorkbook == null) {
            return APIExportImportEnums.UNKNOW_ERROR.toString();
        }
        final String tTemplateFilePath = ApiMgmtApplicationParameter._FILE_EXPORT_PATH + "/"
                + ApiMgmtApplicationParameter._TEMPLATE_FILE_NAME;
        FileOutputStream fileOut = new FileOutputStream(tTemplateFilePath);
        tHSSFWorkbook.write(fileOut);
        fileOut.close();
        return tTemplateFilePath;
    }

    /**
     * The greedy match runs from the first "StdApi_" to the last "xls" in the path. For example,
     * "/out/StdApi_Order_1.0_123.xls" gives "StdApi_Order_1.0_123.xls". A path without the prefix
     * gives an empty string.
     */
    public String getFileName(String pFilePath) {
        String tFileName = "";
        Pattern tPattern = Pattern.compile("StdApi_(.*)xls");
        Matcher tMatcher = tPattern.matcher(pFilePath);

        if (tMatcher.find()) {
            tFileName = tMatcher.group();
        }
        return tFileName;
    }

    /**
     * Each call parses a new workbook from the classpath resource, so filling or changing one
     * workbook never affects later exports. Any failure is logged and returns null, which both
     * callers turn into the error text.
     */
    public HSSFWorkbook getTemplateFile(boolean pSetDateName) {
        try {
            final String tTemplateFilePath = ApiMgmtApplicationParameter._FILE_TEMPLATE_PATH + "/"
                    + ApiMgmtApplicationParameter._TEMPLATE_FILE_NAME;

            InputStream tFileInputStream = ResourceUtil.getStream(tTemplateFilePath);

            POIFSFileSystem tPOIFSFileSystem = new POIFSFileSystem(tFileInputStream);

            HSSFWorkbook tHSSFWorkbook = new HSSFWorkbook(tPOIFSFileSystem);

            if (pSetDateName) {
                setDataNameList(tHSSFWorkbook);
            }
            return tHSSFWorkbook;
        } catch (Exception e) {
            log.error("Catch exception when export Get Template file.");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * One locked style is shared by every styled cell. Sheet 2 is protected, which makes its
     * locked cells read-only in Excel; it is also the sheet named in the data-name check formulas.
     * Sheet 3 is filled without protection or style.
     */
    private void setDataNameList(HSSFWorkbook pHSSFWorkbook) {
        HSSFCellStyle tLockCell = pHSSFWorkbook.createCellStyle();
        tLockCell.setLocked(true);
        
        HSSFSheet tAuditUseDataNameSheet = pHSSFWorkbook.getSheetAt(2);
        tAuditUseDataNameSheet.protectSheet("<SHEET_PROTECTION_PASSWORD>");
        
        setDataName( tAuditUseDataNameSheet, tLockCell);
        
        HSSFSheet tDataNameSheet = pHSSFWorkbook.getSheetAt(3);
        setDataName(tDataNameSheet,null);
    }

    /**
     * Whether a style is given picks the boolean passed to the approved-status query, so the two
     * sheets can list different data names. Rows start at 1, leaving the template's header in row
     * 0. createRow replaces any row already at that index.
     */
    private void setDataName(HSSFSheet pDataNameSheet,HSSFCellStyle pHSSFCellStyle) {
        List<StandardDataName> tDataNameList;
        if(pHSSFCellStyle==null) {
            tDataNameList = standardDataNameDao.getDataNameByApprovedStatus(4L, false);
        } else {
            tDataNameList = standardDataNameDao.getDataNameByApprovedStatus(4L, true);
        }

        // Each data name becomes one row with nine columns: the name, then the description and
        // type in Chinese (Traditional), Chinese (Simplified) and English, then the unit or
        // default and the remark in Chinese (Traditional).
        for (int tNumber = 0; tNumber < tDataNameList.size(); tNumber++) {
            StandardDataName tStandardDataName = tDataNameList.get(tNumber);
            HSSFRow tRow = pDataNameSheet.createRow(tNumber + 1);

            int tColumnNumber = 0;
            HSSFCell tCell = tRow.createCell(tColumnNumber);
            tCell.setCellValue(tStandardDataName.getDataName());

            tColumnNumber = 1;
            tCell = tRow.createCell(tColumnNumber);
            tCell.setCellValue(tStandardDataName.getDescriptionZhTw());

            tColumnNumber = 2;
            tCell = tRow.createCell(tColumnNumber);
            tCell.setCellValue(tStandardDataName.getTypeZhTw());

            tColumnNumber = 3;
            tCell = tRow.createCell(tColumnNumber);
            tCell.setCellValue(tStandardDataName.getDescriptionZhCn());

            tColumnNumber = 4;
            tCell = tRow.createCell(tColumnNumber);
            tCell.setCellValue(tStandardDataName.getTypeZhCn());

            tColumnNumber = 5;
            tCell = tRow.createCell(tColumnNumber);
            tCell.setCellValue(tStandardDataName.getDescriptionEnUs());

            tColumnNumber = 6;
            tCell = tRow.createCell(tColumnNumber);
            tCell.setCellValue(tStandardDataName.getTypeEnUs());

            tColumnNumber = 7;
            tCell = tRow.createCell(tColumnNumber);
            tCell.setCellValue(tStandardDataName.getUnitOrDefaultZhTw());

            tColumnNumber = 8;
            tCell = tRow.createCell(tColumnNumber);
            tCell.setCellValue(tStandardDataName.getRemarkZhTw());

            // Only columns 0 to 6 receive the locked style; the unit and remark columns (7 and 8)
            // keep their default style.
            if(pHSSFCellStyle!=null)
            {
                for(int tRorNumber=0;tRorNumber<=6;tRorNumber++)
                {
                    tRow.getCell(tRorNumber).setCellStyle(pHSSFCellStyle);
                }	
            }      
        }
        
    }

    /**
     * Rows 0 and 1 are copied from the layout sheet with their values as headings. Row 2 is copied
     * with styles only and then filled. Each getCell(n) below depends on template row 2 defining a
     * cell in that column, because copyRow creates only the cells the template has. getIsBatch and
     * the sync-type, paging, group and category objects are used without null checks, so they must
     * be present.
     */
    private void writeStandardAPI(HSSFWorkbook pHSSFWorkbook, HSSFSheet pTemplateSheet, HSSFSheet pNewSheet,
            StandardApi pStandardApi, StandardApiVersion pStandardApiVersion) {
        for (int tRowNum = 0; tRowNum < 2; tRowNum++) {
            final HSSFRow tNewRow = pNewSheet.createRow(tRowNum);
            final HSSFRow tTemplateStandardAPI = pTemplateSheet.getRow(tRowNum);
            copyRow(pHSSFWorkbook, tTemplateStandardAPI, tNewRow, null, true);

        }
        
        final HSSFRow tNewRow = pNewSheet.createRow(2);
        copyRow(pHSSFWorkbook, pTemplateSheet.getRow(2), tNewRow, null, false);
        tNewRow.getCell(1).setCellValue(pStandardApi.getName());
        tNewRow.getCell(2).setCellValue(pStandardApi.getDescriptionZhTw());
        tNewRow.getCell(3).setCellValue(pStandardApi.getDescriptionZhCn());
        tNewRow.getCell(4).setCellValue(pStandardApi.getDescriptionEnUs());
        tNewRow.getCell(5).setCellValue(pStandardApiVersion.getVersion());
        tNewRow.getCell(6)
                .setCellValue(SyncTypeConstants.getNameByCode(pStandardApi.getStandardApiSyncType().getId()));
        tNewRow.getCell(7).setCellValue(pStandardApi.getStandardApiPaging().getId() + "."
                + pStandardApi.getStandardApiPaging().getNameZhTw());
        tNewRow.getCell(8).setCellValue(pStandardApi.getRequester());
        tNewRow.getCell(9).setCellValue(pStandardApi.getProvider());
        if (pStandardApi.getIsBatch()) {
            tNewRow.getCell(10).setCellValue("Y");
        } else {
            tNewRow.getCell(10).setCellValue("N");
        }
        tNewRow.getCell(11).setCellValue(pStandardApi.getStandardApiGroup().getId() + "."
                + pStandardApi.getStandardApiGroup().getNameZhTw());
        tNewRow.getCell(12).setCellValue(pStandardApi.getStandardApiCategory().getId() + "."
                + pStandardApi.getStandardApiCategory().getNameZhTw());
        tNewRow.getCell(13).setCellValue(pStandardApi.getMsgFormat());
        tNewRow.getCell(14).setCellValue(pStandardApi.getTagZhTw());
        tNewRow.getCell(15).setCellValue(pStandardApi.getTagZhCn());
        tNewRow.getCell(16).setCellValue(pStandardApi.getTagEnUs());
        tNewRow.getCell(17).setCellValue(pStandardApi.getRemarkZhTw());
        tNewRow.getCell(18).setCellValue(pStandardApi.getRemarkZhCn());
        tNewRow.getCell(19).setCellValue(pStandardApi.getRemarkEnUs());
        tNewRow.getCell(20).setCellValue(pStandardApi.getTenantId());
        tNewRow.getCell(21).setCellValue(pStandardApi.getPackageName());

        // A missing idempotency flag is exported as "N", the same as false.
        if(pStandardApiVersion.getIdempotency()!=null)	{
        	if(pStandardApiVersion.getIdempotency()) {
        		 tNewRow.getCell(22).setCellValue("Y");
        	}else {
        		 tNewRow.getCell(22).setCellValue("N");
        	}
        } else {
        	tNewRow.getCell(22).setCellValue("N");
        }
        if(pStandardApiVersion.getUpdateHistory()==null) {
       	 tNewRow.getCell(23).setCellValue("");
        } else {
          	tNewRow.getCell(23).setCellValue(pStandardApiVersion.getUpdateHistory());
        }
        StandardApi standardApi = pStandardApiVersion.getStandardApi();
        // A blank API type is written as the display name for the code "esp". Otherwise the stored
        // code is mapped through ApiTypeConstants.
        if (StringUtils.isBlank(standardApi.getApiType())){
            tNewRow.getCell(24).setCellValue(ApiTypeConstants.getNameByCode("esp"));
        }else {
            tNewRow.getCell(24).setCellValue(ApiTypeConstants.getNameByCode(standardApi.getApiType()));
        }
        if (StringUtils.isBlank(standardApi.getApiPath())){
            tNewRow.getCell(25).setCellValue("");
        }else {
            tNewRow.getCell(25).setCellValue(standardApi.getApiPath());
        }
        if (StringUtils.isBlank(standardApi.getRequestMethod())){
            tNewRow.getCell(26).setCellValue("");
        }else {
            tNewRow.getCell(26).setCellValue(standardApi.getRequestMethod());
        }
        // Without project-version relations, the project column reads "Athena" and the version
        // column is empty. Otherwise the project name comes from the first relation only. The
        // distinct version ids are resolved and their names joined with commas, for example
        // "v1,v2", in the order the service returns them.
        if (CollUtil.isEmpty(standardApi.getProjectVersionRelations())){
            tNewRow.getCell(27).setCellValue("Athena");
            tNewRow.getCell(28).setCellValue("");
        }else {
            Long projectId = standardApi.getProjectVersionRelations().get(0).getProjectId();
            Project project = projectDao.get(projectId);
            tNewRow.getCell(27).setCellValue(project.getProjectName());

            List<Long> idList = standardApi.getProjectVersionRelations().stream().map(ProjectVersionRelation::getProjectVersionId).distinct().collect(Collectors.toList());
            List<ProjectVersion> projectVersionList = projectVersionService.queryProjectVersionByIdList(idList);
            List<String> nameList = projectVersionList.stream().map(ProjectVersion::getProjectVersionName).collect(Collectors.toList());
            String joinedString = String.join(",", nameList);
            tNewRow.getCell(28).setCellValue(joinedString);
        }
    }

    /**
     * Writes three sections, each with three title rows copied from the layout sheet followed by
     * one row per data name. With 3 request and 2 success rows, the request titles are rows 3–5
     * and the data rows 6–8. The success titles are rows 9–11 and the data rows 12–13. The failure
     * titles are rows 14–16 and the data rows start at 17.
     */
    private void writeStandardAPIDataName(HSSFWorkbook pHSSFWorkbook, HSSFSheet pTemplateSheet, HSSFSheet pNewSheet,
            Map<Integer, List<StandardApiDataName>> pMsgTypeMap, List<StandardApiDataName> pStandardApiDataNames) {

        int tRequestTitleRow = 3;
        int tRequestRow = 6;

        int tResponseSuccessTitleRow = (6 + pMsgTypeMap.get(1).size());
        int tResponseSuccessRow = tResponseSuccessTitleRow + 3;

        int tResponseFalseTitleRow = tResponseSuccessRow + pMsgTypeMap.get(2).size();
        int tResponseFalseRow = tResponseFalseTitleRow + 3;

        // Starting rows of each section's title block on layout sheet 4, and of the data row whose
        // style is reused for every data-name row.
        int tTemplateRequestTitleRow = 3;
        int tTemplateResponseSuccessTitleRow = 36;
        int tTemplateResponseFalseTitleRow = 54;
        int tTemplateStandardApiDataNameRow = 6;

        // 根据pStandardApiDataNames获取所有的tPrdNm
        TreeSet<String> tTreeSet = collectPrdNames(pStandardApiDataNames);
        // The sorted, de-duplicated product names fix the extra columns from index 22 onward, so
        // title and data rows place each product in the same column.
        Object[] tArray = tTreeSet.toArray();

        int tStartTitleRow = 0;
        int tStartContentRow = 0;
        int tTemplateTitleRow = 0;
        // All row positions are computed before the loop, and each case sets all three of them, so
        // the order in which the map yields its keys does not affect where the sections land.
        for (Integer tInteger : pMsgTypeMap.keySet()) {
            List<StandardApiDataName> tStandardApiDataNames = pMsgTypeMap.get(tInteger);

            switch (tInteger) {
                case 1:
                    tStartTitleRow = tRequestTitleRow;
                    tStartContentRow = tRequestRow;
                    tTemplateTitleRow = tTemplateRequestTitleRow;
                    break;
                case 2:
                    tStartTitleRow = tResponseSuccessTitleRow;
                    tStartContentRow = tResponseSuccessRow;
                    tTemplateTitleRow = tTemplateResponseSuccessTitleRow;
                    break;

                case 3:
                    tStartTitleRow = tResponseFalseTitleRow;
                    tStartContentRow = tResponseFalseRow;
                    tTemplateTitleRow = tTemplateResponseFalseTitleRow;
                    break;
                default:
                    break;
            }

            int tStartRow = tStartTitleRow;
            while (tStartRow < tStartContentRow) {
                final HSSFRow tNewRow = pNewSheet.createRow(tStartRow);
                final HSSFRow tTemplateStandardAPI = pTemplateSheet.getRow(tTemplateTitleRow);
                copyRow(pHSSFWorkbook, tTemplateStandardAPI, tNewRow, null, true);

                // the last title row gets one product name per column after column 21
                if(tStartRow + 1==tStartContentRow) {
                    int tSize =  tArray.length;
                    for(int ii=0; ii < tSize; ii++) {
                        if(null == tNewRow.getCell(22 + ii)) {
                            tNewRow.createCell(22 + ii);
                        }
                        tNewRow.getCell(22 + ii).setCellValue((String) tArray[ii]);
                    }
                }

                tStartRow++;
                tTemplateTitleRow++;
            }

            // Each section's first title row merges columns 1–2 and its second merges columns 1–3.
            // Both are placed relative to the section's start, not the template row.
            pNewSheet.addMergedRegion(new CellRangeAddress(tStartTitleRow, tStartTitleRow, 1, 2));
            pNewSheet.addMergedRegion(new CellRangeAddress(tStartTitleRow + 1, tStartTitleRow + 1, 1, 3));

            // One wrap-text style per section, cloned from cell 0 of layout row 6, is shared by
            // every data cell below column 22. This keeps the workbook's style count from growing
            // with each cell, which happens when copyCell gets no style.
            HSSFCellStyle tAPIDataNameStyle = newAPIDataNameStyle(pHSSFWorkbook,
                    pTemplateSheet.getRow(tTemplateStandardApiDataNameRow));

            tStartRow = tStartContentRow;

            for (int tIndex = 0; tIndex < tStandardApiDataNames.size(); tIndex++) {
                HSSFRow tNewRow = pNewSheet.createRow(tStartRow);
                copyRow(pHSSFWorkbook, pTemplateSheet.getRow(tTemplateStandardApiDataNameRow), tNewRow,
                        tAPIDataNameStyle, false);
                StandardApiDataName tStandardApiDataName = tStandardApiDataNames.get(tIndex);

                if (tStandardApiDataName.getIsBusinesskey() != null&&tStandardApiDataName.getIsBusinesskey()) {
                    tNewRow.getCell(0).setCellValue("Y");
                }
                // The column type written here is also what the check formula compares against
                // "datakey" and "H".
                tNewRow.getCell(1).setCellValue(tStandardApiDataName.getColumnType());

                if (tStandardApiDataName.getParent() != null) {
                    tNewRow.getCell(2).setCellValue(tStandardApiDataName.getParent().getStandardDataName());
                }
                
                // Column D gets a formula that is empty when the name in E exactly
                // (case-sensitively) matches an entry in column A of sheet 2, or when E is EntId,
                // CompanyId or PlantId with column type "datakey", or when the column type is "H";
                // otherwise, including a blank name, it shows "NEW". Excel rows are 1-based, so
                // row index 6 refers to E7 and B7.
                String tDataNameSheetName=pHSSFWorkbook.getSheetAt(2).getSheetName();
                int tCheckRow=tStartRow+1;
                String tFormulaFormat = "IF(ISBLANK(E%2$d),\"NEW\",IF(OR(SUMPRODUCT(--(EXACT(%1$s!A:A,E%2$d))),AND(OR(E%2$d=\"EntId\",E%2$d=\"CompanyId\",E%2$d=\"PlantId\"),B%2$d=\"datakey\"),B%2$d=\"H\"),\"\",\"NEW\"))";
                String tCheckDataNameFormula = String.format(tFormulaFormat, tDataNameSheetName,tCheckRow);
                tNewRow.getCell(3).setCellFormula(tCheckDataNameFormula);
                tNewRow.getCell(4).setCellValue(tStandardApiDataName.getStandardDataName());
                tNewRow.getCell(5).setCellValue(tStandardApiDataName.getDataType());

                // Unlike the other flags, isRequired is unboxed without a null check, so every
                // data name must carry it.
                if (tStandardApiDataName.getIsRequired()) {
                    tNewRow.getCell(6).setCellValue(IsRequiredEnum.Y.toString());
                } else {
                    tNewRow.getCell(6).setCellValue(IsRequiredEnum.N.toString());
                }

                if (tStandardApiDataName.getIsDatakey() != null&&tStandardApiDataName.getIsDatakey()) {
                    tNewRow.getCell(7).setCellValue("Y");
                }

                if (tStandardApiDataName.getIsArray() != null&&tStandardApiDataName.getIsArray()) {
                    tNewRow.getCell(8).setCellValue("Y");
                }

                if(tStandardApiDataName.getCanSort()!=null &&tStandardApiDataName.getCanSort()) {
                    tNewRow.getCell(9).setCellValue("Y");
                }

                if(tStandardApiDataName.getCanFilter()!=null &&tStandardApiDataName.getCanFilter()) {
                    tNewRow.getCell(10).setCellValue("Y");
                }

                tNewRow.getCell(11).setCellValue(tStandardApiDataName.getDescriptionZhTw());
                tNewRow.getCell(12).setCellValue(tStandardApiDataName.getDescriptionZhCn());
                tNewRow.getCell(13).setCellValue(tStandardApiDataName.getDescriptionEnUs());
                tNewRow.getCell(14).setCellValue(tStandardApiDataName.getValue());
                if (tStandardApiDataName.getRemarkZhTw() != null) {
                    tNewRow.getCell(15).setCellValue(tStandardApiDataName.getRemarkZhTw());
                }
                if (tStandardApiDataName.getRemarkZhCn() != null) {
                    tNewRow.getCell(16).setCellValue(tStandardApiDataName.getRemarkZhCn());
                }
                if (tStandardApiDataName.getRemarkEnUs() != null) {
                    tNewRow.getCell(17).setCellValue(tStandardApiDataName.getRemarkEnUs());
                }
                if (tStandardApiDataName.getListEnumZhTw() != null) {
                    tNewRow.getCell(18).setCellValue(tStandardApiDataName.getListEnumZhTw());
                }
                if (tStandardApiDataName.getListEnumZhCn() != null) {
                    tNewRow.getCell(19).setCellValue(tStandardApiDataName.getListEnumZhCn());
                }
                if (tStandardApiDataName.getListEnumEn() != null) {
                    tNewRow.getCell(20).setCellValue(tStandardApiDataName.getListEnumEn());
                }
                if(tStandardApiDataName.getUpdateHistory()==null) {
                   	 tNewRow.getCell(21).setCellValue("");
                } else {
                   	tNewRow.getCell(21).setCellValue(tStandardApiDataName.getUpdateHistory());
                }

                // For each product column, the first entry for that product supplies the value:
                // the length for "string" data, "length,precision" for "numeric" (for example
                // "10,2"), and an empty string for other types. A missing entry or a null length
                // leaves the cell untouched.
                for(int ii=0; ii < tArray.length; ii++) {
                    ProductApiDataName[] tProductApiDataNames = filterProductApiDataName(tStandardApiDataName.getProductApiDataNames(), (String) tArray[ii]);

                    if(0 < tProductApiDataNames.length && null !=  tProductApiDataNames[0].getLength()) {
                        String tStrLi = "";
                        if("string".equals(tStandardApiDataName.getDataType())) {
                            tStrLi = tProductApiDataNames[0].getLength().toString();
                        } else if("numeric".equals(tStandardApiDataName.getDataType())) {
                            tStrLi = tProductApiDataNames[0].getLength() + "," + tProductApiDataNames[0].getPrecision();
                        }
                        if(null == tNewRow.getCell(22 + ii)) {
                            tNewRow.createCell(22 + ii);
                        }
                        tNewRow.getCell(22 + ii).setCellValue(tStrLi);
                    }
                }
                tStartRow++;
            }
        }
    }

    /**
     * Copies only column widths, for columns 0 through 22 inclusive. Product columns beyond 22
     * keep the sheet's default width, and row heights are not copied.
     */
    private void setSheetWidthAndHight(HSSFSheet pTemplateSheet, HSSFSheet pNewSheet) {
        for (int tColumnNumber = 0; tColumnNumber <= 22; tColumnNumber++) {
            pNewSheet.setColumnWidth(tColumnNumber, pTemplateSheet.getColumnWidth(tColumnNumber));
        }
    }

    /**
     * Creates cells only where the template row has them, at the same column index. Later getCell
     * calls on the new row therefore return null for any column the template leaves undefined.
     */
    private void copyRow(HSSFWorkbook pWorkbook, HSSFRow pTemplateRow, HSSFRow pNewRow, HSSFCellStyle pNewstyle,
            boolean pCopyValueFlag) {
        Iterator<Cell> tCellIt = pTemplateRow.cellIterator();
        while (tCellIt.hasNext()) {
            HSSFCell tTemplateCell = (HSSFCell) tCellIt.next();
            HSSFCell tNewCell = pNewRow.createCell(tTemplateCell.getColumnIndex());
            copyCell(pWorkbook, tTemplateCell, tNewCell, pNewstyle, pCopyValueFlag);
        }
    }

    /**
     * With a shared style, only columns below 22 are styled and product columns stay unstyled.
     * Without one, each cell gets its own wrap-text clone of the template cell's style. Hyperlink
     * objects are shared, not cloned.
     */
    private void copyCell(HSSFWorkbook pHSSFWorkbook, HSSFCell pTemplateCell, HSSFCell pNewCell, HSSFCellStyle pNewstyle,
            boolean copyValueFlag) {

        if (pNewstyle != null) {
            if (pNewCell.getColumnIndex() < 22) {
                pNewCell.setCellStyle(pNewstyle);
            }

        } else {
            HSSFCellStyle tNewstyle = pHSSFWorkbook.createCellStyle();
            tNewstyle.cloneStyleFrom(pTemplateCell.getCellStyle());
            tNewstyle.setWrapText(true);
            pNewCell.setCellStyle(tNewstyle);
        }

        if (pTemplateCell.getHyperlink() != null) {
            pNewCell.setHyperlink(pTemplateCell.getHyperlink());
        }
        // Values are copied as rich text, so template cells copied with values must hold text or
        // be blank; otherwise the new cells are left empty for the caller to fill.
        if (copyValueFlag) {
            pNewCell.setCellValue(pTemplateCell.getRichStringCellValue());
        }
    }

    /**
     * Gathers the product names from every data name's product entries into a sorted set, which
     * removes duplicates. Data names with a null product list contribute nothing.
     */
    private TreeSet<String> collectPrdNames( List<StandardApiDataName> pStandardApiDataNames) {
        TreeSet<String> tPrdNms = Sets.newTreeSet();

        for(StandardApiDataName tStandardApiDataName : pStandardApiDataNames) 
        {
            List<ProductApiDataName> tProductApiDataNames = tStandardApiDataName.getProductApiDataNames();
            for ( ProductApiDataName tProductApiDataName: CollUtil.emptyIfNull(tProductApiDataNames)) 
            {
                String tPrdNm = tProductApiDataName.getProductName();
                tPrdNms.add(tPrdNm);
            }
        }
        return tPrdNms;
    }

    /**
     * Returns the entries whose product name equals the given one, in list order; a null list
     * yields an empty array. The caller reads only element 0.
     */
    private ProductApiDataName[] filterProductApiDataName(List<ProductApiDataName> pList, final String pPrdName) {
        return CollUtil.emptyIfNull(pList).stream()
            .filter(tProductApiDataName -> pPrdName.equals(tProductApiDataName.getProductName()))
            .toArray(ProductApiDataName[]::new);
    }

    /**
     * Layout row 6 must have a cell in column 0, whose style is cloned and given text wrapping.
     */
    private HSSFCellStyle newAPIDataNameStyle(HSSFWorkbook pHSSFWorkbook, HSSFRow pTemplateRow) {
        HSSFCellStyle tNewstyle = pHSSFWorkbook.createCellStyle();

        HSSFCell tCell = pTemplateRow.getCell(0);
        tNewstyle.cloneStyleFrom(tCell.getCellStyle());
        tNewstyle.setWrapText(true);

        return tNewstyle;
    }
}
