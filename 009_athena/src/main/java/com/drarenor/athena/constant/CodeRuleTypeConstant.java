/*
 * Defines code rule types, lookup key names, the auto and custom modes, and the short rule codes.
 * All values are strings, and matches on them are exact and case-sensitive.
 */
package com.drarenor.athena.constant;

public class CodeRuleTypeConstant {

    /**
     * The type values from here to EVENT_TYPE are camelCase, except "default" and "event", which
     * are lowercase words.
     */
    public static final String DEFAULT_TYPE = "default";     //默认业务编码


    public static final String BUSINESS_OBJ_TYPE = "businessObj";   //业务实体


    public static final String DATA_VIEW_AUTO_TYPE = "dataViewOfAuto";  //视图 --- 脚本


    public static final String CUSTOM_CONFIG_TYPE = "customConfig"; //自定义配置

    public static final String DATA_VIEW_CUSTOM_TYPE = "dataViewOfCustom";  //视图 --- 自定义


    public static final String EVENT_TYPE = "event";


    /**
     * ABBREVIATION's value "abbreviationCode" differs from its field name, so search by value when
     * tracing its use.
     */
    public static final String ABBREVIATION = "abbreviationCode"; //简写


    public static final String INPUT_CODE = "inputCode";


    public static final String APPLICATION = "application";


    /**
     * MODEL_ID and TENANT_ID hold camelCase key names, not the values of those keys.
     */
    public static final String MODEL_ID = "modelId";


    public static final String TENANT_ID = "tenantId";


    /**
     * AUTO and CUSTOM are the two mode values. The dataViewOfAuto and dataViewOfCustom types above
     * follow the same split.
     */
    public static final String AUTO = "auto";   //使用脚本操作


    public static final String CUSTOM = "custom";  //手动设置操作


    /**
     * 规则编码
     */
    public static final String BN = "BN";   //业务编码


    /**
     * From BN onward, each rule code's value is the same text as its field name.
     */
    public static final String SV = "SV";   //服务编码


    public static final String PC = "PC";   //过程编码


    public static final String AC = "AC";   //活动编码


    public static final String PD = "PD";   //按钮编码


    public static final String PA = "PA";   //缩写编码


    public static final String PU = "PU";   //编号


    public static final String PM = "PM";   //过程程式编码


    public static final String CR = "CR";   //对接主题域


    public static final String SR = "SR";   //服务主题


    public static final String ER = "ER";   //对接事件


    public static final String PR = "PR";   //对接数据结构


    public static final String TC = "TC";   //对接数据标识


    public static final String DT = "DT";   //服务类型


    public static final String TK = "TK";   //任务编码


    public static final String EI = "EI";   //操作程式编号


    public static final String CS = "CS";   //调用程式


    public static final String FR = "FR";   //数据来源程式


    public static final String MW = "MW";   //CE与AP ID


    public static final String DE = "DE";   //数据实体


    public static final String H5 = "H5";  //H5


    public static final String UC = "UC";   //UC


    public static final String DV = "DV";   //数据视图


    /**
     * Differs from UC only by the trailing underscore, so the two are separate keys.
     */
    public static final String UC_ = "UC_"; //对接主题域


    public static final String SP = "SP";   //数据关系


    public static final String AT = "AT";  //流程程式编码


    public static final String RU = "RU"; //脚本


    /**
     * The only rule code here with three letters.
     */
    public static final String DSL = "DSL"; //DSL脚本

}
