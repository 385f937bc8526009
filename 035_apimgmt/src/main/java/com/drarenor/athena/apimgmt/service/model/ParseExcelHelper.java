/*
 * Carries state found while reading an API definition sheet from Excel: the title row number, how
 * many cells the request, success-response and failure-response title rows hold, and the product
 * name. Each number starts at -1 and changes only through its setter, and the product name starts
 * null. A caller that reads before the matching setter has run therefore gets -1 or null.
 */
package com.drarenor.athena.apimgmt.service.model;

/**
 * Excel解析API用辅助model
 */
public class ParseExcelHelper {
    /** 标题行所在的行号 */
    private Integer TitleRowNum = -1;

    /** 请求参数标题有多少个单元格 */
    private Integer PhysicalNumberOfRequestTitleCells = -1;
    /** 响应成功标题有多少个单元格 */
    private Integer PhysicalNumberOfReponseSuccessTitleCells = -1;
    /** 响应失败标题有多少个单元格 */
    private Integer PhysicalNumberOfReponseFailedTitleCells = -1;
    /** 产品名称 */
    private String ProductName;

    public Integer getPhysicalNumberOfRequestTitleCells() {
        return PhysicalNumberOfRequestTitleCells;
    }

    /**
     * Takes any Integer, including null, which then replaces the -1 start value.
     */
    public void setPhysicalNumberOfRequestTitleCells(Integer physicalNumberOfRequestTitleCells) {
        PhysicalNumberOfRequestTitleCells = physicalNumberOfRequestTitleCells;
    }

    public Integer getPhysicalNumberOfReponseSuccessTitleCells() {
        return PhysicalNumberOfReponseSuccessTitleCells;
    }

    public void setPhysicalNumberOfReponseSuccessTitleCells(Integer physicalNumberOfReponseSuccessTitleCells) {
        PhysicalNumberOfReponseSuccessTitleCells = physicalNumberOfReponseSuccessTitleCells;
    }

    public Integer getPhysicalNumberOfReponseFailedTitleCells() {
        return PhysicalNumberOfReponseFailedTitleCells;
    }

    public void setPhysicalNumberOfReponseFailedTitleCells(Integer physicalNumberOfReponseFailedTitleCells) {
        PhysicalNumberOfReponseFailedTitleCells = physicalNumberOfReponseFailedTitleCells;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public Integer getTitleRowNum() {
        return TitleRowNum;
    }

    /**
     * Like the other setters, this does no range check, so a negative or null row number is stored
     * as given.
     */
    public void setTitleRowNum(Integer titleRowNum) {
        TitleRowNum = titleRowNum;
    }
}
