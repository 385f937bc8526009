/*
 * Carries an Excel type, an input stream, a file path, a header list and two string-keyed maps of
 * rows, one holding rows as value lists and one holding rows as maps. It does no work of its own:
 * values go in through setters, the six-argument constructor or the nested builder, and come back
 * out through getters. Every object passed in is stored by reference, so the stream and
 * collections are shared with whoever supplied or later reads them.
 */
package com.drarenor.athena.atdm.importstatistics.util.excel;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class ExcelParserBean {
    /**
     * Leaves every field null, so callers must check headers, data and sheetDataMap before
     * iterating them.
     */
    public ExcelParserBean() {
    }

    public ExcelTypeEnum getExcelType() {
        return excelType;
    }

    public void setExcelType(ExcelTypeEnum excelType) {
        this.excelType = excelType;
    }

    public InputStream getInput() {
        return input;
    }

    public void setInput(InputStream input) {
        this.input = input;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it are seen by this bean.
     */
    public List<Object> getHeaders() {
        return headers;
    }

    public void setHeaders(List<Object> headers) {
        this.headers = headers;
    }

    public Map<String, List<List<Object>>> getData() {
        return data;
    }

    public void setData(Map<String, List<List<Object>>> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Prints the stream through its own toString, not its contents, and leaves sheetDataMap
        // out.
        return "ExcelParserBean [excelType=" + excelType + ", input=" + input + ", filePath=" + filePath + ", headers="
                + headers + ", data=" + data + "]";
    }

    private ExcelTypeEnum excelType;

    /**
     * Only the reference is kept; nothing in this class reads, resets or closes the stream.
     */
    private InputStream input;

    private String filePath;

    // 头部信息
    private List<Object> headers = null;
    // 内容信息
    private Map<String, List<List<Object>>> data = null;
    // 内容信息
    private Map<String, List<Map>> sheetDataMap;

    public static ExcelParserBeanBuilder builder() {
        return new ExcelParserBeanBuilder();
    }


    public void setSheetDataMap(final Map<String, List<Map>> sheetDataMap) {
        this.sheetDataMap = sheetDataMap;
    }

    public Map<String, List<Map>> getSheetDataMap() {
        return this.sheetDataMap;
    }

    /**
     * Assigns the six arguments in order with no copying or checks; build() passes its fields in
     * this same order.
     */
    public ExcelParserBean(final ExcelTypeEnum excelType, final InputStream input, final String filePath, final List<Object> headers, final Map<String, List<List<Object>>> data, final Map<String, List<Map>> sheetDataMap) {
        this.excelType = excelType;
        this.input = input;
        this.filePath = filePath;
        this.headers = headers;
        this.data = data;
        this.sheetDataMap = sheetDataMap;
    }

    public static class ExcelParserBeanBuilder {
        private ExcelTypeEnum excelType;
        private InputStream input;
        private String filePath;
        private List<Object> headers;
        private Map<String, List<List<Object>>> data;
        private Map<String, List<Map>> sheetDataMap;

        /**
         * Package-private, so code in other packages obtains a builder through
         * ExcelParserBean.builder().
         */
        ExcelParserBeanBuilder() {
        }

        public ExcelParserBeanBuilder excelType(final ExcelTypeEnum excelType) {
            this.excelType = excelType;
            return this;
        }

        public ExcelParserBeanBuilder input(final InputStream input) {
            this.input = input;
            return this;
        }

        public ExcelParserBeanBuilder filePath(final String filePath) {
            this.filePath = filePath;
            return this;
        }

        public ExcelParserBeanBuilder headers(final List<Object> headers) {
            this.headers = headers;
            return this;
        }

        public ExcelParserBeanBuilder data(final Map<String, List<List<Object>>> data) {
            this.data = data;
            return this;
        }

        public ExcelParserBeanBuilder sheetDataMap(final Map<String, List<Map>> sheetDataMap) {
            this.sheetDataMap = sheetDataMap;
            return this;
        }

        /**
         * May be called more than once; each call makes a new bean sharing the same stream and
         * collection references, and any field not set stays null.
         */
        public ExcelParserBean build() {
            return new ExcelParserBean(this.excelType, this.input, this.filePath, this.headers, this.data, this.sheetDataMap);
        }

        @Override
        public String toString() {
            return "ExcelParserBean.ExcelParserBeanBuilder(excelType=" + this.excelType + ", input=" + this.input + ", filePath=" + this.filePath + ", headers=" + this.headers + ", data=" + this.data + ", sheetDataMap=" + this.sheetDataMap + ")";
        }
    }
}
