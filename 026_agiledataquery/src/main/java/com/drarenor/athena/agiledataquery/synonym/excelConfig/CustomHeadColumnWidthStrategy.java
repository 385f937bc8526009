/*
 * Gives every column a fixed width of 40 whenever EasyExcel applies head-based column widths,
 * whatever the head holds.
 */
package com.drarenor.athena.agiledataquery.synonym.excelConfig;

import com.alibaba.excel.metadata.Head;
import com.alibaba.excel.write.style.column.AbstractHeadColumnWidthStyleStrategy;

public class CustomHeadColumnWidthStrategy extends AbstractHeadColumnWidthStyleStrategy {

    @Override
    protected Integer columnWidth(Head head){
        // 这里将列宽设置为 40
        return 40;
    }
}
