/*
 * Helpers for laying out worksheets: a static builder of sheet names that Excel accepts, and an
 * instance method that puts parent business-key columns in front of a child sheet's columns.
 */
package com.drarenor.athena.atdm.importstatistics.service.helpler;

import com.drarenor.athena.atdm.importstatistics.entity.CellTypeContainer;
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;

import java.util.List;
import java.util.Objects;

/**
 * excel模板/数据表的工作表辅助
 */
@Component
public class ExcelHelper {

    private static final int MAX_SHEET_NAME_LENGTH = 31;

    /**
     * 工作表名称: 描述(字段名)，主表只用描述；超过excel的31字符限制时截断，并去掉excel不允许的字符
     */
    public static String getSheetName(String key, String description, boolean main) {
        String name;
        // An empty description falls back to the key; key "items" with description "Items" gives
        // "Items(items)" for a child sheet and "Items" for the main one.
        if (StringUtils.isEmpty(description)) {
            name = key;
        } else {
            name = main ? description : description + "(" + key + ")";
        }
        // Only a null key with no description reaches the default name; an empty key stays an
        // empty name.
        if (name == null) {
            name = "sheet1";
        }
        // Each of \ / ? * [ ] : becomes an underscore, since Excel rejects them in sheet names.
        name = name.replaceAll("[\\\\/?*\\[\\]:]", "_");
        // Truncation runs after replacement, so the 31-character limit counts the final
        // characters.
        return name.length() > MAX_SHEET_NAME_LENGTH ? name.substring(0, MAX_SHEET_NAME_LENGTH) : name;
    }

    /**
     * 子表前面补上父表的业务主键列，用来关联父表的行
     */
    public void addBkContainer(List<CellTypeContainer> cellTypes, List<CellTypeContainer> businessKeyContainer) {
        if (cellTypes == null || businessKeyContainer == null) {
            return;
        }
        // Walking the keys backwards while inserting at index 0 keeps their order: keys A, B
        // before columns [x] give A, B, x.
        for (int i = businessKeyContainer.size() - 1; i >= 0; i--) {
            CellTypeContainer bk = businessKeyContainer.get(i);
            // Keys already present by keyName are skipped, so a second call adds nothing;
            // cellTypes is changed in place and must be mutable.
            boolean exists = cellTypes.stream().anyMatch(c -> Objects.equals(c.getKeyName(), bk.getKeyName()));
            if (!exists) {
                cellTypes.add(0, bk);
            }
        }
    }
}
