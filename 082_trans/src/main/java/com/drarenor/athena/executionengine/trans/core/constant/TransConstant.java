/*
 * Defines the string and integer codes that name statistic types, trans result states, component
 * types, filter operand sources, value types, logic combinators, rounding modes, grouping modes
 * and methods, set operations and supported function names. Several lists are packed into single
 * comma-separated strings, so code reading them has to split on commas to get individual names.
 * Some values repeat across groups, for example "constant", "var", "date", "number" and "string",
 * so a value alone does not tell which group it came from.
 */
package com.drarenor.athena.executionengine.trans.core.constant;

/**
 * for Trans
 */
public final class TransConstant {

    public static final String STATISTIC_TYPE_DATE = "date";
    public static final String STATISTIC_TYPE_NUMBER = "number";
    public static final String STATISTIC_TYPE_STRING = "string";

    /**
     * Result states are plain ints 0, 1 and 2; each is distinct, so a state can be compared with
     * ==.
     */
    public static final int TRANS_FAIL = 0;
    public static final int TRANS_SUCCESS = 1;
    public static final int TRANS_MISS_DATA = 2;

    public static final String COMPONENT_TYPE_GROUP = "group";
    public static final String COMPONENT_TYPE_CHOOSE_COLUMN = "chooseColumn";
    public static final String COMPONENT_TYPE_MEASURE = "measure";
    public static final String COMPONENT_TYPE_FILTER = "filter";
    public static final String COMPONENT_TYPE_HAVING = "having";
    public static final String COMPONENT_TYPE_SORT = "sort";
    public static final String COMPONENT_TYPE_LIMIT = "limit";
    public static final String COMPONENT_TYPE_SEQNO = "seqNo";
    public static final String COMPONENT_TYPE_CHOOSE = "choose";
    public static final String COMPONENT_TYPE_POLYMERIZE = "polymerize";
    public static final String COMPONENT_TYPE_SPREAD = "spread";
    public static final String COMPONENT_TYPE_MECHANISM = "mechanism";
    public static final String COMPONENT_TYPE_DISTINCT = "distinct";
    public static final String COMPONENT_TYPE_CALCULATE = "calculate";
    public static final String COMPONENT_TYPE_INPUT = "input";
    public static final String COMPONENT_TYPE_JOIN = "join";
    /**
     * The join kinds are short words: "left", "right", "full", "inner" and "cross" carry no "join"
     * suffix, unlike COMPONENT_TYPE_JOIN.
     */
    public static final String COMPONENT_TYPE_LEFT_JOIN = "left";
    public static final String COMPONENT_TYPE_RIGHT_JOIN = "right";
    public static final String COMPONENT_TYPE_FULL_JOIN = "full";
    public static final String COMPONENT_TYPE_INNER_JOIN = "inner";
    public static final String COMPONENT_TYPE_CROSS_JOIN = "cross";
    public static final String COMPONENT_TYPE_TRUNCATEKEY = "truncateKey";


    /**
     * Lists nine component names in one fixed order, and each entry equals one of the
     * COMPONENT_TYPE_ values above. Splitting on commas gives filter first and choose last.
     */
    public static final String RECAST_CONDITION_NAME_SORTS = "filter,measure,distinct,calculate,having,sort,limit,seqNo,choose";

    /**
     * FILTER_COMPONENT_CONSTANT and FILTER_COMPONENT_COLUMN share their values with
     * SOURCE_TYPE_CONSTANT and SOURCE_TYPE_COLUMN below.
     */
    public static final String FILTER_COMPONENT_CONSTANT = "constant";
    public static final String FILTER_COMPONENT_COLUMN = "column";
    public static final String FILTER_COMPONENT_VAR = "var";
    public static final String FILTER_COMPONENT_MATCH = "match";

    public static final String TRADITIONAL_MODE = "traditional";

    public static final String SQL_MODE = "sql";

    public static final String NUMBERRANGE_COMPONENT_RIGHTOPENRANGE = "rightOpenRange";

    public static final String NUMBERRANGE_COMPONENT_LEFTOPENRANGE = "leftOpenRange";

    public static final String NUMBERRANGE_COMPONENT_CLOSERANGE = "closeRange";

    public static final String NUMBERRANGE_COMPONENT_OPENRANGE = "openRange";

    public static final String NUMBERRANGE_COMPONENT_EQUAL = "equal";

    public static final String NUMBERRANGE_COMPONENT_NOTEQUAL = "notEqual";

    public static final String RUNTIMEINFO_INFOTYPE_CURRENTTIME = "currentTime";
    public static final String RUNTIMEINFO_METHOD_STATIC = "static";
    public static final String RUNTIMEINFO_METHOD_DYNAMIC = "dynamic";

    public static final String SOURCE_TYPE_CONSTANT = "constant";
    /**
     * Its value is "var", the same as FILTER_COMPONENT_VAR, not the word in the constant's name.
     */
    public static final String SOURCE_TYPE_MECHANISM = "var";
    public static final String SOURCE_TYPE_COLUMN = "column";
    public static final String SOURCE_TYPE_COMMON_VAR = "commonvar";
    public static final String SOURCE_TYPE_SYSTEM_VAR = "systemvar";

    /**
     * VALUE_TYPE_STRING, VALUE_TYPE_NUMBER and VALUE_TYPE_DATE equal the STATISTIC_TYPE_ values;
     * datetime and collection appear only here.
     */
    public static final String VALUE_TYPE_STRING = "string";
    public static final String VALUE_TYPE_NUMBER = "number";
    public static final String VALUE_TYPE_DATE_TIME = "datetime";
    public static final String VALUE_TYPE_DATE = "date";
    public static final String VALUE_TYPE_COLLECTION = "collection";

    public static final String LOGITYPE_SINGLE = "single";
    public static final String LOGITYPE_AND = "and";
    public static final String LOGITYPE_OR = "or";

    public static final String ROUNDING = "rounding";

    /**
     * Rounding mode names are all lowercase with underscores, so a match against them must use the
     * same case.
     */
    public static final String CEIL = "ceil";
    public static final String FLOOR = "floor";
    public static final String ROUND_UP = "round_up";
    public static final String ROUND_DOWN = "round_down";

    public static final String TRANCOVERT_NAME = "name";
    public static final String TRANCOVERT_CONDITION = "condition";
    public static final String TRANCOVERT_RULE = "rule";

    public static final String GROUP_MODE_LOGICAL = "logical";
    public static final String GROUP_MODE_NORMAL = "normal";
    public static final String GROUP_MODE_CUSTOM = "custom";

    public static final String GROUP_METHOD_COUNT = "count";
    public static final String GROUP_METHOD_SUM = "sum";
    public static final String GROUP_METHOD_AVERAGE = "average";
    public static final String GROUP_METHOD_MIN = "min";
    public static final String GROUP_METHOD_MAX = "max";

    public static final String GROUP_DIRECTION_HEAD = "head";
    public static final String GROUP_DIRECTION_TAIL = "tail";

    public static final String UNION = "union";
    public static final String UNION_ALL = "unionAll";
    public static final String RETAIN = "retain";
    public static final String DISCARD = "discard";

    /**
     * Holds nine lowercase function names separated by commas. "average" and "group" here use the
     * same spelling as GROUP_METHOD_AVERAGE and COMPONENT_TYPE_GROUP.
     */
    public static final String DISTINCT_FUNCTION = "count,sum,average,min,max,group,variance,stddev,accSum";

    /**
     * Holds fourteen uppercase method names; FORMATDATE and DATEFORMAT are listed as separate
     * entries.
     */
    public static final String CALCULATE_METHOD = "WEEKOFYEAROFDATE,ADD,ABS,MINUS,MULTIPLY,DIVIDE,DATEDIFFINDAYS,NUMBEROFINTERVALBYDAY,PRECISION,FORMATDATE,ROOTING,POWER,GROWTHRATE,DATEFORMAT";
    /**
     * Holds sixteen uppercase names. SORT is a prefix of SORTLIMIT and STDDEV is a prefix of
     * STDDEV_SAMP, so a substring test on the whole string would accept partial names, whereas
     * splitting on commas and comparing entries would not.
     */
    public static final String GROUP_FUNCTION = "SUM,ACCSUM,SORT,SORTLIMIT,COUNT,MIN,MAX,AVERAGE,LIMIT,COLLECTION,RATIO,VARIANCE,STDDEV_SAMP,STDDEV,IRR,NPV";

    /**
     * Holds the same number 32 once as a String and once as an int. The two are separate literals,
     * so changing one leaves the other as it is.
     */
    public static final String STRING_THIRTY_TWO = "32";
    public static final int THIRTY_TWO = 32;
    public static final String SEPARATOR_DOT = ".";

}
