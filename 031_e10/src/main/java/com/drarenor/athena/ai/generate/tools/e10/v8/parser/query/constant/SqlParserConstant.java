/*
 * Supplies fixed lookup data for turning query metadata into SQL text. It holds query codes and
 * code:id pairs to skip, maps from metadata operator and type names to SQL keywords, and
 * String.format templates for parameters. It also holds element names and a root directory. The
 * lists and maps come from List.of, Map.of and Map.ofEntries, so they cannot be changed and cannot
 * hold nulls.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.query.constant;

import java.util.List;
import java.util.Map;

public class SqlParserConstant {

    public static final List<String> IGNORE_QUERY_LIST = List.of(
            "OTHER",
            "SUSPEND_RELEASE_TYPE",
            "BOM",
            "OTHER_TWNM_ITEM",
            "SHOP",
            "WIP",
            "OPERATION_CENTER",
            "DISTRIBUTION_OBJECT",
            "APPLY_CUSTOMER_SALES",
            "SUPPLIER_PUR_PROPERTY",
            "CONTACTS",
            "MONITOR_SOURCE",
            "CUSTOMER_SIGN_DOC",
            "EVENT_TAG",
            "FAILED_STRATEGY",
            "TRANSPORT_MODE",
            "MESSAGE_LOG",
            "MESSAGE_SETTINGS",
            "EVENT_TEMPLATE",
            "EVENT_TEMPLATE_RETURN",
            "MONITOR_LOG",
            "PARRIVAL_SIGN_DOC",
            "STAFF",
            "DEPARTMENT",
            "FREQ_VOUCHER_TEMPLATE",
            "MONITOR_EVENT",
            "CRM_CUSTOMER_CONTACT"
    );

    /**
     * Each entry joins a query code and an id with a colon, as in STAFF with QPD-0001. One code
     * can appear more than once, as STAFF does here.
     */
    public static final List<String> IGNORE_QUERY_ID_LIST = List.of(
            "SYS_QUERY:ADMIN_UNIT_S3",
            "SYS_QUERY:SUPPLY_SYNERGY_S1",
            "STAFF:QPD-0001",
            "STAFF:STAFF_S3",
            "CASHFLOW_ITEM_DIFF:QPD-0001"
    );

    /**
     * Map.ofEntries is needed because there are twelve entries, more than the ten pairs Map.of
     * takes. Keys are case-sensitive, so Equal gives = but equal gives null. IsNull and IsNotNull
     * map to SQL keywords that take no right-hand value.
     */
    public static final Map<String, String> COMPARE_OPERATORS = Map.ofEntries(
            Map.entry("Equal", "="),
            Map.entry("NotEqual", "<>"),
            Map.entry("GreaterThan", ">"),
            Map.entry("NotIn", "NOT IN"),
            Map.entry("In", "IN"),
            Map.entry("GreaterEqual", ">="),
            Map.entry("LessThan", "<"),
            Map.entry("LessEqual", "<="),
            Map.entry("Like", "LIKE"),
            Map.entry("NotLike", "NOT LIKE"),
            Map.entry("IsNull", "IS NULL"),
            Map.entry("IsNotNull", "IS NOT NULL")
    );

    /**
     * Only three names are mapped. String and STRING are separate keys because lookup is
     * case-sensitive, and any other name gives null.
     */
    public static final Map<String, String> DATA_TYPE = Map.of(
            "Int32", "INT",
            "String", "VARCHAR(50)",
            "STRING", "VARCHAR(50)"
    );

    public static final Map<String, String> LOGICAL_OPERATORS = Map.of(
            "And", "AND",
            "Or", "OR"
    );

    public static final String PLACEHOLDER_1 = "'${%s}'";
    public static final String PLACEHOLDER_2 = "'@%s'";
    /**
     * Depends on the host: \r\n on Windows, \n elsewhere, so the generated text differs by
     * platform.
     */
    public static final String NEW_LINE = System.lineSeparator();
    public static final String SPACE = " ";

    public static final String PARENT = "Parent";
    public static final String ID = "ID";
    public static final String QUERY_ENTITY = "QueryEntity";
    public static final String QUERY_VIEW_COLUMN = "QueryViewColumn";
    public static final String CONDITION = "Condition";

    public static final String QUERY_BUSINESS_OBJECTS_ROOT = "E:\\e10\\query\\BusinessObjects";
}
