/*
 * Describes export headers: each cell gives a column's attribute code and display name, and
 * mainKey names the code used for document numbers. Accessors are hand-written plain getters and
 * setters with no checks.
 */
package com.drarenor.athena.atdm.dto;

import java.util.List;

public class ExportHeaderRespDTO {

    // 需要导出的内容的字段
    private List<Cell> cell;

    // 单号使用的编码
    private String mainKey;


    /**
     * Stores the list reference as given, so later changes made by the caller show through.
     */
    public void setCell(List<Cell> cell) {
        this.cell = cell;
    }

    public void setMainKey(String mainKey) {
        this.mainKey = mainKey;
    }

    public List<Cell> getCell() {
        return cell;
    }

    public String getMainKey() {
        return mainKey;
    }

    /**
     * Static nested, so cells can be built without an outer instance.
     */
    public static class Cell {

        // 字段编码，属性编码
        private String keyName;

        // 字段名称，列名
        private String keyDescription;

        public void setKeyName(String keyName) {
            this.keyName = keyName;
        }

        public void setKeyDescription(String keyDescription) {
            this.keyDescription = keyDescription;
        }

        public String getKeyName() {
            return keyName;
        }

        public String getKeyDescription() {
            return keyDescription;
        }
    }
}
