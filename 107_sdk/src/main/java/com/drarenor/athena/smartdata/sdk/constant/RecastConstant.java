/*
 * Lists the string codes used during recasting: statistic and value types, range and logic kinds,
 * rounding modes, group settings, condition operators and component types. It also holds int
 * status codes for translation results. Several values repeat across groups here or in
 * BusinessConstant, so code that tests one value against several groups must know which group it
 * is reading.
 */
package com.drarenor.athena.smartdata.sdk.constant;

/**
 * 重算过程中所使用到的全局枚举
 *
 */
public final class RecastConstant {
    /**
     * STATISTIC_TYPE
     */
    public static final String STATISTIC_TYPE_DATE = "date";
    /**
     * STATISTIC_TYPE_DATE is "date", but VALUE_TYPE_DATE below is "datetime". The two are not
     * interchangeable.
     */
    public static final String STATISTIC_TYPE_NUMBER = "number";

    /**
     * NumberRangeComponent-type
     */
    public static final String NUMBERRANGE_COMPONENT_RIGHTOPENRANGE = "rightOpenRange";

    /**
     * The six range kinds are camelCase strings compared exactly. "equal" and "notEqual" are
     * included in the same set.
     */
    public static final String NUMBERRANGE_COMPONENT_LEFTOPENRANGE = "leftOpenRange";

    public static final String NUMBERRANGE_COMPONENT_CLOSERANGE = "closeRange";

    public static final String NUMBERRANGE_COMPONENT_OPENRANGE = "openRange";

    public static final String NUMBERRANGE_COMPONENT_EQUAL = "equal";
    public static final String NUMBERRANGE_COMPONENT_NOTEQUAL = "notEqual";

    /**
     * RUNTIMEINFO-INFOTYPE_OF_TIME
     */
    public static final String RUNTIMEINFO_INFOTYPE_CURRENTTIME = "currentTime";

    /**
     * These methods pair with the current-time info type above. Both are compared as exact
     * lowercase values.
     */
    public static final String RUNTIMEINFO_METHOD_STATIC = "static";
    public static final String RUNTIMEINFO_METHOD_DYNAMIC = "dynamic";

    /**
     * SOURCE_TYPE
     */
    public static final String SOURCE_TYPE_CONSTANT = "constant";
    /**
     * SOURCE_TYPE_MECHANISM holds "var", and the three source types share their values with the
     * FILTER_COMPONENT_VAR, COLUMN and CONSTANT constants. A string switch that lists a constant
     * from both sets as case labels will not compile because of duplicate labels.
     */
    public static final String SOURCE_TYPE_MECHANISM = "var";

    public static final String SOURCE_TYPE_COLUMN = "column";

    /**
     * ValueType
     */
    public static final String VALUE_TYPE_STRING = "string";

    /**
     * VALUE_TYPE_NUMERIC ("numeric") and VALUE_TYPE_NUMBER ("number") are different values. A test
     * for one does not match the other.
     */
    public static final String VALUE_TYPE_NUMERIC = "numeric";

    /**
     * These lowercase values are distinct from BusinessConstant.PERCENT and THOUSAND, which are
     * capitalized suffixes.
     */
    public static final String PERCENT_TYPE_THOUSAND = "thousand";
    public static final String PERCENT_TYPE_PERCENT = "percent";

    public static final String VALUE_TYPE_NUMBER = "number";

    public static final String VALUE_TYPE_DATE = "datetime";

    public static final String VALUE_TYPE_COLLECTION = "collection";

    /**
     *LogiType
     */
    public static final String LOGITYPE_SINGLE = "single";

    /**
     * The logic types are lowercase. "AND".equals(LOGITYPE_AND) is false.
     */
    public static final String LOGITYPE_AND = "and";

    public static final String LOGITYPE_OR = "or";

    /**
     * Rounding
     */
    public static final String ROUNDING = "rounding";
    /**
     * ROUND_UP and ROUND_DOWN use snake_case, unlike "rounding", "ceil" and "floor" beside them.
     */
    public static final String CEIL = "ceil";
    public static final String FLOOR = "floor";
    public static final String ROUND_UP = "round_up";
    public static final String ROUND_DOWN = "round_down";

    /**
     * TransConvert
     */
    public static final String TRANCOVERT_NAME = "name";
    /**
     * TRANCOVERT_NAME equals BusinessConstant.NAME ("name"), so either constant matches the same
     * key.
     */
    public static final String TRANCOVERT_CONDITION = "condition";
    public static final String TRANCOVERT_RULE = "rule";

    /**
     * group mode
     */
    public static final String GROUP_MODE_LOGICAL = "logical";
    /**
     * The group mode, direction and limit values below are separate vocabularies. "head" and
     * "tail" are directions, while "startPos" and "endPos" are key names.
     */
    public static final String GROUP_MODE_NORMAL = "normal";

    /**
     * group direction
     */
    public static final String GROUP_DIRECTION_HEAD = "head";
    public static final String GROUP_DIRECTION_TAIL = "tail";

    /**
     * groupLimit
     */
    public static final String GROUP_LIMIT_START = "startPos";
    public static final String GROUP_LIMIT_END = "endPos";

    /**
     * condition-item
     */
    public static final String CONDITION_ITEM_OP = "op";
    /**
     * CONDITION_ITEM_OP is the key ("op"), and the four constants after it are the values expected
     * under that key.
     */
    public static final String CONDITION_ITEM_GTE = "gte";
    public static final String CONDITION_ITEM_GT = "gt";
    public static final String CONDITION_ITEM_LTE = "lte";
    public static final String CONDITION_ITEM_LT = "lt";

    /**
     * condition
     */
    public static final String CONDITION_ITEMS = "items";

    /**
     * filtercomponent - match
     */
    public static final String FILTER_COMPONENT_MATCH = "match";

    /**
     * filtercomponent - var
     */
    public static final String FILTER_COMPONENT_VAR = "var";

    /**
     * filtercomponent - column
     */
    public static final String FILTER_COMPONENT_COLUMN = "column";

    /**
     * filterconditiontype - constant
     */
    public static final String FILTER_COMPONENT_CONSTANT = "constant";

    /**
     * The order list contains no spaces, so split(",") yields six exact names: filter, measure,
     * calculate, having, sort and limit. Each one equals a COMPONENT_TYPE_* value below, and its
     * index gives its position; for example, "having" is at index 3.
     */
    public static final String RECAST_CONDITION_NAME_SORTS = "filter,measure,calculate,having,sort,limit";

    /**
     * componentType
     */
    public static final String COMPONENT_TYPE_GROUP = "group";
    /**
     * COMPONENT_TYPE_MEASURE equals BusinessConstant.MEASURE ("measure").
     */
    public static final String COMPONENT_TYPE_MEASURE = "measure";
    public static final String COMPONENT_TYPE_FILTER = "filter";
    public static final String COMPONENT_TYPE_CHOOSE = "choose";
    public static final String COMPONENT_TYPE_HAVING = "having";
    public static final String COMPONENT_TYPE_SORT = "sort";
    public static final String COMPONENT_TYPE_LIMIT = "limit";
    public static final String COMPONENT_TYPE_SEQNO = "seqNo";
    public static final String COMPONENT_TYPE_POLYMERIZE = "polymerize";

    public static final String COMPONENT_TYPE_SPREAD = "spread";
    public static final String COMPONENT_TYPE_MECHANISM = "mechanism";

    public static final String COMPONENT_TYPE_DISTINCT = "distinct";
    public static final String COMPONENT_TYPE_CALCULATE = "calculate";
    public static final String COMPONENT_TYPE_INPUT = "input";
    public static final String COMPONENT_TYPE_JOIN = "join";
    /**
     * The join kinds are bare words ("left", "right", "full") rather than full join names.
     */
    public static final String COMPONENT_TYPE_LEFT_JOIN = "left";
    public static final String COMPONENT_TYPE_RIGHT_JOIN = "right";
    public static final String COMPONENT_TYPE_FULL_JOIN = "full";
    public static final String COMPONENT_TYPE_TRUNCATEKEY = "truncateKey";

    /**
     * 转译状态
     */
    public static final int TRANS_FAIL = 0;
    /**
     * The three translation states are ints 0, 1 and 2. Each value is distinct, so a switch on
     * them needs no string comparison.
     */
    public static final int TRANS_SUCCESS = 1;
    public static final int TRANS_MISS_DATA = 2;
}
