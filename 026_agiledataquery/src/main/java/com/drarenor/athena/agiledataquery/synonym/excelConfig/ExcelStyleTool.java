/*
 * Builds the EasyExcel style strategy used when writing sheets. Header cells get a white fill,
 * wrapped text and centring both ways, while content cells get a WriteCellStyle with nothing set.
 */
package com.drarenor.athena.agiledataquery.synonym.excelConfig;

import com.alibaba.excel.write.metadata.style.WriteCellStyle;
import com.alibaba.excel.write.style.HorizontalCellStyleStrategy;

import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;

public class ExcelStyleTool {
    public static HorizontalCellStyleStrategy getStyleStrategy(){
        WriteCellStyle headWriteCellStyle = new WriteCellStyle();
        //表头样式
        setHeadStyle(headWriteCellStyle, Boolean.TRUE, Boolean.TRUE);
        //表头内容边框
        setBorder(headWriteCellStyle);
        //设置内容的样式
        WriteCellStyle contentStyle = new WriteCellStyle();
        // The strategy applies the head style to header rows and the content style to every data
        // row.
        return new HorizontalCellStyleStrategy(headWriteCellStyle, contentStyle);

    }
    /**
     * The fill colour and vertical centring are always applied, while wrapping and horizontal
     * centring depend on their flags, and getStyleStrategy passes true for both.
     */
    private static void setHeadStyle(WriteCellStyle cellStyle, boolean wrapped, boolean isCenter) {
        cellStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
        // 自动换行
        if (wrapped) {
            cellStyle.setWrapped(true);
        }
        // 水平居中
        if (isCenter) {
            cellStyle.setHorizontalAlignment(HorizontalAlignment.CENTER);
        }
        cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
    }
    private static void setBorder(WriteCellStyle cellStyle) {
    }



}
