package com.drarenor.athena.apimgmt.constants;

/**
 * 标准API参数 字段类别
 *
 */
public class StandardApiColumnTypeConstants {

  /**
   * 入参数据key
   */
  public static final String DATAKEY_CONSTANTS = "datakey";

  /**
   * 參數欄位
   */
  public static final String PARAMETER_CONSTANTS = "P";

  /**
   * 主體類別
   */
  public static final String MASTER_CONSTANTS = "M";

  /**
   * 主體欄位
   */
  public static final String MASTER_FIELD_CONSTANTS = "MF";

  /**
   * 單檔類別
   */
  public static final String DETAIL_CONSTANTS = "D";

  /**
   * 單檔欄位
   */
  public static final String DETAIL_FIELD_CONSTANTS = "DF";

  /**
   * 多筆類別
   */
  public static final String SMALL_DETAIL_CONSTANTS = "SD";

  /**
   * 多筆欄位
   */
  public static final String SMALL_DETAIL_FIELD_CONSTANTS = "SDF";

  /**
   * 4階單檔類別
   */
  public static final String LEVEL4_DETAIL_CONSTANTS = "4D";

  /**
   * 執行類別
   */
  public static final String EXECUTION_CONSTANTS = "E";

  /**
   * 文件頭類別
   */
  public static final String HEADER_CONSTANTS = "H";

  /**
   * 文件頭欄位
   */
  public static final String HEADER_FIELD_CONSTANTS = "HF";

}
