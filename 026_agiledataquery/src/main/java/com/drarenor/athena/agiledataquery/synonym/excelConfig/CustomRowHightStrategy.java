/*
 * Sets header rows to a height of 512 in POI's 1/20-point units, which is 25.6 points, and leaves
 * content row heights unchanged.
 */
package com.drarenor.athena.agiledataquery.synonym.excelConfig;

import com.alibaba.excel.write.style.row.AbstractRowHeightStyleStrategy;

import org.apache.poi.ss.usermodel.Row;

public class CustomRowHightStrategy extends AbstractRowHeightStyleStrategy {
    @Override
    protected void setHeadColumnHeight(Row row, int relativeRowIndex) {
        row.setHeight((short)512);
    }

    @Override
    protected void setContentColumnHeight(Row row, int relativeRowIndex) {

    }
}
