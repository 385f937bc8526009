package com.drarenor.athena.base;

/**
 *domainType参数
 */
public interface DomainTypeConstants {

    /**
     * 任务
     */
    String TASK = "Activity";

    /**
     * 基础资料
     */
    String BASE_DATA = "DataEntry";

    /**
     * 语句
     */
    String STATEMENT = "Statement";

    /**
     * excel算子
     */
    String EXCEL_FUNCTION = "ExcelFunction";



}
