/*
 * Holds application names, type and subtype codes, source types and preset actions. Its
 * middle-state Mongo path takes four %s values, one fewer than the activity path.
 */
package com.drarenor.athena.constant;

import java.util.ArrayList;
import java.util.List;

public class ApplicationConstant {

    //中间态文件路径
    public static final String MIDDLE_MONGO_DATA_PATH_FORMAT="./src/main/resources/middle/mongo/%s/%s/%s/%s.json";

    /**
     * Document names used for application data; they are camelCase, with no separators.
     */
    public static final String APPLICATION="application";
    public static final String APPLICATIONRELATION="applicationRelation";
    public static final String VARIABLEDEFINITION="variableDefinition";

    /**
     * App type codes run 1 to 3. They are Integer objects, so compare them with equals and not ==.
     */
    public static final Integer APP_TYPE_DTD=1;
    public static final Integer APP_TYPE_COLLECT_DATA=2;
    public static final Integer APP_TYPE_COLLECT_DATA_TTT=3;

    public static final String SOURCE_TYPE_TBB="DATA_ANALYSIS";
    public static final String SOURCE_TYPE_MODEL_DESIGN="MODEL_DESIGN";
    public static final String SOURCE_TYPE_BUSINESS_FLOW="BUSINESS_FLOW";
    public static final String SOURCE_TYPE_GROUP="GROUP";
    public static final String SOURCE_TYPE_MODEL_DRIVEN="MODEL_DRIVEN";

    /**
     * Subtype codes run from 4 for composite down to 1 for data.
     */
    public static final Integer APP_SUB_TYPE_COMPOSITE=4; //综合型
    public static final Integer APP_SUB_TYPE_BUSINESS=3; //经营型
    public static final Integer APP_SUB_TYPE_KNOWLEDGE=2; //知识型
    public static final Integer APP_SUB_TYPE_DATA=1; //数据型

    /**
     * 系统预设action
     */
    public static final List<String> PRESET_ACTION = new ArrayList<>();
    static {
        // The static block fills the list once, when the class loads, in this order.
        PRESET_ACTION.add("eoc_FindAllUser_dept");
        PRESET_ACTION.add("eoc_get_depts");
    }

}
