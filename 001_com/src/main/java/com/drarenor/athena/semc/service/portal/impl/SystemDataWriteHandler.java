/*
 * Sheet handler for EasyExcel that turns row 0 of a generated workbook into a Chinese instruction
 * banner. After the sheet is created, it writes the fixed instruction text into the first cell of
 * row 0. It styles that cell with wrapping, left alignment, vertical centring and an 11-point
 * font. It then merges the first eight columns of the row so the text spans the template. Nothing
 * happens before the sheet is created.
 */
package com.drarenor.athena.semc.service.portal.impl;

import com.alibaba.excel.write.handler.SheetWriteHandler;
import com.alibaba.excel.write.metadata.holder.WriteSheetHolder;
import com.alibaba.excel.write.metadata.holder.WriteWorkbookHolder;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

public class SystemDataWriteHandler implements SheetWriteHandler {

    @Override
    public void beforeSheetCreate(WriteWorkbookHolder writeWorkbookHolder, WriteSheetHolder writeSheetHolder) {

    }

    @Override
    public void afterSheetCreate(WriteWorkbookHolder writeWorkbookHolder, WriteSheetHolder writeSheetHolder) {
        Workbook workbook = writeWorkbookHolder.getWorkbook();
        // Takes sheet index 0 from the workbook rather than the holder's sheet, so the banner
        // always lands on the first sheet.
        Sheet sheet = workbook.getSheetAt(0);
        String word = "说明：\n" +
                "1、标*的为必填项；\n" +
                "2、如果数据源分类选择“作业集成”则“作业填写方式”需要选择一个枚举值\n" +
                "2.1 选择“作业名称”：则在“作业值”字段需要填写已经和我们打通了作业接口应用的作业名称\n" +
                "2.2 某些应用有多个作业名称相同的场景，此时作业值填写作业code\n" +
                "2.3 选择“作业回调地址”：指应用没有和我们打通作业接口，在“作业值”字段填写该应用的作业回调地址\n" +
                "3、如果数据源分类选择“应用集成”、“三方待办”，则“作业填写方式”和“作业值”都不用填写，保持为空";
        //第一行写入填写说明
        Row row0 = sheet.createRow(0);
        // Row height is in twentieths of a point, so 2000 gives 100 pt to fit the multi-line text;
        // 220 is a font height in the same unit, 11 pt.
        setRow(row0, workbook, word, (short) 2000, (short) 220, 0);
        // Zero-based and inclusive: row 0, columns 0 to 7, which is eight cells.
        CellRangeAddress cellRangeAddress= new CellRangeAddress(0, 0, 0, 7);
        sheet.addMergedRegion(cellRangeAddress);
    }

    /**
     * Writes text into one cell of the row and gives that cell a fresh style and font; each call
     * creates a new style and font in the workbook.
     */
    private void setRow(Row row, Workbook workbook, String word, short firstSettingHeight, short secondSettingHeight, int cellNum) {
        row.setHeight(firstSettingHeight);
        Cell cell = row.createCell(cellNum);
        cell.setCellValue(word);

        CellStyle cellStyle = workbook.createCellStyle();
        cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        cellStyle.setAlignment(HorizontalAlignment.LEFT);
        cellStyle.setWrapText(true);

        Font font = workbook.createFont();
        font.setFontName("宋体");
        font.setFontHeightInPoints((short) 11);
        // Same 11 pt as the call above, now set in twentieths of a point; this later call decides
        // the final size.
        font.setFontHeight(secondSettingHeight);

        cellStyle.setFont(font);

        cell.setCellStyle(cellStyle);
    }

}
