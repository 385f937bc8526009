/*
 * Holds numeric error codes, each built by joining a module prefix string to a three-digit suffix
 * and parsing the joined text as an Integer. The String constants at the top are the module
 * prefixes, and the Integer codes below combine them when the class initializes. The private
 * constructor keeps the class from being instantiated, so it is used only through its static
 * fields.
 */
package com.drarenor.athena.semc.common;

public final class ErrorCodeConstant {
  //模块
  public static final String SYSTEM = "2";
  public static final String FINE_REPORT = "3";
  public static final String FOLDER = "4";
  public static final String MODULE_COMMON = "0";
  public static final String MODULE_EXTERNAL_CALL = "1";
  /**
   * Prefixes are decimal digit strings placed in front of the suffix text, not added to it as
   * numbers.
   */
  public static final String SYSTEM_PRE = "5";
  public static final String DATA_SOURCE = "6";
  public static final String VALID_STATUS = "7";
  public static final String SYSTEM_CUSTOM = "8";
  public static final String SAVE_SYSTEM_CUSTOM = "9";
  /**
   * From here on the prefixes have two digits, so the codes built from them have five digits, for
   * example "10" plus "010" parses to 10010.
   */
  public static final String SAVE_PORTAL_LAYOUT = "10";
  public static final String USERID = "11";
  public static final String COMPANY = "12";
  public static final String ZHIQI_COUNT = "13";
  public static final String ZHIQI_EMAIL_SUFFIX = "15";
  public static final String ZHIQI_CORP_ID = "16";
  public static final String ZHIQI_CORP_SECRET = "17";


  //错误编码
  public static final Integer PARAM_MISSING_ERROR = Integer.valueOf(SYSTEM + "001");
  /**
   * The parts are joined as text before parsing: "2" plus "002" becomes "2002", which
   * Integer.valueOf reads as 2002.
   */
  public static final Integer PARAM_ILLEGAL_ERROR = Integer.valueOf(SYSTEM + "002");
  public static final Integer PARAM_LENGTH_ERROR = Integer.valueOf(SYSTEM + "003");
  /**
   * Evaluates to 2099; UPDATE_FAILED on the next line is 2098.
   */
  public static final Integer SYSTEM_ERROR = Integer.valueOf(SYSTEM + "099");
  public static final Integer UPDATE_FAILED = Integer.valueOf(SYSTEM + "098");
  //适配器返回2097
  public static final Integer ADAPT_SYSTEM_ERROR = Integer.valueOf(SYSTEM + "097");

  /**
   * Suffix "101" under the SYSTEM prefix gives 2101.
   */
  public static final Integer IAM_USER_TOKEN_INVALID = Integer.valueOf(SYSTEM + "101");

  //FOLDER
  public static final Integer FOLDER_PARENT_NOT_EXISTS = Integer.valueOf(FOLDER + "001");
  /**
   * The FOLDER prefix "4" puts these codes in the 4000 range; this one is 4002.
   */
  public static final Integer FOLDER_LEVEL_ERROR = Integer.valueOf(FOLDER + "002");
  public static final Integer FOLDER_CHILD_CREATE_ERROR = Integer.valueOf(FOLDER + "003");
  public static final Integer FOLDER_CHILD_CREATE_NAME_ERROR = Integer.valueOf(FOLDER + "004");
  public static final Integer FOLDER_LEVEL_NOT_EXISTS = Integer.valueOf(FOLDER + "004");
  //system_pre
  public static final Integer LABEL_SYSTEM_PRE = Integer.valueOf(SYSTEM_PRE + "005");
  /**
   * Takes DATA_SOURCE, not SYSTEM_PRE, as its prefix, giving 6006.
   */
  public static final Integer UPDATE_SYSTEM_DATA_SOURCE = Integer.valueOf(DATA_SOURCE + "006");
  /**
   * The VALID_STATUS prefix "7" plus "007" gives 7007.
   */
  public static final Integer UPDATE_SYSTEM_VALID_STATUS = Integer.valueOf(VALID_STATUS + "007");

  //自定义系统
  public static final Integer LABEL_SYSTEM_CUSTOM = Integer.valueOf(SYSTEM_CUSTOM + "008");
  /**
   * The SAVE_SYSTEM_CUSTOM prefix "9" plus "009" gives 9009.
   */
  public static final Integer SAVE_LABEL_SYSTEM_CUSTOM = Integer.valueOf(SAVE_SYSTEM_CUSTOM + "009");

  //门户布局保存
  public static final Integer SAVE_PORTAL_LABEL = Integer.valueOf(SAVE_PORTAL_LAYOUT + "010");

  //userId缺失
  public static final Integer NO_USER_ID = Integer.valueOf(USERID + "011");

  //公司名称重复
  public static final Integer COMPANY_NAME_REPEAT = Integer.valueOf(COMPANY + "012");

  //邮箱数量
  public static final Integer ZHIQI_EMAIL_COUNT = Integer.valueOf(ZHIQI_COUNT + "013");

  //邮箱后缀
  public static final Integer EMAIL_SUFFIX = Integer.valueOf(ZHIQI_EMAIL_SUFFIX + "015");

  //corpId
  public static final Integer CORP_ID = Integer.valueOf(ZHIQI_CORP_ID + "016");
  //corpSecret
  public static final Integer CORP_SECRET = Integer.valueOf(ZHIQI_CORP_SECRET + "017");



  /**
   * disable constructor
   */
  private ErrorCodeConstant(){
    
  }
}
