/*
 * Holds relative request paths for data-footprint and data-comparison operations as String
 * constants. Two pairs of constants hold identical strings, the dev-ops/all path and the
 * prepareData/presetData path, so either name in a pair gives the same endpoint.
 */
package com.drarenor.athena.atmc.http.constant;

/**
 * Only the comparison stop path begins with "/", so callers joining these to a base address see
 * both forms.
 */
public class SmartdataApiConstant {

    //查询所有dev-ops
    public static final String SERVICE_DATA_FOOTPRINT_DEV_OPS_ALL = "restful/service/DataFootprint/devOps/all";

    //准备数据
    public static final String SERVICE_DATA_FOOTPRINT_PREPARE_DATA_PRESET_DATA = "restful/service/DataFootprint/prepareData/presetData";

    //stop比对
    public static final String STANDARD_DATACOMPARISON_COMPARISON_V_1_STOP = "/restful/standard/datacomparison/comparison/v1/stop";

    //根据活动模板id查询活动
    public static final String SERVICE_DATA_FOOTPRINT_ACTIVITY_QUERY_BY_ACT_TMP_ID = "restful/service/DataFootprint/activity/queryByActTmpId";

    //数据初始化接口
    public static final String DATA_FOOTPRINT_PREPARE_DATA_INIT_DATA = "restful/service/DataFootprint/prepareData/initData";

    //查询所有dev-ops
    public static final String DATA_FOOTPRINT_DEV_OPS_ALL = "restful/service/DataFootprint/devOps/all";

    //准备数据api
    public static final String DATA_FOOTPRINT_PREPARE_DATA_PRESET_DATA = "restful/service/DataFootprint/prepareData/presetData";

    //任务删除接口
    public static final String DATA_COMPARISON_V_1_TASK_DELETE = "restful/standard/datacomparison/comparison/v1/task/delete";

    /**
     * The private constructor keeps the class from being instantiated outside itself.
     */
    private SmartdataApiConstant(){}
}
