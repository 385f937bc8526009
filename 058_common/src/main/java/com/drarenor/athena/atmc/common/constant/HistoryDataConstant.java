/*
 * String constants naming the tenant, operation id, operation time, dimension, data type,
 * condition and data keys, so every user spells these keys the same way.
 */
package com.drarenor.athena.atmc.common.constant;

public class HistoryDataConstant {

    public static final String TENANT_ID = "tenantId";

    public static final String OPERATE_ID = "operateId";

    public static final String OPERATE_TIME = "operateTime";

    public static final String DIMENSION = "dimension";

    public static final String DATA_TYPE = "dataType";

    public static final String CONDITION = "condition";

    public static final String DATA = "data";
}
