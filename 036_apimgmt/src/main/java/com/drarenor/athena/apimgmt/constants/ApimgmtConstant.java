package com.drarenor.athena.apimgmt.constants;

import java.util.regex.Pattern;

public class ApimgmtConstant {

    /**
     * API 名称: 以点分隔的小写字母、数字或底线, 例如 a.b.get
     */
    public static final Pattern PATTERN_API_NAME = Pattern.compile("^[a-z0-9_]+(\\.[a-z0-9_]+)+$");

    /**
     * 租户ID 为此值时视为无租户
     */
    public static final String TENANT_ID_DEFAULT = "default";

    /**
     * 不符合命名规则但允许的资料名称
     */
    public static final String[] ALLOW_API_DATA_NAME = {};

    public static final String[] ALLOW_ARRAY_COLUMN_TYPE = {"M", "D", "SD"};

    public static final String[] DATANAME_FATHER_UNREQUIRED = {"DATAKEY", "P", "H", "M", "E"};

    /**
     * 旧版栏位类型, 依层级排序: 下一层的类型为其后一项
     */
    public static final String[] COLUMN_TYPE_ARRAY_OLD = {"P", "M", "MF", "D", "DF", "SD", "SDF", "4D", "4DF", "5D", "5DF",
            "6D", "6DF", "7D", "7DF", "8D", "8DF", "9D", "9DF"};

    public static final String[] ALLOW_ARRAY_COLUMN_TYPE_OLD = {"M", "D", "SD", "4D", "5D", "6D", "7D", "8D", "9D"};

    public static final String[] DATANAME_FATHER_UNREQUIRED_OLD = {"P", "M"};
}
