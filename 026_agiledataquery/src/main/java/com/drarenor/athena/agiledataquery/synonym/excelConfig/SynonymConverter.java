/*
 * Converts Excel cells to Java strings on EasyExcel reads and wraps strings as string cells on
 * writes. On reads the branch depends on the cell type: text is kept as it is, and booleans become
 * true or false. Numbers become whole-number text when isInteger finds no fractional part, and
 * plain BigDecimal text otherwise.
 */
package com.drarenor.athena.agiledataquery.synonym.excelConfig;

import com.alibaba.excel.converters.Converter;
import com.alibaba.excel.enums.CellDataTypeEnum;
import com.alibaba.excel.metadata.CellData;
import com.alibaba.excel.metadata.GlobalConfiguration;
import com.alibaba.excel.metadata.property.ExcelContentProperty;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class SynonymConverter  implements Converter<String> {
    @Override
    public Class supportJavaTypeKey() {
        return String.class;
    }

    @Override
    public CellDataTypeEnum supportExcelTypeKey() {
        return CellDataTypeEnum.STRING;
    }


    /**
     * 这里读的时候会调用 不用管
     */
    @Override
    public String convertToJavaData(CellData cell, ExcelContentProperty contentProperty,
                        GlobalConfiguration globalConfiguration) {
        if (null == cell) {
            return null;
        }
        String returnValue = null;
        switch (cell.getType()) {
            case STRING:
                returnValue = cell.getStringValue();
                break;
            // For example, 12.000 strips to 12 with scale 0 and is formatted with pattern 0 as 12.
            // By contrast, 12.50 strips to 12.5 with scale 1 and is returned as 12.5.
            case NUMBER:

                BigDecimal numericCellValue = cell.getNumberValue();
                boolean isInteger = isInteger(numericCellValue);
                if (isInteger){
                    // Pattern 0 prints digits with no grouping separators and no decimal places.
                    DecimalFormat df = new DecimalFormat("0");
                    returnValue = df.format(numericCellValue);
                }else {
                    // 如果是浮点型 取浮点型的值并转为字符串
                    returnValue = numericCellValue.toString();
                }
                break;
            case BOOLEAN:
                boolean booleanCellValue = cell.getBooleanValue();
                returnValue = Boolean.toString(booleanCellValue);
                break;
            case DIRECT_STRING:
                try {
                    returnValue = String.valueOf(cell.getFormulaValue());
                }catch (IllegalStateException e){
                    returnValue = String.valueOf(cell.getFormulaValue());
                }

                break;
            // Every other cell type leaves returnValue at null.
            default:
                break;
        }
        return returnValue;
    }

    /**
     * 这里是写的时候会调用 不用管
     */
    @Override
    public CellData convertToExcelData(String value, ExcelContentProperty excelContentProperty,
                                       GlobalConfiguration globalConfiguration) {
        return new CellData(value);
    }

    /**
     * After stripTrailingZeros the scale is zero or below only when no nonzero digit lies right of
     * the point. For example, 1200 strips to 1.2E+3 with scale -2 and still counts as whole.
     */
    public static boolean isInteger(BigDecimal num){
        // 移除末尾的零并获取小数点后的位数
        BigDecimal bigDecimal = num.stripTrailingZeros();
        int scale = bigDecimal.scale();
        // 如果 scale 不大于零，则该数字没有小数部分
        return scale <= 0;
    }
}
