/*
 * Sheet write hook that fills the top row of the first sheet with a wrapped instruction note once
 * that sheet is created. The note is merged across the first three columns.
 */
package com.drarenor.athena.semc.service.bench.impl;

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

/**
 * Writes a merged instruction row above the job workbench header, as SystemDataWriteHandler does
 * for the label data.
 */
public class JobBenchWriteHandler implements SheetWriteHandler {

    @Override
    public void afterSheetCreate(WriteWorkbookHolder writeWorkbookHolder, WriteSheetHolder writeSheetHolder) {
        Workbook workbook = writeWorkbookHolder.getWorkbook();
        // Always styles sheet index 0, whatever sheet is being created.
        Sheet sheet = workbook.getSheetAt(0);
        String word = "说明：\n" +
                "1、标*的为必填项；\n" +
                "2、同一工作台下的泳道名称不能重复，同一泳道下的作业名称不能重复";
        // Row 0 holds the note, so any data written to row 0 afterwards would replace it.
        Row row0 = sheet.createRow(0);
        // Height is in twentieths of a point, so 1000 gives 50 points, room for the note's three
        // lines.
        row0.setHeight((short) 1000);
        Cell cell = row0.createCell(0);
        cell.setCellValue(word);
        CellStyle cellStyle = workbook.createCellStyle();
        cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        cellStyle.setAlignment(HorizontalAlignment.LEFT);
        // Wrapping shows the embedded newlines as separate lines.
        cellStyle.setWrapText(true);
        Font font = workbook.createFont();
        font.setFontName("宋体");
        font.setFontHeightInPoints((short) 11);
        cellStyle.setFont(font);
        cell.setCellStyle(cellStyle);
        // Merges columns 0 to 2 of row 0, so the note spans three columns.
        sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, 2));
    }
}
