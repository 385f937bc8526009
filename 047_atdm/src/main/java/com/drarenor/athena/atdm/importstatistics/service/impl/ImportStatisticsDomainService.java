/*
 * Streams a single-sheet xlsx download straight into the HTTP response: headers first, then a
 * workbook with a description row, a key row and one row per data map, written and flushed to the
 * servlet output. Columns follow keyList order throughout, and each column's rendering depends on
 * its CellTypeContainer.
 */
package com.drarenor.athena.atdm.importstatistics.service.impl;

import com.drarenor.athena.atdm.importstatistics.entity.CellTypeContainer;
import com.drarenor.athena.atdm.importstatistics.util.excel.ExcelTypeEnum;
import lombok.extern.slf4j.Slf4j;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Service;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 导入统计领域服务
 */
@Slf4j
@Service
public class ImportStatisticsDomainService {

    /**
     * 基础资料下载: 第一行字段描述，第二行字段名，之后每笔数据一行；有字典的字段显示为"code.value"
     */
    public void handleDownloadBaseData(String locale, String fileName, List<String> keyList, Map<String, String> keyAndRes,
                                       Map<String, CellTypeContainer> cellTypeContainerMap, List<Map<String, Object>> tableData,
                                       HttpServletResponse response, String sheetName) throws UnsupportedEncodingException {
        // Headers must be set before the output stream is opened and written.
        response.setContentType(ExcelTypeEnum.XLSX.value());
        response.setCharacterEncoding("utf-8");
        // The name falls back to sheetName; URLEncoder turns spaces into +, which are then
        // replaced by %20, so "a b" becomes "a%20b.xlsx".
        String formFileName = URLEncoder.encode((fileName == null ? sheetName : fileName) + ".xlsx", "UTF-8").replaceAll("\\+", "%20");
        response.addHeader("Content-Disposition", "attachment;filename=" + formFileName);
        // Lets cross-origin scripts read Content-Disposition and with it the file name.
        response.addHeader("Access-Control-Expose-Headers", "Content-Disposition");

        // try-with-resources closes both workbook and stream; an IOException is only logged, not
        // rethrown.
        try (XSSFWorkbook wb = new XSSFWorkbook(); ServletOutputStream out = response.getOutputStream()) {
            Sheet sheet = wb.createSheet(sheetName);
            Row descriptionRow = sheet.createRow(0);
            Row keyRow = sheet.createRow(1);
            for (int i = 0; i < keyList.size(); i++) {
                // A key missing from keyAndRes leaves its description cell blank.
                descriptionRow.createCell(i).setCellValue(keyAndRes.get(keyList.get(i)));
                keyRow.createCell(i).setCellValue(keyList.get(i));
            }
            if (tableData != null) {
                for (int r = 0; r < tableData.size(); r++) {
                    // Data starts at row index 2, below the two header rows.
                    Row row = sheet.createRow(r + 2);
                    Map<String, Object> rowData = tableData.get(r);
                    for (int i = 0; i < keyList.size(); i++) {
                        Object value = rowData.get(keyList.get(i));
                        // A null value creates no cell, so that column stays blank in the row.
                        if (value == null) {
                            continue;
                        }
                        CellTypeContainer container = cellTypeContainerMap.get(keyList.get(i));
                        String text = String.valueOf(value);
                        // Dictionary codes render as code.value: value 1 with dictMap {"1" ->
                        // "Open"} becomes "1.Open".
                        if (container != null && container.getDictMap() != null && container.getDictMap().containsKey(text)) {
                            text = text + "." + container.getDictMap().get(text);
                        }
                        Cell cell = row.createCell(i);
                        // Numbers stay numeric only in columns without a dictionary map; a
                        // dictionary column writes text even when no entry matched.
                        if (value instanceof Number && (container == null || container.getDictMap() == null)) {
                            cell.setCellValue(((Number) value).doubleValue());
                        } else {
                            cell.setCellValue(text);
                        }
                    }
                }
            }
            wb.write(out);
            out.flush();
        } catch (IOException e) {
            log.error("handleDownloadBaseData error", e);
        }
    }
}
