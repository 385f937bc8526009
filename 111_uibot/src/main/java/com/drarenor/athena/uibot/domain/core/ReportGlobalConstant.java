/*
 * Holds static lookup tables and builders for report parameter metadata. The static block fills
 * the rename maps, the grouping table COMPOSE_PARAMS_LIST and the interpreter-to-data-type table
 * once, when the class loads. The get*List methods build new option lists on every call, and each
 * label is chosen for the current language by passing a getLanMap triple to MessageUtils.
 * getReportField uses COMPOSE_PARAMS_NEEDLIST and COMPOSE_PARAMS_LIST to fold paired code/name
 * properties of a bean into nested maps. Every other property goes through getTransKey renaming
 * instead. The public static collections are mutable and shared by every caller in the JVM.
 */
package com.drarenor.athena.uibot.domain.core;

import com.drarenor.athena.appcore.util.MessageUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.springframework.cglib.beans.BeanMap;

public class ReportGlobalConstant {

    /**
     * Throws even when reached through reflection, so no instance of this holder can exist.
     */
    private ReportGlobalConstant() {
        throw new IllegalStateException("ReportGlobalConstant class");
    }

    /**
     * Each entry is a map with "key" holding the group name and "value" holding the list of
     * property names in that group. The static block adds three entries in order: apply, showType,
     * functionType.
     */
    public final static List<Map<String, Object>> COMPOSE_PARAMS_LIST = Lists.newArrayList();


    /**
     * Renames a bean property to its output key, as read by getTransKey; for example "use" becomes
     * "isUse" and "uniqueId" becomes "id".
     */
    public final static Map<String, String> TRANS_PARAMS_MAP = Maps.newHashMap();


    /**
     * Holds only "originalId" after class load; nothing in this class reads it.
     */
    public final static List<String> FILTER_PARAMS_VALUE = Lists.newArrayList();

    /**
     * Used by getTransValue; its only entry maps "id" back to "uniqueId".
     */
    public final static Map<String, String> TRANS_PARAMS_VALUE = Maps.newHashMap();
    /**
     * Shared mutable map; getModelCategoryMap returns a new map per call instead of this
     * instance.
     */
    public final static Map<String, Object> MODEL_CATEGORY_VALUE = Maps.newHashMap();

    /**
     * Inner keys of every COMPOSE_PARAMS_LIST entry: "value" for the member list and "key" for the
     * group name that getReportField writes out.
     */
    private static final String REPORT_VALUE_STR = "value";
    private static final String REPORT_KEY_STR = "key";
    private static final String REPORT_FUNCTIONTYPENAME_STR = "functionTypename";
    private static final String REPORT_FUNCTIONTYPECODE_STR = "functionTypecode";
    private static final String REPORT_APPLYNAME_STR = "applyName";

    public static final String REPORT_APPLYCODE_STR = "applyCode";
    public static final String CATEGORY_CODE = "categoryCode";
    public static final String CATEGORY_NAME = "categoryName";
    public static final String REPORT_BUSSINEKK_KEY = "bussinessKey";
    public static final String REPORT_PARAMS_NAME = "paramsName";
    public static final String REPORT_PARAMS_CODE = "paramsCode";

    public static final String REPORT_ALL_INFO = "allInfo";
    public static final String REPORT_EFFECTIVE = "effective";
    public static final String REPORT_UNIQUEID = "uniqueId";
    public static final String REPORT_SALTDB = "<REPORT_SALT>";
    public static final String REPORT_SECKEY = "<REPORT_SECRET_KEY>";
    public static final String REPORT_UNIQUEKEY = "uniqueKey";
    private static final String REPORT_SHOWTYPECODE_STR = "showTypeCode";
    private static final String REPORT_SHOWTYPENAME_STR = "showTypeName";

    public static final String REPORT_MODEL_STR = "reportModel";
    public static final String REPORT_DESIGN_STR = "reportDesign";
    private static final String DATA_TYPE_STRING = "string";
    public static final String REPORT_EXCEL = "excel";


    public static final String TYPE_AUXILIARY = "SCS_accounting_dimension";


    public static final String LAN_CN = "zh_CN";
    public static final String LAN_TW = "zh_TW";
    public static final String LAN_US = "en_US";

    /**
     * Lists the same six names as the member lists in COMPOSE_PARAMS_LIST. getReportField walks
     * the groups only for keys found here, so a name added to a group but not to this list would
     * be copied flat under its own name.
     */
    public static final List<String> COMPOSE_PARAMS_NEEDLIST = Lists.newArrayList("applyCode", "applyName", "showTypeCode", "showTypeName", "functionTypecode", "functionTypename");

    /**
     * Maps a field interpreter name to a data-type string; the static block stores only "string",
     * "number", "date" or "boolean".
     */
    public static final Map<String, Object> REPORT_PARAMS_DATATYPE = Maps.newHashMap();


    /**
     * Not final; getReportValueMap returns a new map per call instead of this instance.
     */
    public static Map<String, Object> REPORT_VALUE_MAP = Maps.newHashMap();


    static {
        // Runs once at class load, before any static method can run, so getReportField,
        // getTransKey and getTransValue always see the filled tables.
        TRANS_PARAMS_MAP.put("uniqueId", "id");
        TRANS_PARAMS_MAP.put("use", "isUse");
        TRANS_PARAMS_MAP.put("sys", "isSys");
        TRANS_PARAMS_MAP.put("design", "isDesign");
        TRANS_PARAMS_VALUE.put("id", "uniqueId");
        FILTER_PARAMS_VALUE.add("originalId");
        // Each group map is built the same way: its member list goes under "value" and its group
        // name under "key".
        Map<String, Object> subMap = Maps.newHashMap();
        List<String> subAppList = Lists.newArrayList("applyCode", "applyName");
        subMap.put(REPORT_VALUE_STR, subAppList);
        subMap.put(REPORT_KEY_STR, "apply");
        COMPOSE_PARAMS_LIST.add(subMap);
        Map<String, Object> showTypeMap = Maps.newHashMap();
        List<String> subShowTypeList = Lists.newArrayList("showTypeCode", "showTypeName");
        showTypeMap.put(REPORT_VALUE_STR, subShowTypeList);
        showTypeMap.put(REPORT_KEY_STR, "showType");
        COMPOSE_PARAMS_LIST.add(showTypeMap);
        Map<String, Object> functionShowTypeMap = Maps.newHashMap();
        List<String> functionShowList = Lists.newArrayList("functionTypecode", "functionTypename");
        functionShowTypeMap.put(REPORT_VALUE_STR, functionShowList);
        functionShowTypeMap.put(REPORT_KEY_STR, "functionType");
        COMPOSE_PARAMS_LIST.add(functionShowTypeMap);
        // Keys here are interpreter names, some of which also appear as showTypeCode values in
        // getShowTypeList.
        REPORT_PARAMS_DATATYPE.put("inputWithWindowTagInterpreter", "string");
        REPORT_PARAMS_DATATYPE.put("typeStringTagInterpreter", "string");
        REPORT_PARAMS_DATATYPE.put("typeNumberTagInterpreter", "number");
        REPORT_PARAMS_DATATYPE.put("typeDateTagInterpreter", "date");
        REPORT_PARAMS_DATATYPE.put("selectInterpreter", "string");
        REPORT_PARAMS_DATATYPE.put("labelInterpreter", "string");
        REPORT_PARAMS_DATATYPE.put("getValue", "string");
        REPORT_PARAMS_DATATYPE.put("customizeComponentInterpreter", "string");
        REPORT_PARAMS_DATATYPE.put("typeBooleanTagInterpreter", "boolean");

    }

    /**
     * @param cnMessage 中
     * @param twMessage 繁
     * @param usMessage 英
     */
    public static Map<String, Object> getLanMap(String cnMessage, String twMessage, String usMessage) {
        // Keys the three messages by locale code, zh_CN, zh_TW and en_US. Every label builder in
        // this class passes this map to MessageUtils.getMessageByCurrentLanguage to get one
        // string.
        Map<String, Object> lanMap = Maps.newHashMap();
        lanMap.put(ReportGlobalConstant.LAN_CN, cnMessage);
        lanMap.put(ReportGlobalConstant.LAN_TW, twMessage);
        lanMap.put(ReportGlobalConstant.LAN_US, usMessage);
        return lanMap;
    }

    /**
     * Returns a one-element list whose code is "SCS". Its name is resolved at call time, so
     * repeated calls can return different labels if the current language changes.
     */
    public static List<Map<String, Object>> getApplyList() {
        Map<String, Object> appMap = Maps.newHashMap();
        appMap.put(REPORT_APPLYCODE_STR, "SCS");
        appMap.put(REPORT_APPLYNAME_STR, MessageUtils.getMessageByCurrentLanguage(ReportGlobalConstant.getLanMap("智合报", "智合報", "SCS")));
        List<Map<String, Object>> appList = Lists.newArrayList(appMap);
        return appList;
    }


    /**
     * Returns seven show types in a fixed order. The codes for drop-down, date, text and number
     * match keys in REPORT_PARAMS_DATATYPE; "openWindow" and the two customize_ codes do not.
     */
    public static List<Map<String, Object>> getShowTypeList() {
        Map<String, Object> showOpenMap = Maps.newHashMap();
        showOpenMap.put(REPORT_SHOWTYPECODE_STR, "openWindow");
        showOpenMap.put(REPORT_SHOWTYPENAME_STR, MessageUtils.getMessageByCurrentLanguage(ReportGlobalConstant.getLanMap("开窗", "開窗", "window")));
        Map<String, Object> selectMap = Maps.newHashMap();
        selectMap.put(REPORT_SHOWTYPECODE_STR, "selectInterpreter");
        selectMap.put(REPORT_SHOWTYPENAME_STR, MessageUtils.getMessageByCurrentLanguage(ReportGlobalConstant.getLanMap("下拉", "下拉", "drop-down")));
        Map<String, Object> sectionMap = Maps.newHashMap();
        sectionMap.put(REPORT_SHOWTYPECODE_STR, "typeDateTagInterpreter");
        sectionMap.put(REPORT_SHOWTYPENAME_STR, MessageUtils.getMessageByCurrentLanguage(ReportGlobalConstant.getLanMap("日期", "日期", "date")));
        Map<String, Object> labelMap = Maps.newHashMap();
        labelMap.put(REPORT_SHOWTYPECODE_STR, "typeStringTagInterpreter");
        labelMap.put(REPORT_SHOWTYPENAME_STR, MessageUtils.getMessageByCurrentLanguage(ReportGlobalConstant.getLanMap("文本", "文本", "text")));
        Map<String, Object> numMap = Maps.newHashMap();
        numMap.put(REPORT_SHOWTYPECODE_STR, "typeNumberTagInterpreter");
        numMap.put(REPORT_SHOWTYPENAME_STR, MessageUtils.getMessageByCurrentLanguage(ReportGlobalConstant.getLanMap("数值", "數值", "Value")));
        Map<String, Object> betweenMap = Maps.newHashMap();
        betweenMap.put(REPORT_SHOWTYPECODE_STR, "customize_DYNAMIC_SCS_EXIST_BETWEEN");
        betweenMap.put(REPORT_SHOWTYPENAME_STR, MessageUtils.getMessageByCurrentLanguage(ReportGlobalConstant.getLanMap("介于开窗", "介於開窗", "between Window")));
        Map<String, Object> periodMap = Maps.newHashMap();
        periodMap.put(REPORT_SHOWTYPECODE_STR, "customize_DYNAMIC_SCS_REPORT_PERIOD_DISPLAY");
        periodMap.put(REPORT_SHOWTYPENAME_STR, MessageUtils.getMessageByCurrentLanguage(ReportGlobalConstant.getLanMap("期间", "期間", "period")));
        List<Map<String, Object>> showTypeList = Lists.newArrayList(showOpenMap, selectMap, sectionMap, labelMap, numMap, betweenMap, periodMap);
        return showTypeList;


    }


    /**
     * Returns four function types with the string codes "1", "2", "3" and "99", in that order.
     * Code "3" uses the same three labels as the apply entry in getApplyList.
     */
    public static List<Map<String, Object>> getFunctionTypeList() {
        Map<String, Object> functionBasic = Maps.newHashMap();
        functionBasic.put(REPORT_FUNCTIONTYPECODE_STR, "1");
        functionBasic.put(REPORT_FUNCTIONTYPENAME_STR, MessageUtils.getMessageByCurrentLanguage(ReportGlobalConstant.getLanMap("基本", "基本", "basic")));
        Map<String, Object> functionAll = Maps.newHashMap();
        functionAll.put(REPORT_FUNCTIONTYPECODE_STR, "2");
        functionAll.put(REPORT_FUNCTIONTYPENAME_STR, MessageUtils.getMessageByCurrentLanguage(ReportGlobalConstant.getLanMap("总账", "總帳", "general Ledger")));
        Map<String, Object> functionBudget = Maps.newHashMap();
        functionBudget.put(REPORT_FUNCTIONTYPECODE_STR, "3");
        functionBudget.put(REPORT_FUNCTIONTYPENAME_STR, MessageUtils.getMessageByCurrentLanguage(ReportGlobalConstant.getLanMap("智合报", "智合報", "SCS")));
        Map<String, Object> functionCustom = Maps.newHashMap();
        functionCustom.put(REPORT_FUNCTIONTYPECODE_STR, "99");
        functionCustom.put(REPORT_FUNCTIONTYPENAME_STR, MessageUtils.getMessageByCurrentLanguage(ReportGlobalConstant.getLanMap("其他", "其他", "other")));
        List<Map<String, Object>> functionTypeList = Lists.newArrayList();
        functionTypeList.add(functionBasic);
        functionTypeList.add(functionAll);
        functionTypeList.add(functionBudget);
        functionTypeList.add(functionCustom);
        return functionTypeList;
    }


    /**
     * Builds a new map with the three entries each call so labels follow the current language;
     * each caller receives its own map.
     */
    public static Map<String, Object> getReportValueMap() {
        // Uses the same keys as the "key" values in COMPOSE_PARAMS_LIST, so each group's options
        // sit under the name that getReportField gives that group's nested map.
        Map<String, Object> reportValueMap = Maps.newHashMap();
        reportValueMap.put("apply", getApplyList());
        reportValueMap.put("showType", getShowTypeList());
        reportValueMap.put("functionType", getFunctionTypeList());
        return reportValueMap;
    }


    /**
     * Rebuilt per call for the current language and stored in a new map under "modelCategory";
     * each caller receives its own map.
     */
    public static Map<String, Object> getModelCategoryMap() {
        // Builds nineteen category maps, each holding categoryCode as a string and categoryName in
        // the current language.
        Map<String, Object> category11Map = Maps.newHashMap();
        category11Map.put(CATEGORY_CODE, "11");
        category11Map.put(CATEGORY_NAME, MessageUtils.getMessageByCurrentLanguage(ReportGlobalConstant.getLanMap("资产负债表", "資產負債表", "balance sheet")));

        Map<String, Object> category12Map = Maps.newHashMap();
        category12Map.put(CATEGORY_CODE, "12");
        category12Map.put(CATEGORY_NAME, MessageUtils.getMessageByCurrentLanguage(ReportGlobalConstant.getLanMap("利润表", "利潤表", "income statement")));

        Map<String, Object> category13Map = Maps.newHashMap();
        category13Map.put(CATEGORY_CODE, "13");
        category13Map.put(CATEGORY_NAME, MessageUtils.getMessageByCurrentLanguage(ReportGlobalConstant.getLanMap("现金流量表", "現金流量表", "cash flow statement")));

        Map<String, Object> category14Map = Maps.newHashMap();
        category14Map.put(CATEGORY_CODE, "14");
        category14Map.put(CATEGORY_NAME, MessageUtils.getMessageByCurrentLanguage(ReportGlobalConstant.getLanMap("所有者权益变动表", "所有者權益變動表", "Statement of Changes in Owner's Equity")));

        Map<String, Object> category15Map = Maps.newHashMap();
        category15Map.put(CATEGORY_CODE, "15");
        category15Map.put(CATEGORY_NAME, MessageUtils.getMessageByCurrentLanguage(ReportGlobalConstant.getLanMap("报表附注", "報表附註", "Notes to the financial statements")));

        Map<String, Object> category19Map = Maps.newHashMap();
        category19Map.put(CATEGORY_CODE, "19");
        category19Map.put(CATEGORY_NAME, MessageUtils.getMessageByCurrentLanguage(ReportGlobalConstant.getLanMap("其他", "其他", "other")));

        Map<String, Object> category21Map = Maps.newHashMap();
        category21Map.put(CATEGORY_CODE, "21");
        category21Map.put(CATEGORY_NAME, MessageUtils.getMessageByCurrentLanguage(ReportGlobalConstant.getLanMap("合并资产负债表", "合併資產負債表", "consolidated balance sheet")));

        Map<String, Object> category22Map = Maps.newHashMap();
        category22Map.put(CATEGORY_CODE, "22");
        category22Map.put(CATEGORY_NAME, MessageUtils.getMessageByCurrentLanguage(ReportGlobalConstant.getLanMap("合并利润表", "合併利潤表", "consolidated Income Statement")));

        Map<String, Object> category23Map = Maps.newHashMap();
        category23Map.put(CATEGORY_CODE, "23");
        category23Map.put(CATEGORY_NAME, MessageUtils.getMessageByCurrentLanguage(ReportGlobalConstant.getLanMap("合并现金流量表", "合併現金流量表", "consolidated Cash Flow Statement")));

        Map<String, Object> category24Map = Maps.newHashMap();
        category24Map.put(CATEGORY_CODE, "24");
        category24Map.put(CATEGORY_NAME, MessageUtils.getMessageByCurrentLanguage(ReportGlobalConstant.getLanMap("合并所有者权益变动表", "合併所有者權益變動表", "consolidated Statement of Changes in Owner's Equity")));

        Map<String, Object> category25Map = Maps.newHashMap();
        category25Map.put(CATEGORY_CODE, "25");
        category25Map.put(CATEGORY_NAME, MessageUtils.getMessageByCurrentLanguage(ReportGlobalConstant.getLanMap("合并报表附注", "合併報表附註", "notes to Consolidated Statements")));

        Map<String, Object> category26Map = Maps.newHashMap();
        category26Map.put(CATEGORY_CODE, "26");
        category26Map.put(CATEGORY_NAME, MessageUtils.getMessageByCurrentLanguage(ReportGlobalConstant.getLanMap("合并工作底稿", "合併工作底稿", "merge working papers")));

        Map<String, Object> category29Map = Maps.newHashMap();
        category29Map.put(CATEGORY_CODE, "29");
        category29Map.put(CATEGORY_NAME, MessageUtils.getMessageByCurrentLanguage(ReportGlobalConstant.getLanMap("合并其他", "合併其他", "merge Others")));

        Map<String, Object> category31Map = Maps.newHashMap();
        category31Map.put(CATEGORY_CODE, "31");
        category31Map.put(CATEGORY_NAME, MessageUtils.getMessageByCurrentLanguage(ReportGlobalConstant.getLanMap("单体财务分析", "單體財務分析", "individual financial analysis")));

        Map<String, Object> category32Map = Maps.newHashMap();
        category32Map.put(CATEGORY_CODE, "32");
        category32Map.put(CATEGORY_NAME, MessageUtils.getMessageByCurrentLanguage(ReportGlobalConstant.getLanMap("单体销售分析", "單體銷售分析", "individual sales analysis")));

        Map<String, Object> category33Map = Maps.newHashMap();
        category33Map.put(CATEGORY_CODE, "33");
        category33Map.put(CATEGORY_NAME, MessageUtils.getMessageByCurrentLanguage(ReportGlobalConstant.getLanMap("单体库存分析", "單體庫存分析", "individual inventory analysis")));

        Map<String, Object> category41Map = Maps.newHashMap();
        category41Map.put(CATEGORY_CODE, "41");
        category41Map.put(CATEGORY_NAME, MessageUtils.getMessageByCurrentLanguage(ReportGlobalConstant.getLanMap("集团财务分析", "集團財務分析", "group Financial Analysis")));

        Map<String, Object> category42Map = Maps.newHashMap();
        category42Map.put(CATEGORY_CODE, "42");
        category42Map.put(CATEGORY_NAME, MessageUtils.getMessageByCurrentLanguage(ReportGlobalConstant.getLanMap("集团销售分析", "集團銷售分析", "group Sales Analysis")));

        Map<String, Object> category43Map = Maps.newHashMap();
        category43Map.put(CATEGORY_CODE, "43");
        category43Map.put(CATEGORY_NAME, MessageUtils.getMessageByCurrentLanguage(ReportGlobalConstant.getLanMap("集团库存分析", "集團庫存分析", "group Inventory Analysis")));

        // The list order is ascending code order, 11 through 43, and the caller receives the
        // categories in this order.
        List<Map<String, Object>> modelCategoryList = Lists.newArrayList(category11Map, category12Map, category13Map, category14Map, category15Map,
                category19Map, category21Map, category22Map, category23Map, category24Map, category25Map, category26Map,
                category29Map, category31Map, category32Map, category33Map, category41Map, category42Map, category43Map);

        // Callers get the list wrapped under the single key "modelCategory", not the bare list.
        Map<String, Object> modelCategoryValue = Maps.newHashMap();
        modelCategoryValue.put("modelCategory", modelCategoryList);
        return modelCategoryValue;
    }


    /**
     * 公共常量参数转换
     */
    public static Map<String, Object> getReportField(String key, final BeanMap beanMap) {
        // Returns a new map on each call. For a grouped key, e.g. "applyName" on a bean whose
        // applyCode is "SCS" and applyName is null, the result is {"apply": {"applyCode": "SCS"}}.
        Map<String, Object> reportMap = Maps.newHashMap();
        if (COMPOSE_PARAMS_NEEDLIST.contains(key)) {
            // The member lists do not overlap, so at most one of the three groups matches the key.
            // The loop still visits all three.
            COMPOSE_PARAMS_LIST.forEach(filedMap -> {
                // The unchecked cast holds because the static block stores only List<String>
                // values under "value".
                List<String> subList = (List<String>) filedMap.get(REPORT_VALUE_STR);
                if (subList.contains(key)) {
                    Map<String, Object> subMap = Maps.newHashMap();
                    subList.forEach(subFiled -> {
                        // Null properties are skipped, so the nested map holds only the group
                        // members that have values.
                        if (beanMap.get(subFiled) != null) {
                            subMap.put(subFiled, beanMap.get(subFiled));
                        }
                    });
                    // When no member of the group has a value, the group is left out and the
                    // caller gets an empty map.
                    if (MapUtils.isNotEmpty(subMap)) {
                        reportMap.put(filedMap.get(REPORT_KEY_STR).toString(), subMap);
                    }

                }
            });
        } else {
            // Any other key is renamed through getTransKey. Its value is stored unchanged, even
            // when it is null, so e.g. "use" yields {"isUse": value}.
            reportMap.put(ReportGlobalConstant.getTransKey(key), beanMap.get(key));
        }
        return reportMap;
    }


    /**
     * Returns the mapped name when one exists and otherwise the key itself. For example "sys"
     * gives "isSys" and "name" gives "name"; a null key finds no entry and comes back as null.
     */
    public static String getTransKey(String key) {
        if (TRANS_PARAMS_MAP.containsKey(key)) {
            return TRANS_PARAMS_MAP.get(key);
        }
        return key;
    }


    /**
     * Same lookup-or-passthrough as getTransKey, but against TRANS_PARAMS_VALUE. Only "id" is
     * mapped, to "uniqueId", so "isUse" comes back unchanged rather than as "use".
     */
    public static String getTransValue(String key) {
        if (TRANS_PARAMS_VALUE.containsKey(key)) {
            return TRANS_PARAMS_VALUE.get(key);
        }
        return key;
    }


}
