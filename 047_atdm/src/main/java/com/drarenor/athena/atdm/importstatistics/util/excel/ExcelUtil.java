/*
 * Adds data-validation rules to a rectangular cell range of a sheet: text length, any decimal
 * number, a date window or a pick list, each with a localized error message. A further helper
 * prefixes header text with a red asterisk. Each rule method builds its constraint from the
 * sheet's own DataValidationHelper and passes it to addValidation, which attaches it with an error
 * box turned on. Row and column bounds are zero-based and inclusive, as CellRangeAddressList takes
 * them.
 */
package com.drarenor.athena.atdm.importstatistics.util.excel;

import com.drarenor.athena.atdm.importstatistics.util.MessageUtil;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * excel列的数据校验规则
 */
public class ExcelUtil {

    private static final String REQUIRED_MARK = "*";

    private ExcelUtil() {
    }

    public static void excelRuleStringLength(String locale, Sheet sheet, int minLength, int maxLength, int firstRow, int lastRow, int firstCol, int lastCol) {
        DataValidationHelper helper = sheet.getDataValidationHelper();
        DataValidationConstraint constraint = helper.createTextLengthConstraint(DataValidationConstraint.OperatorType.BETWEEN,
                String.valueOf(minLength), String.valueOf(maxLength));
        // The localized text gets only the maximum appended, so a 1..50 rule shows the message
        // followed by 50; the minimum is not shown.
        addValidation(sheet, helper, constraint, firstRow, lastRow, firstCol, lastCol,
                MessageUtil.getMessageByLocale("excel.rule.stringLength", locale) + maxLength);
    }

    public static void excelRuleIsNumber(String locale, Sheet sheet, int firstRow, int lastRow, int firstCol, int lastCol) {
        DataValidationHelper helper = sheet.getDataValidationHelper();
        // Bounds of minus and plus Double.MAX_VALUE admit every finite decimal, so the rule in
        // effect only checks that the entry is a number.
        DataValidationConstraint constraint = helper.createDecimalConstraint(DataValidationConstraint.OperatorType.BETWEEN,
                String.valueOf(-Double.MAX_VALUE), String.valueOf(Double.MAX_VALUE));
        addValidation(sheet, helper, constraint, firstRow, lastRow, firstCol, lastCol,
                MessageUtil.getMessageByLocale("excel.rule.isNumber", locale));
    }

    public static void excelRuleDateFormat(String locale, Sheet sheet, String start, String end, String format, int firstRow, int lastRow, int firstCol, int lastCol) {
        DataValidationHelper helper = sheet.getDataValidationHelper();
        // A null or empty end falls back to a far-future fixed upper bound, leaving the window
        // open-ended.
        String endDate = end == null || end.isEmpty() ? "9999-12-31" : end;
        // Dates are expected as year-month-day with dashes; swapping dashes for commas turns such
        // a value into the formula DATE(year,month,day). start has no fallback and must be
        // non-null.
        DataValidationConstraint constraint = helper.createDateConstraint(DataValidationConstraint.OperatorType.BETWEEN,
                "DATE(" + start.replace("-", ",") + ")", "DATE(" + endDate.replace("-", ",") + ")", format);
        addValidation(sheet, helper, constraint, firstRow, lastRow, firstCol, lastCol,
                MessageUtil.getMessageByLocale("excel.rule.dateFormat", locale) + format);
    }

    public static void excelRuleSelect(String locale, Sheet sheet, String[] options, int firstRow, int lastRow, int firstCol, int lastCol) {
        // A null or empty option list adds no rule at all.
        if (options == null || options.length == 0) {
            return;
        }
        DataValidationHelper helper = sheet.getDataValidationHelper();
        // The options are embedded inline in the rule itself.
        DataValidationConstraint constraint = helper.createExplicitListConstraint(options);
        addValidation(sheet, helper, constraint, firstRow, lastRow, firstCol, lastCol,
                MessageUtil.getMessageByLocale("excel.rule.select", locale));
    }

    /**
     * 必填列的表头前加红色*
     */
    public static XSSFRichTextString addRequiredMark(XSSFWorkbook wb, String text) {
        // A null text still yields the marker on its own.
        String value = REQUIRED_MARK + (text == null ? "" : text);
        XSSFRichTextString richTextString = new XSSFRichTextString(value);
        // Each call creates a new font in the workbook.
        XSSFFont font = wb.createFont();
        font.setColor(org.apache.poi.ss.usermodel.IndexedColors.RED.getIndex());
        // Only the marker characters, here the first one, get the red font; the rest of the text
        // keeps the cell's default font.
        richTextString.applyFont(0, REQUIRED_MARK.length(), font);
        return richTextString;
    }

    private static void addValidation(Sheet sheet, DataValidationHelper helper, DataValidationConstraint constraint,
                                      int firstRow, int lastRow, int firstCol, int lastCol, String errorText) {
        DataValidation validation = helper.createValidation(constraint, new CellRangeAddressList(firstRow, lastRow, firstCol, lastCol));
        // Invalid input brings up the error box instead of being accepted silently.
        validation.setShowErrorBox(true);
        // The error box title is empty, so only the message text is shown.
        validation.createErrorBox("", errorText);
        sheet.addValidationData(validation);
    }
}
