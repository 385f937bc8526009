/*
 * Builds Excel workbooks that describe standard APIs by copying rows, styles, validations and
 * formatting from a template workbook loaded from the configured template path. createXSSFWorkbook
 * makes sure the export folder exists, loads the template through getExportTemplateFile, and can
 * wrap it for streaming. createXSSFSheet is then called once per API version: writeStandardAPI
 * fills the header rows, and writeStandardAPIDataName fills the request, success-response and
 * failure-response field blocks. Both the drop-down ranges and the field blocks get their row
 * positions from the per-message-type field counts. setEasyApiInfo writes one summary row per API,
 * and removeFile deletes a finished export.
 */
package com.drarenor.athena.apimgmt.services;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.resource.Resource;
import cn.hutool.core.io.resource.ResourceUtil;

import com.drarenor.athena.apimgmt.ApiMgmtApplicationParameter;
import com.drarenor.athena.apimgmt.constants.ApiTypeConstants;
import com.drarenor.athena.apimgmt.constants.RequestMethodConstants;
import com.drarenor.athena.apimgmt.constants.SyncTypeConstants;
import com.drarenor.athena.apimgmt.dao.ApiMgmtProjectDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiCategoryDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiDataNameDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiPagingDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiVersionDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardDataNameDao;
import com.drarenor.athena.apimgmt.enums.ApiAttributeEnum;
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
import com.drarenor.athena.apimgmt.util.StandardApiMessageUtil;
import com.drarenor.athena.apimgmt.vo.ApiListVO;
import com.google.common.collect.Sets;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 导出标准API的Service(以SXSS方式实现)
 */
@Slf4j
@Service
public class ApiMgmtStandardApiExportWithXssService {

    /**
     * Spring injects these. standardApiDataNameDao supplies fields when a version carries none,
     * the paging and category DAOs feed two drop-down lists, and projectDao with
     * projectVersionService resolve the project and version names written into the header row.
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
    @Autowired
    ApiMgmtProjectDao projectDao;
    @Autowired
    ApiMgmtProjectVersionService projectVersionService;


    /**
     * <p>Description: 产生 XSSFWorkbook 对象</p>
     *
     * @param sax 是否SAX处理
     * @return org.apache.poi.ss.usermodel.Workbook
     */
    public Workbook createXSSFWorkbook(boolean sax) {
        // Any failure, whether creating the folder or reading the template, is caught and logged,
        // and the method then returns null, so callers have to check the result before adding
        // sheets.
        try {
            //确认保存路径是否存在, 如果不存在, 就建立一个.
            File d = new File(ApiMgmtApplicationParameter._FILE_EXPORT_PATH);
            if (!d.exists()) {
                // mk is false when the folder could not be created. That outcome is only logged;
                // the export file written later into this path would be the first thing to fail.
                boolean mk = d.mkdir(); // 创建文件夹
                log.info("创建路径成功" + mk);
            }
            // The template is read fresh on every call, so each export starts from an unmodified
            // copy of its sheets, validations and conditional formatting.
            XSSFWorkbook wb = getExportTemplateFile();
            // SXSSF wraps the template workbook; the rows it already has are read through the
            // wrapped XSSFWorkbook, while new rows are streamed.
            return sax ? new SXSSFWorkbook(wb) : wb;
        } catch (Exception e) {
            // Execution falls through to the null return below.
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * @param filePath 文件绝对路径名称(带路径与文件名称)
     * @return boolean
     */
    public boolean removeFile(String filePath) {
        // A caught exception, such as a SecurityException from the file system, is logged and
        // reported as false instead of propagating.
        try {
            // A null, empty or whitespace-only path counts as success and touches no file.
            if (!StringUtils.isNotBlank(filePath)) {
                return true;
            }
            // File.delete returns false when the file does not exist or cannot be removed; a
            // directory is removed only when it is empty.
            return new File(filePath).delete();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * <p>Description: 建立 Sheet</p>
     */
    public void createXSSFSheet(Workbook pXSSFWorkbook, StandardApiVersion pStandardApiVersion, Integer number) {

        // Steps run in a fixed order: load and de-duplicate the fields, group them by message
        // type, create the sheet, copy widths, add validations, write header rows 0 to 2, then
        // write the field blocks from row 3 down. The version must carry its StandardApi.
        StandardApi tStandardApi = pStandardApiVersion.getStandardApi();
        List<StandardApiDataName> tStandardApiDataNames = pStandardApiVersion.getStandardApiDataNames();

        //版本中未带字段时，从数据库读取
        if (CollUtil.isEmpty(tStandardApiDataNames)) {
            // Used only when the version arrives without fields, so a caller that preloaded fields
            // avoids this query.
            tStandardApiDataNames = standardApiDataNameDao.getByApiVerId(pStandardApiVersion.getId(), true);
        }

        //去重
        tStandardApiDataNames = tStandardApiDataNames.stream().distinct().collect(Collectors.toList());

        // Keys 1, 2 and 3 hold the request, success-response and failure-response fields. All
        // three must be present, even as empty lists, because size() is called on each below and
        // again in writeStandardAPIDataName.
        Map<Integer, List<StandardApiDataName>> tMsgTypeMap = StandardApiMessageUtil.getMsgTypeMap(tStandardApiDataNames);
        // These three counts decide where each block starts. For example, 3 request and 2 success
        // fields put the success fields at rows 12-13 and the failure fields from row 17.
        int tRequestCount = tMsgTypeMap.get(1).size();
        int tResponseSuccessCount = tMsgTypeMap.get(2).size();
        int tResponseFalseCount = tMsgTypeMap.get(3).size();

        // The template sheets are read through the underlying XSSFWorkbook because their existing
        // rows are held there. The new sheet is created through the passed workbook, so with SXSSF
        // it is streamed.
        Workbook tTemplateWorkbook = pXSSFWorkbook instanceof SXSSFWorkbook ? ((SXSSFWorkbook) pXSSFWorkbook).getXSSFWorkbook() : pXSSFWorkbook;
        // Sheet 1 holds the drop-down lists, one list per row. Sheet 4 holds the layout rows that
        // are copied: header rows 0-2, title rows 3-5, 36-38 and 54-56, and the field row 6.
        Sheet tDataSheet = tTemplateWorkbook.getSheetAt(1);
        Sheet tTemplateSheet = tTemplateWorkbook.getSheetAt(4);
        // The sheet name is the 1-based sequence plus the API name; for example, number 0 and API
        // "foo" give "1.foo". POI rejects a name that already exists in the workbook, so each call
        // needs a distinct number or API name.
        Sheet tNewSheet = pXSSFWorkbook.createSheet((number + 1) + "." + tStandardApi.getName());

        // Widths come only from template columns 0 to 22, so any product-length columns beyond 22
        // keep the default width.
        setSheetWidthAndHight(tTemplateSheet, tNewSheet);

        // The drop-downs are added before any rows are written because they depend only on the
        // counts, not on cell contents.
        createDropDownMenu(tDataSheet, tTemplateSheet, tNewSheet, tRequestCount, tResponseSuccessCount, tResponseFalseCount);

        // Header rows 0-2 come first. writeStandardAPIDataName starts its first title block at row
        // 3, directly below them.
        writeStandardAPI(pXSSFWorkbook, tTemplateSheet, tNewSheet, tStandardApi, pStandardApiVersion);
        //导出 API 时，把 datanames 与类型对应的上

        writeStandardAPIDataName(pXSSFWorkbook, tTemplateSheet, tNewSheet, tMsgTypeMap, tStandardApiDataNames);


        //设置当前Sheet为默认选中Sheet
        int tNewSheetIdx = pXSSFWorkbook.getSheetIndex(tNewSheet.getSheetName());
        // The active sheet moves to the newest sheet on every call, so the workbook opens on the
        // last sheet added.
        pXSSFWorkbook.setActiveSheet(tNewSheetIdx);

        //隐藏Template Sheet
        pXSSFWorkbook.setSheetHidden(4, true);
    }


    /**
     * <p>Description: 设置下拉式选单</p>
     *
     * @param pDataSheet           data sheet
     * @param pTemplateSheet       template sheet
     * @param pNewSheet            new sheet
     * @param pRequestCount        请求消息数量
     * @param pResponseSuccessCount 正确回应消息数量
     * @param pResponseFalseCount  错误回应消息数量
     */
    private void createDropDownMenu(Sheet pDataSheet, Sheet pTemplateSheet, Sheet pNewSheet, int pRequestCount, int pResponseSuccessCount, int pResponseFalseCount) {
        //设置下拉列表默认框列位置
        int tApiTypeCol = 24;
        // The header-row columns match what writeStandardAPI writes into row 2: 6 sync type, 7
        // paging, 10 batch flag, 11 group, 12 category, 13 message format, 24 API type and 26
        // request method.
        int tRequestMethodCol = 26;
        int tSyncTypeCol = 6;
        int tPagingCol = 7;
        int tIsBtachCol = 10;
        int tGroupCol = 11;
        int tCategoryCol = 12;
        int tMsgFormatCol = 13;
        //设置下拉列表默认框起始与结束位置
        int tRequestFirstRow = 6;
        // A block of n fields spans rows first to first+n-1; a count of zero collapses the range
        // to the first row alone. For example, 3 requests give 6-8.
        int tRequestLastRow = pRequestCount == 0 ? tRequestFirstRow + pRequestCount : tRequestFirstRow + pRequestCount - 1; //request
        // The +4 skips past the last row of the previous block and the three title rows of the
        // next one. With 3 requests and 2 success fields, the success block is 12-13 and the
        // failure block starts at 17; for non-zero counts these are the content rows
        // writeStandardAPIDataName uses.
        int tResponseSuccessFirstRow = tRequestLastRow + 4;
        int tResponseSuccessLastRow = pResponseSuccessCount == 0 ? tResponseSuccessFirstRow + pResponseSuccessCount : tResponseSuccessFirstRow + pResponseSuccessCount - 1; //response success
        int tResponseFalseFirstRow = tResponseSuccessLastRow + 4;
        int tResponseFalseLastRow = pResponseFalseCount == 0 ? tResponseFalseFirstRow + pResponseFalseCount : tResponseFalseFirstRow + pResponseFalseCount - 1;  //response false
        //columns data type列位置
        int tColumnTypeCol = 1;
        int tDataTypeCol = 5;
        int tIsRequiredCol = 6;
        int tIsDatakeyCol = 7;
        int tIsArrayCol = 8;
        int tCFCol = 4;
        //设置数据验证的列表默认框
        CellRangeAddressList tApiTypeRegions = new CellRangeAddressList(2, 2, tApiTypeCol, tApiTypeCol);
        CellRangeAddressList tRequestMethodRegions = new CellRangeAddressList(2, 2, tRequestMethodCol, tRequestMethodCol);
        CellRangeAddressList tSyncTypeRegions = new CellRangeAddressList(2, 2, tSyncTypeCol, tSyncTypeCol);
        CellRangeAddressList tPagingRegions = new CellRangeAddressList(2, 2, tPagingCol, tPagingCol);
        CellRangeAddressList tIsBatchRegions = new CellRangeAddressList(2, 2, tIsBtachCol, tIsBtachCol);
        CellRangeAddressList tGroupRegions = new CellRangeAddressList(2, 2, tGroupCol, tGroupCol);
        CellRangeAddressList tCategoryRegions = new CellRangeAddressList(2, 2, tCategoryCol, tCategoryCol);
        CellRangeAddressList tMsgFormatRegions = new CellRangeAddressList(2, 2, tMsgFormatCol, tMsgFormatCol);
        CellRangeAddressList tRequestColumnTypeRegions = new CellRangeAddressList(tRequestFirstRow, tRequestLastRow, tColumnTypeCol, tColumnTypeCol); //request column type
        CellRangeAddressList tResponseSuccessColumnTypeRegions = new CellRangeAddressList(tResponseSuccessFirstRow, tResponseSuccessLastRow, tColumnTypeCol, tColumnTypeCol); //response success
        CellRangeAddressList tResponseFalseColumnTypeRegions = new CellRangeAddressList(tResponseFalseFirstRow, tResponseFalseLastRow, tColumnTypeCol, tColumnTypeCol);
        CellRangeAddressList tRequestDataTypeRegions = new CellRangeAddressList(tRequestFirstRow, tRequestLastRow, tDataTypeCol, tDataTypeCol); //request data type
        CellRangeAddressList tResponseSuccessDataTypeRegions = new CellRangeAddressList(tResponseSuccessFirstRow, tResponseSuccessLastRow, tDataTypeCol, tDataTypeCol); //response success
        CellRangeAddressList tResponseFalseDataTypeRegions = new CellRangeAddressList(tResponseFalseFirstRow, tResponseFalseLastRow, tDataTypeCol, tDataTypeCol);
        CellRangeAddressList tRequestIsRequiredRegions = new CellRangeAddressList(tRequestFirstRow, tRequestLastRow, tIsRequiredCol, tIsRequiredCol); //request is required
        CellRangeAddressList tResponseSuccessIsRequiredRegions = new CellRangeAddressList(tResponseSuccessFirstRow, tResponseSuccessLastRow, tIsRequiredCol, tIsRequiredCol); //response success
        CellRangeAddressList tResponseFalseIsRequiredRegions = new CellRangeAddressList(tResponseFalseFirstRow, tResponseFalseLastRow, tIsRequiredCol, tIsRequiredCol);
        CellRangeAddressList tRequestIsDatakeyRegions = new CellRangeAddressList(tRequestFirstRow, tRequestLastRow, tIsDatakeyCol, tIsDatakeyCol); //request is datakey
        CellRangeAddressList tResponseSuccessIsDatakeyRegions = new CellRangeAddressList(tResponseSuccessFirstRow, tResponseSuccessLastRow, tIsDatakeyCol, tIsDatakeyCol); //response success
        CellRangeAddressList tResponseFalseIsDatakeyRegions = new CellRangeAddressList(tResponseFalseFirstRow, tResponseFalseLastRow, tIsDatakeyCol, tIsDatakeyCol);
        CellRangeAddressList tRequestIsArrayRegions = new CellRangeAddressList(tRequestFirstRow, tRequestLastRow, tIsArrayCol, tIsArrayCol); //request is array
        CellRangeAddressList tResponseSuccessIsArrayRegions = new CellRangeAddressList(tResponseSuccessFirstRow, tResponseSuccessLastRow, tIsArrayCol, tIsArrayCol); //response success
        CellRangeAddressList tResponseFalseIsArrayRegions = new CellRangeAddressList(tResponseFalseFirstRow, tResponseFalseLastRow, tIsArrayCol, tIsArrayCol);
        // addCellRangeAddress takes (firstRow, firstCol, lastRow, lastCol), a different argument
        // order from the CellRangeAddressList constructor used above.
        CellRangeAddressList tCFRegions = new CellRangeAddressList();//获取单元格区域范围
        tCFRegions.addCellRangeAddress(tRequestFirstRow, tCFCol, tRequestLastRow, tCFCol);
        tCFRegions.addCellRangeAddress(tResponseSuccessFirstRow, tCFCol, tResponseSuccessLastRow, tCFCol);
        tCFRegions.addCellRangeAddress(tResponseFalseFirstRow, tCFCol, tResponseFalseLastRow, tCFCol);

        //设置下拉列表的值
        DataValidationHelper helper = pNewSheet.getDataValidationHelper();

        // Explicit-list constraints store their values inline in the validation formula, which
        // Excel limits to 255 characters in total for all items together.
        String[] tApiTypeList = ApiTypeConstants.API_TYPE_ARRAY;
        DataValidationConstraint tApiTypeConstraint = helper.createExplicitListConstraint(tApiTypeList);

        String[] tRequestMethodList = RequestMethodConstants.REQUEST_METHOD_ARRAY;
        DataValidationConstraint tRequestMethodConstraint = helper.createExplicitListConstraint(tRequestMethodList);

        String[] tIsSyncTypeList = SyncTypeConstants.SYNC_TYPE_ARRAY;
        DataValidationConstraint tSyncTypeConstraint = helper.createExplicitListConstraint(tIsSyncTypeList);

        List<StandardApiPaging> tStandardApiPagingList = standardApiPagingDao.getAll();
        String[] tPagingList = new String[tStandardApiPagingList.size()];
        for (int i = 0; i < tStandardApiPagingList.size(); i++) {
            // Each option reads "id.name", for example "1.X", the same format writeStandardAPI
            // writes into column 7, so the exported value is one of the offered choices.
            tPagingList[i] = tStandardApiPagingList.get(i).getId() + "." + tStandardApiPagingList.get(i).getNameZhTw();
        }
        DataValidationConstraint tPagingConstraint = helper.createExplicitListConstraint(tPagingList);

        // "Y" and "N" match the values writeStandardAPI writes for the batch flag in column 10.
        String[] tIsBatchList = new String[]{"Y", "N"};
        DataValidationConstraint tIsBatchConstraint = helper.createExplicitListConstraint(tIsBatchList);

        // Data-sheet rows 0, 2, 3, 4 and 5 supply the group, message-format, column-type,
        // data-type and required lists. Each row's first cell is skipped by getDropDownData.
        String[] tGroupList = getDropDownData(pDataSheet, 0);
        DataValidationConstraint tGroupConstraint = helper.createExplicitListConstraint(tGroupList);

        List<StandardApiCategory> tStandardApiCategoryList = standardApiCategoryDao.getAll();
        String[] tCategoryList = new String[tStandardApiCategoryList.size()];
        for (int i = 0; i < tStandardApiCategoryList.size(); i++) {
            tCategoryList[i] = tStandardApiCategoryList.get(i).getId() + "." + tStandardApiCategoryList.get(i).getNameZhTw();
        }
        DataValidationConstraint tCategoryConstraint = helper.createExplicitListConstraint(tCategoryList);

        String[] tMsgFormatlist = getDropDownData(pDataSheet, 2);
        DataValidationConstraint tMsgFormatConstraint = helper.createExplicitListConstraint(tMsgFormatlist);

        String[] tColumnTypelist = getDropDownData(pDataSheet, 3);
        DataValidationConstraint tColumnTypeConstraint = helper.createExplicitListConstraint(tColumnTypelist);

        String[] tDataTypelist = getDropDownData(pDataSheet, 4);
        DataValidationConstraint tDataTypeConstraint = helper.createExplicitListConstraint(tDataTypelist);

        String[] tIsRequiredlist = getDropDownData(pDataSheet, 5);
        DataValidationConstraint tIsRequiredConstraint = helper.createExplicitListConstraint(tIsRequiredlist);

        // The only option is "Y" because writeStandardAPIDataName writes "Y" for a data key and
        // leaves the cell blank otherwise.
        String[] tIsDatakeyList = new String[]{"Y"};
        DataValidationConstraint tIsDatakeyConstraint = helper.createExplicitListConstraint(tIsDatakeyList);

        String[] tIsArrayList = new String[]{"Y", "N"};
        DataValidationConstraint tIsArrayConstraint = helper.createExplicitListConstraint(tIsArrayList);


        // 建立数据验证
        DataValidation tApiTypeValidation = helper.createValidation(tApiTypeConstraint, tApiTypeRegions);
        DataValidation tRequestMethodValidation = helper.createValidation(tRequestMethodConstraint, tRequestMethodRegions);
        DataValidation tSyncTypeValidation = helper.createValidation(tSyncTypeConstraint, tSyncTypeRegions);
        DataValidation tPagingValidation = helper.createValidation(tPagingConstraint, tPagingRegions);
        DataValidation tIsBatchValidation = helper.createValidation(tIsBatchConstraint, tIsBatchRegions);
        DataValidation tGroupValidation = helper.createValidation(tGroupConstraint, tGroupRegions);
        DataValidation tCategoryValidation = helper.createValidation(tCategoryConstraint, tCategoryRegions);
        DataValidation tMsgFormatValidation = helper.createValidation(tMsgFormatConstraint, tMsgFormatRegions);
        DataValidation tRequestColumnTypeValidation = helper.createValidation(tColumnTypeConstraint, tRequestColumnTypeRegions);
        DataValidation tResponseSuccessColumnTypeValidation = helper.createValidation(tColumnTypeConstraint, tResponseSuccessColumnTypeRegions);
        DataValidation tResponseFalseColumnTypeValidation = helper.createValidation(tColumnTypeConstraint, tResponseFalseColumnTypeRegions);
        DataValidation tRequestDataTypeValidation = helper.createValidation(tDataTypeConstraint, tRequestDataTypeRegions);
        DataValidation tResponseSuccessDataTypeValidation = helper.createValidation(tDataTypeConstraint, tResponseSuccessDataTypeRegions);
        DataValidation tResponseFalseDataTypeValidation = helper.createValidation(tDataTypeConstraint, tResponseFalseDataTypeRegions);
        DataValidation tRequestIsRequiredValidation = helper.createValidation(tIsRequiredConstraint, tRequestIsRequiredRegions);
        DataValidation tResponseSuccessIsRequiredValidation = helper.createValidation(tIsRequiredConstraint, tResponseSuccessIsRequiredRegions);
        DataValidation tResponseFalseIsRequiredValidation = helper.createValidation(tIsRequiredConstraint, tResponseFalseIsRequiredRegions);
        DataValidation tRequestIsDatakeyValidation = helper.createValidation(tIsDatakeyConstraint, tRequestIsDatakeyRegions);
        DataValidation tResponseSuccessIsDatakeyValidation = helper.createValidation(tIsDatakeyConstraint, tResponseSuccessIsDatakeyRegions);
        DataValidation tResponseFalseDatakeyValidation = helper.createValidation(tIsDatakeyConstraint, tResponseFalseIsDatakeyRegions);
        DataValidation tRequestIsArrayValidation = helper.createValidation(tIsArrayConstraint, tRequestIsArrayRegions);
        DataValidation tResponseSuccessIsArrayValidation = helper.createValidation(tIsArrayConstraint, tResponseSuccessIsArrayRegions);
        DataValidation tResponseFalseArrayValidation = helper.createValidation(tIsArrayConstraint, tResponseFalseIsArrayRegions);

        //增加项目的下拉选项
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

        //添加条件格式化
        pNewSheet.getSheetConditionalFormatting().addConditionalFormatting(tCFRegions.getCellRangeAddresses(), pTemplateSheet.getSheetConditionalFormatting().getConditionalFormattingAt(0).getRule(0));
    }


    /**
     * <p>Description: 取得下拉式选单的数据</p>
     *
     * @param pDataSheet data sheet
     * @param pRowNumber 列
     * @return 下拉式选单的数据(配合字段验证ID、名称等)
     */
    private String[] getDropDownData(Sheet pDataSheet, int pRowNumber) {
        //获取data sheet中指定的Row
        Row row = pDataSheet.getRow(pRowNumber);
        //获取每列内容数量
        int tCellCount = row.getPhysicalNumberOfCells();
        // getPhysicalNumberOfCells counts only defined cells, so the row must have contiguous
        // string cells from index 0. Five defined cells A-E give four values, B-E. A missing row,
        // or a row with no cells, fails here.
        String[] tCellList = new String[tCellCount - 1];
        //循环输出每个Cell的内容(跳过第一个Cell)
        for (int tCellNumber = 1; tCellNumber < tCellCount; tCellNumber++) {
            // getStringCellValue throws on numeric or formula-result cells, so the list cells in
            // the data sheet must hold text.
            tCellList[tCellNumber - 1] = row.getCell(tCellNumber).getStringCellValue();
        }
        return tCellList;
    }


    /**
     * <p>Description: 取得API匯出的Template(档案名称必需是: _EXPORT_TEMPLATE_FILE_NAME)</p>
     *
     * @return XSSFWorkbook
     */
    public XSSFWorkbook getExportTemplateFile() {
        // Any failure, such as a missing resource or an unreadable workbook, is logged and null is
        // returned, which createXSSFWorkbook passes on to its caller.
        try {
            //从文件中读取Excel
            String tTemplateFilePath = ApiMgmtApplicationParameter._FILE_TEMPLATE_PATH + "/" + ApiMgmtApplicationParameter._EXPORT_TEMPLATE_FILE_NAME;
            // Hutool resolves the path as a classpath resource unless it carries a URL or file
            // prefix.
            Resource templateFile = ResourceUtil.getResourceObj(tTemplateFilePath);

            log.info("file path: " + tTemplateFilePath);
            // XSSFWorkbook parses the whole template into memory; only sheets added later through
            // an SXSSF wrapper are streamed.
            XSSFWorkbook tXSSFWorkbook = new XSSFWorkbook(templateFile.getStream());

            return tXSSFWorkbook;

        } catch (Exception e) {
            log.error("Catch exception when export Get Template file.", e);
            return null;
        }
    }


    /**
     * <p>Description: 设置简要API信息</p>
     *
     * @param pDataNameSheet data name sheet
     * @param pObjectMap map Object, key值: name, description, apiTag, requester, provider, projectVersionNameListStr, approvedStatus, projectName,
     *                   version, msgFormat, apiType, remark, syncType, categoryName, tenantId, approvedTime, firstApplicant, lastApplicant, numeric(序号)
     */
    public void setEasyApiInfo(Sheet pDataNameSheet, Map<String, Object> pObjectMap) {
        // "numeric" must be present. The row index is that number plus 1, so sequence 0 lands on
        // row 1 below the header row, and createRow replaces any existing row at that index.
        Row tRow = pDataNameSheet.createRow(Integer.parseInt(pObjectMap.get("numeric").toString()) + 1);
        // Columns 0 to 17 are written in this fixed order, which must match the headers of the
        // target sheet. String.valueOf writes a missing or null value as the text "null".
        int tColumnNumber = 0;
        //API名稱
        Cell tCell = tRow.createCell(tColumnNumber++);
        tCell.setCellValue(String.valueOf(pObjectMap.get("name")));
        //API描述
        tCell = tRow.createCell(tColumnNumber++);
        tCell.setCellValue(String.valueOf(pObjectMap.get("description")));
        //API標籤
        tCell = tRow.createCell(tColumnNumber++);
        tCell.setCellValue(String.valueOf(pObjectMap.get("apiTag")));
        //请求方
        tCell = tRow.createCell(tColumnNumber++);
        tCell.setCellValue(String.valueOf(pObjectMap.get("requester")));
        //提供方
        tCell = tRow.createCell(tColumnNumber++);
        tCell.setCellValue(String.valueOf(pObjectMap.get("provider")));
        //版本名称
        tCell = tRow.createCell(tColumnNumber++);
        tCell.setCellValue(String.valueOf(pObjectMap.get("projectVersionNameListStr")));
        //审批狀態
        tCell = tRow.createCell(tColumnNumber++);
        tCell.setCellValue(String.valueOf(pObjectMap.get("approvedStatus")));
        //项目名称
        tCell = tRow.createCell(tColumnNumber++);
        tCell.setCellValue(String.valueOf(pObjectMap.get("projectName")));
        //API版本
        tCell = tRow.createCell(tColumnNumber++);
        tCell.setCellValue(String.valueOf(pObjectMap.get("version")));
        //消息格式
        tCell = tRow.createCell(tColumnNumber++);
        tCell.setCellValue(String.valueOf(pObjectMap.get("msgFormat")));
        //API类型
        tCell = tRow.createCell(tColumnNumber++);
        // The stored code is turned into its display name. A missing code is passed on as the text
        // "null".
        tCell.setCellValue(ApiTypeConstants.getNameByCode(String.valueOf(pObjectMap.get("apiType"))));
        //API备注
        tCell = tRow.createCell(tColumnNumber++);
        tCell.setCellValue(String.valueOf(pObjectMap.get("remark")));
        //同步模式
        tCell = tRow.createCell(tColumnNumber++);
        tCell.setCellValue(String.valueOf(pObjectMap.get("syncType")));
        //API分類
        tCell = tRow.createCell(tColumnNumber++);
        tCell.setCellValue(String.valueOf(pObjectMap.get("categoryName")));
        //租戶ID
        tCell = tRow.createCell(tColumnNumber++);
        tCell.setCellValue(String.valueOf(pObjectMap.get("tenantId")));
        // 审批时间
        tCell = tRow.createCell(tColumnNumber++);
        // The key comes from the enum's toString, the same key the ApiListVO overload uses when it
        // fills the map.
        tCell.setCellValue(String.valueOf(pObjectMap.get(ApiAttributeEnum.approvedTime.toString())));
        // The last two columns hold the first and last applicants, in that order.
        tCell = tRow.createCell(tColumnNumber++);
        tCell.setCellValue(String.valueOf(pObjectMap.get("firstApplicant")));
        tCell = tRow.createCell(tColumnNumber++);
        tCell.setCellValue(String.valueOf(pObjectMap.get("lastApplicant")));
    }

    /**
     * <p>Description: 设置简要API信息</p>
     *
     * @param pDataNameSheet data name sheet
     * @param bo api list vo
     * @param number 序号
     */
    public void setEasyApiInfo(Sheet pDataNameSheet, ApiListVO bo, Integer number) {

        // Copies the VO fields into the keys read by the map overload, so both overloads produce
        // the same row layout. number becomes the row offset.
        Map<String, Object> apiMap = new HashMap<>();

        apiMap.put("numeric", number); // 序号
        apiMap.put("name", bo.getName()); // API名称
        apiMap.put("apiTag", bo.getTag()); // API标签
        apiMap.put("description", bo.getDescription()); // API描述
        apiMap.put("apiType", bo.getApiType()); // API类型（内部代码）
        apiMap.put("projectName", bo.getProjectName()); // 项目分类名称
        apiMap.put("projectVersionNameListStr", bo.getProjectVersionNameListStr()); // 版本名称
        apiMap.put("version", bo.getVersion()); // API版本
        apiMap.put("approvedStatus", bo.getApprovedStatus()); // 上架状态
        apiMap.put(ApiAttributeEnum.approvedTime.toString(), bo.getApprovedTime()); // 上架时间
        apiMap.put("remark", bo.getRemark()); // 提供方备注
        apiMap.put("syncType", bo.getSyncType()); // 同步模式
        apiMap.put("msgFormat", bo.getMsgFormat()); // 消息格式
        apiMap.put("categoryName", bo.getCategoryName()); // API分类（名称）
        apiMap.put("requester", bo.getRequester());// 请求方
        apiMap.put("provider", bo.getProvider());// 提供方
        apiMap.put("firstApplicant", bo.getFirstApplicant());// 发起人
        apiMap.put("lastApplicant", bo.getLastApplicant());// 申请人
        //租戶ID
        apiMap.put("tenantId", bo.getTenantId()); // 租戶ID

        // Delegates so that the column order is defined in one place.
        this.setEasyApiInfo(pDataNameSheet, apiMap);
    }


    /**
     * <p>Description: 写入标准API内容</p>
     *
     * @param pXSSFWorkbook    xssf workbook
     * @param pTemplateSheet   template sheet
     * @param pNewSheet        new sheet
     * @param pStandardApi     standard API
     * @param pStandardApiVersion standard API version
     */
    private void writeStandardAPI(Workbook pXSSFWorkbook, Sheet pTemplateSheet, Sheet pNewSheet, StandardApi pStandardApi, StandardApiVersion pStandardApiVersion) {

        // Template rows 0 and 1, the titles, are copied with their text.
        for (int tRowNum = 0; tRowNum < 2; tRowNum++) {
            Row tNewRow = pNewSheet.createRow(tRowNum);
            Row tTemplateStandardAPI = pTemplateSheet.getRow(tRowNum);
            copyRow(pXSSFWorkbook, tTemplateStandardAPI, tNewRow, null, true);
        }
        Row tNewRow = pNewSheet.createRow(2);
        // Row 2 copies only the styles and cells, without values. The getCell calls below rely on
        // the template row defining every column from 1 to 28; a column missing there returns null
        // here.
        copyRow(pXSSFWorkbook, pTemplateSheet.getRow(2), tNewRow, null, false);

        //写入API名称等内容
        tNewRow.getCell(1).setCellValue(pStandardApi.getName());//API名称
        tNewRow.getCell(2).setCellValue(pStandardApi.getDescriptionZhTw());//API描述繁中
        tNewRow.getCell(3).setCellValue(pStandardApi.getDescriptionZhCn());//API描述简中
        tNewRow.getCell(4).setCellValue(pStandardApi.getDescriptionEnUs());//API描述英文
        tNewRow.getCell(5).setCellValue(pStandardApiVersion.getVersion());//API版本
        // The sync-type id is converted to its display name, so the cell matches an entry of the
        // sync-type drop-down.
        tNewRow.getCell(6).setCellValue(SyncTypeConstants.getNameByCode(pStandardApi.getStandardApiSyncType().getId()));//同步模式
        // This uses the same "id.name" format as the paging drop-down list built in
        // createDropDownMenu.
        tNewRow.getCell(7).setCellValue(pStandardApi.getStandardApiPaging().getId() + "." + pStandardApi.getStandardApiPaging().getNameZhTw());//是否分页

        tNewRow.getCell(8).setCellValue(pStandardApi.getRequester());//请求方
        tNewRow.getCell(9).setCellValue(pStandardApi.getProvider());//提供放
        // The boolean is written as "Y" or "N", matching the batch drop-down options.
        if (pStandardApi.getIsBatch()) {
            tNewRow.getCell(10).setCellValue("Y");//是否批次作业
        } else {
            tNewRow.getCell(10).setCellValue("N");//是否批次作业
        }
        tNewRow.getCell(11).setCellValue(pStandardApi.getStandardApiGroup().getId() + "." + pStandardApi.getStandardApiGroup().getNameZhTw());//API群组
        tNewRow.getCell(12).setCellValue(pStandardApi.getStandardApiCategory().getId() + "." + pStandardApi.getStandardApiCategory().getNameZhTw());//应用分类

        tNewRow.getCell(13).setCellValue(pStandardApi.getMsgFormat());//消息格式
        tNewRow.getCell(14).setCellValue(pStandardApi.getTagZhTw());//API标签（繁体）
        tNewRow.getCell(15).setCellValue(pStandardApi.getTagZhCn());//API标签（简体）
        tNewRow.getCell(16).setCellValue(pStandardApi.getTagEnUs());//API标签（英文）

        tNewRow.getCell(17).setCellValue(pStandardApi.getRemarkZhTw());//API备注（繁中）
        tNewRow.getCell(18).setCellValue(pStandardApi.getRemarkZhCn());//API备注（简中）
        tNewRow.getCell(19).setCellValue(pStandardApi.getRemarkEnUs());//API备注（英文）

        tNewRow.getCell(20).setCellValue(pStandardApi.getTenantId());//租戶ID
        tNewRow.getCell(21).setCellValue(pStandardApi.getPackageName());//namespace
        // A null idempotency flag is exported the same as false, as "N".
        if (pStandardApiVersion.getIdempotency() != null) {
            if (pStandardApiVersion.getIdempotency()) {
                tNewRow.getCell(22).setCellValue("Y");//是否幂等
            } else {
                tNewRow.getCell(22).setCellValue("N");//是否幂等
            }
        } else {
            tNewRow.getCell(22).setCellValue("N");
        }

        //更新履历
        if (pStandardApiVersion.getUpdateHistory() == null) {
            // A null update history is written as an empty string so the cell holds a string
            // value.
            tNewRow.getCell(23).setCellValue("");
        } else {
            tNewRow.getCell(23).setCellValue(pStandardApiVersion.getUpdateHistory());//更新履历
        }

        //API类型
        int tColumnNumber = 24;//Excel 几列
        // Column 24 always gets the API type name. Columns 25 (path) and 26 (request method) are
        // filled only for "openapi" and otherwise keep the template's blank cells.
        tNewRow.getCell(tColumnNumber).setCellValue(ApiTypeConstants.getNameByCode(pStandardApi.getApiType()));
        if ("openapi".equals(pStandardApi.getApiType())) {

            tColumnNumber++;
            tNewRow.getCell(tColumnNumber).setCellValue(pStandardApi.getApiPath());

            tColumnNumber++;
            tNewRow.getCell(tColumnNumber).setCellValue(RequestMethodConstants.getNameByCode(pStandardApi.getRequestMethod()));
        }

        //项目分类名称
        tColumnNumber = 27;//Excel 几列
        // With no project relations, column 27 gets "Athena" and column 28 stays empty. Otherwise
        // the project comes from the first relation only.
        if (CollUtil.isEmpty(pStandardApi.getProjectVersionRelations())) {
            tNewRow.getCell(tColumnNumber).setCellValue("Athena");
            tNewRow.getCell(tColumnNumber + 1).setCellValue("");

        } else {
            //使用项目版本查询项目名称
            Long projectId = pStandardApi.getProjectVersionRelations().get(0).getProjectId();
            Project project = projectDao.get(projectId);
            tNewRow.getCell(tColumnNumber).setCellValue(project.getProjectName());
            // Version ids are de-duplicated before the lookup; for example, relations with ids 5,
            // 5 and 7 query [5, 7], and the returned names are joined with commas in the order the
            // service returns them.
            List<Long> idList = pStandardApi.getProjectVersionRelations().stream().map(ProjectVersionRelation::getProjectVersionId).distinct().collect(Collectors.toList());
            List<ProjectVersion> projectVersionList = projectVersionService.queryProjectVersionByIdList(idList);
            List<String> nameList = projectVersionList.stream().map(ProjectVersion::getProjectVersionName).collect(Collectors.toList());
            String joinedString = String.join(",", nameList);
            tNewRow.getCell(tColumnNumber + 1).setCellValue(joinedString);
        }

    }


    /**
     * <p>Description: 写入標準 API 欄位資料</p>
     *
     * @param pXSSFWorkbook            xssf workbook
     * @param pTemplateSheet           template sheet
     * @param pNewSheet                new sheet
     * @param pMsgTypeMap              Message type Map
     * @param pStandardApiDataNames standard API data names
     */
    private void writeStandardAPIDataName(Workbook pXSSFWorkbook, Sheet pTemplateSheet, Sheet pNewSheet,
                                          Map<Integer, List<StandardApiDataName>> pMsgTypeMap, List<StandardApiDataName> pStandardApiDataNames) {

        //列开始位置(从0开始)
        int tRequestTitleRow = 3;
        int tRequestRow = 6;
        // Every block has three title rows. For example, with 3 requests and 2 success fields:
        // success titles 9-11 and fields 12-13, failure titles 14-16 and fields from 17.
        int tResponseSuccessTitleRow = 6 + pMsgTypeMap.get(1).size();    //6 + request数量
        int tResponseSuccessRow = tResponseSuccessTitleRow + 3;      //9 + request数量
        int tResponseFalseTitleRow = tResponseSuccessRow + pMsgTypeMap.get(2).size(); //9 + request数量 + response success 数量
        int tResponseFalseRow = tResponseFalseTitleRow + 3;          //12 + request数量 + response success 数量

        //样板中各标题行与字段行的位置
        int tTemplateRequestTitleRow = 3;
        // These are the template rows copied for each block's titles (3-5, 36-38, 54-56). Row 6 is
        // the single template row copied for every field row.
        int tTemplateResponseSuccessTitleRow = 36;
        int tTemplateResponseFalseTitleRow = 54;
        int tTemplateStandardApiDataNameRow = 6;

        // The TreeSet sorts product names in natural order and removes duplicates; each name gets
        // one column from 22 on, so {"B","A"} puts A in column 22 and B in column 23. Natural
        // ordering rejects a null product name.
        TreeSet<String> tTreeSet = collectPrdNames(pStandardApiDataNames);
        Object[] tArray = tTreeSet.toArray();

        int tStartTitleRow = 0;
        int tStartContentRow = 0;
        int tTemplateTitleRow = 0;
        // Every position is computed before the loop from the list sizes, so each block lands in
        // the right place whatever order the map yields its keys.
        for (Integer tInteger : pMsgTypeMap.keySet()) {

            List<StandardApiDataName> tStandardApiDataNames = pMsgTypeMap.get(tInteger);

            //标题行起始与内容行起始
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

            // This copies the three title rows with their text, advancing through consecutive
            // template rows so each new title row gets its own template row.
            for (int tStartRow = tStartTitleRow; tStartRow < tStartContentRow; tStartRow++) {

                Row tNewRow = pNewSheet.createRow(tStartRow);
                Row tTemplateStandardAPI = pTemplateSheet.getRow(tTemplateTitleRow);
                copyRow(pXSSFWorkbook, tTemplateStandardAPI, tNewRow, null, true);

                //标题最后一行写入产品名称
                if (tStartRow + 1 == tStartContentRow) {
                    for (int ii = 0, tSize = tArray.length; ii < tSize; ii++) {
                        if (null == tNewRow.getCell(22 + ii)) {
                            tNewRow.createCell(22 + ii);
                        }
                        tNewRow.getCell(22 + ii).setCellValue((String) tArray[ii]);
                    }
                }

                tTemplateTitleRow++;
            }

            //合并单元格
            pNewSheet.addMergedRegion(new CellRangeAddress(tStartTitleRow, tStartTitleRow, 1, 2));
            pNewSheet.addMergedRegion(new CellRangeAddress(tStartTitleRow + 1, tStartTitleRow + 1, 1, 3));
            //API数据
            CellStyle tAPIDataNameStyle = newAPIDataNameStyle(pXSSFWorkbook, pTemplateSheet.getRow(tTemplateStandardApiDataNameRow));
            // tIndex walks the field list while tRow walks the sheet rows, starting at the block's
            // first content row.
            for (int tIndex = 0, tRow = tStartContentRow; tIndex < tStandardApiDataNames.size(); tIndex++, tRow++) {

                Row tNewRow = pNewSheet.createRow(tRow);
                copyRow(pXSSFWorkbook, pTemplateSheet.getRow(tTemplateStandardApiDataNameRow), tNewRow, tAPIDataNameStyle, false);

                StandardApiDataName tStandardApiDataName = tStandardApiDataNames.get(tIndex);

                // 设置 is key
                if (tStandardApiDataName.getIsBusinesskey() != null && tStandardApiDataName.getIsBusinesskey()) {
                    tNewRow.getCell(0).setCellValue("Y");
                }


                //设置字段类型
                tNewRow.getCell(1).setCellValue(tStandardApiDataName.getColumnType());
                //设置父层字段名称
                if (tStandardApiDataName.getParent() != null) {
                    tNewRow.getCell(2).setCellValue(tStandardApiDataName.getParent().getStandardDataName());
                }


                // The formula below looks up field names in column A of the sheet at index 2 of
                // the output workbook, so its name is read at run time and not fixed in the
                // formula.
                String tDataNameSheetName = pXSSFWorkbook.getSheetAt(2).getSheetName();
                //Data Sheet下拉选单中，存在的字段DataName
                // 节点中定义的关键字是可以使用的。
                int tCheckRow = tRow + 1;
                // The result is "NEW" when E is blank. It is empty when E exactly matches (EXACT,
                // so case-sensitive) any value in the lookup sheet's column A, when E is EntId,
                // CompanyId or PlantId and B is "datakey", or when B is "H"; anything else gives
                // "NEW". %1$s is the sheet name and %2$d the row.
                String tFormulaFormat = "IF(ISBLANK(E%2$d),\"NEW\",IF(OR(SUMPRODUCT(--(EXACT(%1$s!A:A,E%2$d))),AND(OR(E%2$d=\"EntId\",E%2$d=\"CompanyId\",E%2$d=\"PlantId\"),B%2$d=\"datakey\"),B%2$d=\"H\"),\"\",\"NEW\"))";
                String tCheckDataNameFormula = String.format(tFormulaFormat, tDataNameSheetName, tCheckRow);
                tNewRow.getCell(3).setCellFormula(tCheckDataNameFormula);

                //设置字段名称
                tNewRow.getCell(4).setCellValue(tStandardApiDataName.getStandardDataName());
                //设置字段数据类型
                tNewRow.getCell(5).setCellValue(tStandardApiDataName.getDataType());
                //设置是否为必要
                if (tStandardApiDataName.getIsRequired()) {
                    tNewRow.getCell(6).setCellValue(IsRequiredEnum.Y.toString());
                } else {
                    tNewRow.getCell(6).setCellValue(IsRequiredEnum.N.toString());
                }

                //是否数据键
                if (tStandardApiDataName.getIsDatakey() != null && tStandardApiDataName.getIsDatakey()) {
                    tNewRow.getCell(7).setCellValue("Y");
                }
                //是否阵列
                if (tStandardApiDataName.getIsArray() != null && tStandardApiDataName.getIsArray()) {
                    tNewRow.getCell(8).setCellValue("Y");
                }
                //排序
                if (tStandardApiDataName.getCanSort() != null && tStandardApiDataName.getCanSort()) {
                    tNewRow.getCell(9).setCellValue("Y");
                }
                //过滤
                if (tStandardApiDataName.getCanFilter() != null && tStandardApiDataName.getCanFilter()) {
                    tNewRow.getCell(10).setCellValue("Y");
                }
                // 描述
                tNewRow.getCell(11).setCellValue(tStandardApiDataName.getDescriptionZhTw());
                tNewRow.getCell(12).setCellValue(tStandardApiDataName.getDescriptionZhCn());
                tNewRow.getCell(13).setCellValue(tStandardApiDataName.getDescriptionEnUs());


                //其它栏位
                tNewRow.getCell(14).setCellValue(tStandardApiDataName.getValue());//字段数值
                //备注
                if (tStandardApiDataName.getRemarkZhTw() != null) {
                    tNewRow.getCell(15).setCellValue(tStandardApiDataName.getRemarkZhTw());
                }
                if (tStandardApiDataName.getRemarkZhCn() != null) {
                    tNewRow.getCell(16).setCellValue(tStandardApiDataName.getRemarkZhCn());
                }
                if (tStandardApiDataName.getRemarkEnUs() != null) {
                    tNewRow.getCell(17).setCellValue(tStandardApiDataName.getRemarkEnUs());
                }

                //枚举值、说明
                if (tStandardApiDataName.getListEnumZhTw() != null) {
                    tNewRow.getCell(18).setCellValue(tStandardApiDataName.getListEnumZhTw());
                }
                if (tStandardApiDataName.getListEnumZhCn() != null) {
                    tNewRow.getCell(19).setCellValue(tStandardApiDataName.getListEnumZhCn());
                }
                if (tStandardApiDataName.getListEnumEn() != null) {
                    tNewRow.getCell(20).setCellValue(tStandardApiDataName.getListEnumEn());
                }

                //更新履历
                if (tStandardApiDataName.getUpdateHistory() == null) {
                    tNewRow.getCell(21).setCellValue("");
                } else {
                    tNewRow.getCell(21).setCellValue(tStandardApiDataName.getUpdateHistory());//更新履历
                }

                //产品依赖字段长度
                //(1) 取得产品长度
                //(2) 把显示的依赖名称显示
                //(3) 把字段长度填入
                for (int ii = 0; ii < tArray.length; ii++) {
                    //外层遍历所有产品，内层比较DataName的产品名称

                    ProductApiDataName[] tProductApiDataNames = filterProductApiDataName(tStandardApiDataName.getProductApiDataNames(), (String) tArray[ii]);

                    // When a product appears several times on one field, only the first entry is
                    // used.
                    if (0 < tProductApiDataNames.length) {
                        //注意，长度的内容可能为空
                        if (null == tProductApiDataNames[0].getLength()) {
                            continue;
                        }

                        String tStrLi = "";
                        if ("string".equals(tStandardApiDataName.getDataType())) {
                            tStrLi = tProductApiDataNames[0].getLength().toString();

                        } else if ("numeric".equals(tStandardApiDataName.getDataType())) {
                            tStrLi = tProductApiDataNames[0].getLength() + "," + tProductApiDataNames[0].getPrecision();

                        }
                        if (null == tNewRow.getCell(22 + ii)) {
                            tNewRow.createCell(22 + ii);
                        }
                        tNewRow.getCell(22 + ii).setCellValue(tStrLi);
                    }

                }
            }//for
        }


    }


    /**
     * <p>Description: 设置工作台列宽</p>
     *
     * @param pTemplateSheet template sheet
     * @param pNewSheet      new sheet
     */
    private void setSheetWidthAndHight(Sheet pTemplateSheet, Sheet pNewSheet) {
        // The loop is inclusive, so 23 columns (0-22) take the template width.
        for (int tColumnNumber = 0; tColumnNumber <= 22; tColumnNumber++) {
            pNewSheet.setColumnWidth(tColumnNumber, pTemplateSheet.getColumnWidth(tColumnNumber));
        }
    }


    /**
     * <p>Description: 拷贝当前行</p>
     *
     * @param pWorkbook      workbook
     * @param pTemplateRow   template row
     * @param pNewRow        new row
     * @param pNewstyle      new style
     * @param pCopyValueFlag 是否拷贝数值标记
     */
    private void copyRow(Workbook pWorkbook, Row pTemplateRow, Row pNewRow, CellStyle pNewstyle, boolean pCopyValueFlag) {
        // cellIterator yields only the cells defined in the template row. Gaps stay absent in the
        // new row, so a later getCell on such an index returns null.
        Iterator<Cell> tCellIt = pTemplateRow.cellIterator();
        while (tCellIt.hasNext()) {
            Cell tTemplateCell = tCellIt.next();
            // The new cell keeps the template cell's column index, so the layout is preserved
            // column for column.
            Cell tNewCell = pNewRow.createCell(tTemplateCell.getColumnIndex());
            copyCell(pWorkbook, tTemplateCell, tNewCell, pNewstyle, pCopyValueFlag);
        }
    }


    /**
     * <p>Description: 拷贝当前cell</p>
     *
     * @param pXSSFWorkbook xssf workbook
     * @param pTemplateCell template cell
     * @param pNewCell      new cell
     * @param pNewstyle     new style
     * @param copyValueFlag 是否拷贝数值标记
     */
    private void copyCell(Workbook pXSSFWorkbook, Cell pTemplateCell, Cell pNewCell, CellStyle pNewstyle, boolean copyValueFlag) {

        // With a shared style, only columns below 22 receive it, and product-length cells keep the
        // default style. Without one, each cell gets a freshly cloned style with wrap text on, so
        // every copied cell adds a style to the workbook.
        if (pNewstyle != null) {
            if (pNewCell.getColumnIndex() < 22) {
                pNewCell.setCellStyle(pNewstyle);
            }
        } else {
            CellStyle tNewstyle = pXSSFWorkbook.createCellStyle();
            tNewstyle.cloneStyleFrom(pTemplateCell.getCellStyle());
            tNewstyle.setWrapText(true);
            pNewCell.setCellStyle(tNewstyle);
        }

        //设置超连结
        if (pTemplateCell.getHyperlink() != null) {
            // Hyperlinks are carried over from the template cell whether or not the value is
            // copied.
            pNewCell.setHyperlink(pTemplateCell.getHyperlink());
        }

        //复制值
        if (copyValueFlag) {
            // The value is copied as rich text so formatting runs are kept. POI throws on numeric
            // template cells, so the title cells copied with values must hold text or be blank.
            pNewCell.setCellValue(pTemplateCell.getRichStringCellValue());
        }

    }


    /**
     * 搜集产品名称组
     *
     * @param pStandardApiDataNames p standard api data names
     * @return 产品依赖名称组
     */
    private TreeSet<String> collectPrdNames(List<StandardApiDataName> pStandardApiDataNames) {

        // Null product lists are treated as empty, and the result holds each distinct product name
        // once, in sorted order.
        TreeSet<String> tPrdNms = Sets.newTreeSet();
        for (StandardApiDataName tStandardApiDataName : pStandardApiDataNames) {
            List<ProductApiDataName> tProductApiDataNames = tStandardApiDataName.getProductApiDataNames();
            for (ProductApiDataName tProductApiDataName : CollUtil.emptyIfNull(tProductApiDataNames)) {
                String tPrdNm = tProductApiDataName.getProductName();
                tPrdNms.add(tPrdNm);
            }
        }
        return tPrdNms;
    }

    /**
     * 过滤出产品的依赖字段
     *
     * @param pList product api data names
     * @param pPrdName p prd name
     * @return the product api data name []
     */
    private ProductApiDataName[] filterProductApiDataName(List<ProductApiDataName> pList, final String pPrdName) {

        // pPrdName comes from the non-null TreeSet entries, so equals is called on a non-null
        // value. A null pList yields an empty array.
        return CollUtil.emptyIfNull(pList).stream()
                .filter(tProductApiDataName -> pPrdName.equals(tProductApiDataName.getProductName()))
                .toArray(ProductApiDataName[]::new);

    }


    /**
     * 产生输出 Sheet 的字段样式
     *
     * @param pXSSFWorkbook XSSFWorkbook 对象
     * @param pTemplateRow  样板的 row
     * @return CellStyle
     */
    private CellStyle newAPIDataNameStyle(Workbook pXSSFWorkbook, Row pTemplateRow) {
        // The style is cloned from cell 0 of the template field row with wrap text added, so all
        // field cells below column 22 share column 0's formatting rather than their own template
        // column's formatting.
        CellStyle tNewstyle = pXSSFWorkbook.createCellStyle();
        Cell tCell = pTemplateRow.getCell(0);
        tNewstyle.cloneStyleFrom(tCell.getCellStyle());
        tNewstyle.setWrapText(true);
        return tNewstyle;
    }


}
