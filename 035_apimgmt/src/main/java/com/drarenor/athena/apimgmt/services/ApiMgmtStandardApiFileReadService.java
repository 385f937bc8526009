/*
 * Opens an uploaded workbook, reads the API row of a sheet for basic info, and converts a sheet
 * into a Jackson ObjectNode that the spec analyze service consumes. It also writes check results
 * and duplicate marks back into workbooks. toSpec walks the rows once and treats every non-data,
 * non-blank row as a title row. It counts those title rows in threes to switch the target block,
 * and attaches data rows to a parent found by name within the current block. uploadCheckResult
 * builds check results as string maps, and writeImportErrorFile flattens them into a sheet.
 */
package com.drarenor.athena.apimgmt.services;

import com.drarenor.athena.apimgmt.constants.ApiTypeConstants;
import com.drarenor.athena.apimgmt.constants.SyncTypeConstants;
import com.drarenor.athena.apimgmt.dao.ApiMgmtWrongDescriptionDao;
import com.drarenor.athena.apimgmt.enums.APIExportImportEnums;
import com.drarenor.athena.apimgmt.enums.ApiAttributeEnum;
import com.drarenor.athena.apimgmt.enums.LocaleEnum;
import com.drarenor.athena.apimgmt.model.StandardApi;
import com.drarenor.athena.apimgmt.model.StandardApiDataName;
import com.drarenor.athena.apimgmt.model.WrongDescription;
import com.drarenor.athena.apimgmt.util.StringUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Reads API spec sheets in the layout that ApiMgmtStandardApiExportService writes (row 2 the API, from row 3 the
 * request, success and failure blocks of three title rows and the data name rows), turns each sheet into the JSON
 * spec of ApiSpec/Save and lets ApiMgmtStandardApiSpecAnalyzeService fill the API; and records check results.
 */
@Slf4j
@Service
public class ApiMgmtStandardApiFileReadService {

    /**
     * These are zero-based POI indexes, so row 2 is the third sheet row.
     */
    private static final int API_ROW = 2;
    private static final int FIRST_TITLE_ROW = 3;
    /**
     * toSpec counts non-blank title rows in groups of this size to decide when a new block begins.
     */
    private static final int TITLE_ROWS = 3;
    /**
     * Product precision columns start here, both in title rows (product names) and in data rows
     * (values).
     */
    private static final int PRODUCT_COLUMN = 22;
    /**
     * Matched as a whole string, ignoring case, against the trimmed column-type cell. For example,
     * "mf" and "2DF" match, while "X" does not, so a row with "X" is treated as a title row.
     */
    private static final String COLUMN_TYPE_PATTERN = "(?i)(P|H|HF|M|MF|D|DF|SD|SDF|[0-9]D|[0-9]DF|E|DATAKEY)";

    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * DataFormatter returns each cell's displayed text, so numbers and dates arrive as formatted
     * strings rather than raw values.
     */
    private final DataFormatter formatter = new DataFormatter();

    @Autowired
    private ApiMgmtWrongDescriptionDao wrongDescriptionDao;
    @Autowired
    private ApiMgmtStandardApiSpecAnalyzeService specAnalyzeService;

    /**
     * Chooses the POI implementation by extension, ignoring case. Any other type, null included,
     * throws IllegalArgumentException.
     */
    public Workbook getWorkBook(String pFileType, InputStream pInputStream) throws Exception {
        if ("xls".equalsIgnoreCase(pFileType)) {
            return new HSSFWorkbook(pInputStream);
        } else if ("xlsx".equalsIgnoreCase(pFileType)) {
            return new XSSFWorkbook(pInputStream);
        }
        throw new IllegalArgumentException("不支持的文件类型: " + pFileType);
    }

    /**
     * Name, tenant and version of the sheet's API only; a missing name or version is reported under RESULT_MESSAGE.
     */
    public Map<String, String> setStandardApiBasicInfo(StandardApi pStandardApi, String pUserName, Sheet pSheet) {
        // An empty returned map means the sheet passed. On failure, pStandardApi is left
        // untouched.
        Map<String, String> tResult = new HashMap<>();
        Row tRow = pSheet.getRow(API_ROW);
        // The name comes from column B and the version from column F of the API row. A missing API
        // row yields empty text and so takes the failure path.
        String tName = text(tRow, 1);
        String tVersion = text(tRow, 5);
        if (StringUtil.isEmptyOrSpace(tName) || StringUtil.isEmptyOrSpace(tVersion)) {
            tResult.put(APIExportImportEnums.RESULT_MESSAGE.toString(), "Sheet " + pSheet.getSheetName() + ": API名稱或版本未填寫");
            return tResult;
        }
        pStandardApi.setName(tName.trim());
        // A blank tenant cell becomes an empty string; otherwise the trimmed text is used.
        pStandardApi.setTenantId(StringUtil.isEmptyOrSpace(text(tRow, 20)) ? "" : text(tRow, 20).trim());
        com.drarenor.athena.apimgmt.model.StandardApiVersion tVersionModel = new com.drarenor.athena.apimgmt.model.StandardApiVersion();
        tVersionModel.setVersion(tVersion.trim());
        tVersionModel.setApplicant(pUserName);
        pStandardApi.addStandardApiVersion(tVersionModel);
        return tResult;
    }

    public List<Map<String, String>> setStandardApi(StandardApi pStandardApi, String pUserName, Sheet pSheet, String pLocale) throws Exception {
        // The spec is rebuilt from the sheet on every call, so calling both this and
        // setStandardApiDataName parses the sheet twice.
        return specAnalyzeService.setStandardApi(pStandardApi, toSpec(pSheet), pLocale);
    }

    public List<Map<String, String>> setStandardApiDataName(StandardApi pStandardApi, Map<String, StandardApiDataName> pAddDataName, Sheet pSheet,
                                                            Boolean pCheckDataName, String pLocale, boolean pSkipReview, String pUserId) throws Exception {
        return specAnalyzeService.setStandardApiDataName(pStandardApi, toSpec(pSheet), pAddDataName, pLocale);
    }

    /**
     * Adds a check result: the check item, the wrong description and solution of pWrongDescriptionId in the
     * locale, the data name and the cell position.
     */
    public void uploadCheckResult(List<Map<String, String>> pResult, String pCheckItem, Long pWrongDescriptionId, String pDataName,
                                  int pRow, int pColumn, String pLocale) {
        Map<String, String> tCheck = new LinkedHashMap<>();
        tCheck.put(ApiAttributeEnum.checkResult.toString(), pCheckItem);
        tCheck.put("dataName", pDataName);
        tCheck.put("row", String.valueOf(pRow));
        tCheck.put("column", String.valueOf(pColumn));
        // A null id skips the lookup. Both a null id and an id with no stored description fall
        // back to the check item as the description and write no solution key.
        WrongDescription tWrong = pWrongDescriptionId == null ? null : wrongDescriptionDao.get(pWrongDescriptionId);
        if (tWrong != null) {
            // zh_TW and en_US pick their own texts. Any other locale, null included, gets the Chs
            // texts.
            boolean tTw = LocaleEnum.ZH_TW.getType().equals(pLocale);
            boolean tEn = LocaleEnum.EN_US.getType().equals(pLocale);
            tCheck.put("description", tTw ? tWrong.getWrongDescCht() : tEn ? tWrong.getWrongDescEn() : tWrong.getWrongDescChs());
            tCheck.put("solution", tTw ? tWrong.getSolutionCht() : tEn ? tWrong.getSolutionEn() : tWrong.getSolutionChs());
        } else {
            tCheck.put("description", pCheckItem);
        }
        log.debug("check result: {}", tCheck);
        pResult.add(tCheck);
    }

    /**
     * One row per failed check: API ("name/version"), check item, data name, description, solution.
     */
    public void writeImportErrorFile(Sheet pSheet, Map<String, List<Map<String, String>>> pErrors) {
        // Columns 1 to 4 are read from each check map under these same texts. A check without a
        // solution entry therefore passes null for that cell.
        String[] tTitles = {"API", "checkResult", "dataName", "description", "solution"};
        Row tTitle = pSheet.createRow(0);
        for (int i = 0; i < tTitles.length; i++) {
            tTitle.createCell(i).setCellValue(tTitles[i]);
        }
        // Rows are numbered continuously across all APIs, starting below the header, in the map's
        // iteration order.
        int tRowNum = 1;
        for (Map.Entry<String, List<Map<String, String>>> tEntry : pErrors.entrySet()) {
            for (Map<String, String> tError : tEntry.getValue()) {
                Row tRow = pSheet.createRow(tRowNum++);
                tRow.createCell(0).setCellValue(tEntry.getKey());
                for (int i = 1; i < tTitles.length; i++) {
                    tRow.createCell(i).setCellValue(tError.get(tTitles[i]));
                }
            }
        }
    }

    /**
     * Marks the API row of a sheet that repeats an existing API: the duplicate type (1 draft, 2 under review, 3
     * developing, 4 confirmed, 5 another user's API, with that user) in a highlighted cell after the API columns.
     */
    public void addDuplicateDescription(Workbook pWorkbook, Sheet pSheet, String pDuplicateType, String pOtherUser) {
        String tText;
        // String.valueOf turns null into "null", which falls to the default case along with any
        // unknown code.
        switch (String.valueOf(pDuplicateType)) {
            case "1":
                tText = ApiAttributeEnum.DraftDuplicate.toString();
                break;
            case "2":
                tText = ApiAttributeEnum.UnderReviewDuplicate.toString();
                break;
            case "3":
                tText = ApiAttributeEnum.DevelopingDuplicate.toString();
                break;
            case "4":
                tText = ApiAttributeEnum.ConfirmedDuplicate.toString();
                break;
            default:
                // Type 5 and any other value show the other user's name. A null user reads as
                // "null".
                tText = ApiAttributeEnum.OtherUserDuplicate + ": " + pOtherUser;
        }
        CellStyle tStyle = pWorkbook.createCellStyle();
        tStyle.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
        tStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        Row tRow = pSheet.getRow(API_ROW);
        // getLastCellNum is one past the last used cell. Writing at that position, or at column 29
        // if that is further right, overwrites no existing cell. The sheet must have an API row.
        Cell tCell = tRow.createCell(Math.max(tRow.getLastCellNum(), 29));
        tCell.setCellValue(tText);
        tCell.setCellStyle(tStyle);
    }

    /**
     * The sheet as the JSON spec of ApiSpec/Save.
     */
    protected ObjectNode toSpec(Sheet pSheet) {
        ObjectNode tSpec = mapper.createObjectNode();
        Row tRow = pSheet.getRow(API_ROW);
        tSpec.put(ApiAttributeEnum.apiName.toString(), text(tRow, 1));
        multiLang(tSpec, ApiAttributeEnum.apiDescriptionMultilingual.toString(), tRow, 2);
        tSpec.put(ApiAttributeEnum.apiVersion.toString(), text(tRow, 5));
        // Only an invoke type whose code equals the FASYNC code gives "fasync". Any other or
        // unknown name becomes "sync".
        tSpec.put(ApiAttributeEnum.invokeType.toString(), SyncTypeConstants.FASYNC_CODE.equals(SyncTypeConstants.getCodeByName(text(tRow, 6))) ? "fasync" : "sync");
        // The paging, group and category cells hold "code.name" choices, and code() keeps the
        // leading number (0 when it cannot be read).
        tSpec.put(ApiAttributeEnum.paging.toString(), code(text(tRow, 7)));
        tSpec.put(ApiAttributeEnum.requester.toString(), text(tRow, 8));
        tSpec.put(ApiAttributeEnum.provider.toString(), text(tRow, 9));
        // Y/N flags accept "y" or "Y". Anything else, blank included, becomes "N".
        tSpec.put(ApiAttributeEnum.isBatch.toString(), "Y".equalsIgnoreCase(text(tRow, 10)) ? "Y" : "N");
        tSpec.put(ApiAttributeEnum.group.toString(), code(text(tRow, 11)));
        tSpec.put(ApiAttributeEnum.categoryId.toString(), code(text(tRow, 12)));
        tSpec.put(ApiAttributeEnum.msgFormat.toString(), text(tRow, 13));
        multiLang(tSpec, ApiAttributeEnum.apiTagMultilingual.toString(), tRow, 14);
        multiLang(tSpec, ApiAttributeEnum.apiRemarkMultilingual.toString(), tRow, 17);
        tSpec.put(ApiAttributeEnum.tenantId.toString(), text(tRow, 20));
        tSpec.put(ApiAttributeEnum.packageName.toString(), text(tRow, 21));
        tSpec.put(ApiAttributeEnum.idempotency.toString(), "Y".equalsIgnoreCase(text(tRow, 22)) ? "Y" : "N");
        tSpec.put(ApiAttributeEnum.editHistory.toString(), text(tRow, 23));
        ObjectNode tExtend = tSpec.putObject(ApiAttributeEnum.apiExtend.toString());
        // apiType maps the displayed name back to its code through ApiTypeConstants.
        tExtend.put("apiType", ApiTypeConstants.getCodeByName(text(tRow, 24)));
        tExtend.put("apiPath", text(tRow, 25));
        tExtend.put("requestMethod", text(tRow, 26));

        // The order of these names is the order of blocks in the sheet. The first three title rows
        // open the request block, the next three the success block, and the next three the failure
        // block.
        String[] tBlocks = {"requestMessageSpec", "responseMessageSuccessSpec", "responseMessageFailedSpec"};
        // tTitleRows counts the non-blank title rows seen so far. tProducts holds the product
        // names of the latest title row that listed any. tByName maps data names of the current
        // block to their nodes, for parent lookup.
        int tTitleRows = 0;
        List<String> tProducts = new ArrayList<>();
        Map<String, ObjectNode> tByName = new HashMap<>();
        ArrayNode tCurrent = null;
        // getLastRowNum is zero-based and inclusive. Missing rows come back null, and text and
        // blank both handle null.
        for (int i = FIRST_TITLE_ROW; i <= pSheet.getLastRowNum(); i++) {
            Row tDataRow = pSheet.getRow(i);
            String tColumnType = text(tDataRow, 1);
            String tDataName = text(tDataRow, 4);
            // A data row needs a non-blank data name in column E and a recognised column type in
            // column B. Every other row is a title row or a blank row.
            boolean tIsData = !StringUtil.isEmptyOrSpace(tDataName) && tColumnType.trim().matches(COLUMN_TYPE_PATTERN);
            if (!tIsData) {
                // every block starts with three title rows, also when the block before it has no data rows
                if (blank(tDataRow)) {
                    continue;
                }
                // For example, title count 0 opens requestMessageSpec, count 3 opens
                // responseMessageSuccessSpec, and count 6 opens responseMessageFailedSpec. From
                // count 9 on, 9 / 3 = 3 is not below 3, so extra title rows only update the
                // product list. Clearing tByName keeps parent lookups from crossing blocks.
                if (tTitleRows % TITLE_ROWS == 0 && tTitleRows / TITLE_ROWS < tBlocks.length) {
                    tCurrent = tSpec.putArray(tBlocks[tTitleRows / TITLE_ROWS]);
                    tByName.clear();
                }
                tTitleRows++;
                // A title row with no names from column 22 onward keeps the previous product list.
                tProducts = products(tDataRow, tProducts);
                continue;
            }
            ObjectNode tNode = mapper.createObjectNode();
            tNode.put(ApiAttributeEnum.isBusinessKey.toString(), "Y".equalsIgnoreCase(text(tDataRow, 0)) ? "Y" : "N");
            tNode.put(ApiAttributeEnum.columnType.toString(), tColumnType.trim());
            tNode.put(ApiAttributeEnum.dataName.toString(), tDataName.trim());
            tNode.put(ApiAttributeEnum.dataType.toString(), text(tDataRow, 5));
            tNode.put(ApiAttributeEnum.isRequired.toString(), "Y".equalsIgnoreCase(text(tDataRow, 6)) ? "Y" : "N");
            tNode.put(ApiAttributeEnum.isDatakey.toString(), "Y".equalsIgnoreCase(text(tDataRow, 7)) ? "Y" : "N");
            tNode.put(ApiAttributeEnum.isArray.toString(), "Y".equalsIgnoreCase(text(tDataRow, 8)) ? "Y" : "N");
            tNode.put(ApiAttributeEnum.canSort.toString(), "Y".equalsIgnoreCase(text(tDataRow, 9)) ? "Y" : "N");
            tNode.put(ApiAttributeEnum.canFilter.toString(), "Y".equalsIgnoreCase(text(tDataRow, 10)) ? "Y" : "N");
            multiLang(tNode, ApiAttributeEnum.dataDescriptionMultilingual.toString(), tDataRow, 11);
            tNode.put("value", text(tDataRow, 14));
            multiLang(tNode, ApiAttributeEnum.dataNameRemarkMultilingual.toString(), tDataRow, 15);
            multiLang(tNode, ApiAttributeEnum.listEnumMultilingual.toString(), tDataRow, 18);
            tNode.put(ApiAttributeEnum.editHistory.toString(), text(tDataRow, 21));
            ObjectNode tPrecision = tNode.putObject(ApiAttributeEnum.productPrecision.toString());
            // Precision values are read from the same columns as the product names. For example,
            // products [A, B] read columns 22 and 23, and blank cells are left out.
            for (int p = 0; p < tProducts.size(); p++) {
                String tValue = text(tDataRow, PRODUCT_COLUMN + p);
                if (!StringUtil.isEmptyOrSpace(tValue)) {
                    tPrecision.put(tProducts.get(p), tValue);
                }
            }
            // The parent is the column C name looked up among earlier data rows of this block, so
            // a parent must appear above its child. An unknown or blank parent puts the node at
            // the top level.
            ObjectNode tParent = tByName.get(text(tDataRow, 2).trim());
            if (tParent != null) {
                // withArray creates the childrens array the first time a child is added.
                tParent.withArray("childrens").add(tNode);
            } else if (tCurrent != null) {
                // Data rows that come before the first title row have no block and are not added
                // to the spec.
                tCurrent.add(tNode);
            }
            // A repeated data name replaces the earlier entry, so later children attach to the
            // most recent row with that name.
            tByName.put(tDataName.trim(), tNode);
        }
        // Blocks the sheet never reached still appear in the spec, as empty arrays.
        for (String tName : tBlocks) {
            if (!tSpec.has(tName)) {
                tSpec.putArray(tName);
            }
        }
        return tSpec;
    }

    /**
     * Reads names rightward from column 22 until the first blank cell or the row's end. For
     * example, names in columns 22 and 23 followed by a blank column 24 give two products. An
     * empty result returns pProducts unchanged.
     */
    private List<String> products(Row pTitleRow, List<String> pProducts) {
        List<String> tProducts = new ArrayList<>();
        for (int c = PRODUCT_COLUMN; c < Math.max(pTitleRow.getLastCellNum(), PRODUCT_COLUMN); c++) {
            String tName = text(pTitleRow, c);
            if (StringUtil.isEmptyOrSpace(tName)) {
                break;
            }
            tProducts.add(tName.trim());
        }
        return tProducts.isEmpty() ? pProducts : tProducts;
    }

    /**
     * A null row, or one whose existing cells all format to blank text, counts as blank.
     */
    private boolean blank(Row pRow) {
        if (pRow != null) {
            for (Cell tCell : pRow) {
                if (!formatter.formatCellValue(tCell).isBlank()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reads three consecutive columns as zh_TW, zh_CN and en_US. For example, a first column of 2
     * reads columns 2, 3 and 4.
     */
    private void multiLang(ObjectNode pNode, String pName, Row pRow, int pFirstColumn) {
        ObjectNode tLang = pNode.putObject(pName);
        tLang.put("zh_TW", text(pRow, pFirstColumn));
        tLang.put("zh_CN", text(pRow, pFirstColumn + 1));
        tLang.put("en_US", text(pRow, pFirstColumn + 2));
    }

    /**
     * "3.名稱" gives 3.
     */
    private long code(String pText) {
        // Keeps the text before the first dot, or the whole text when there is no dot. For
        // example, "12" gives 12 and "abc" gives 0.
        String tCode = pText.contains(".") ? pText.substring(0, pText.indexOf('.')) : pText;
        try {
            return Long.parseLong(tCode.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Returns an empty string for a missing row or cell, so callers never receive null.
     */
    private String text(Row pRow, int pColumn) {
        if (pRow == null || pRow.getCell(pColumn) == null) {
            return "";
        }
        return formatter.formatCellValue(pRow.getCell(pColumn));
    }
}
