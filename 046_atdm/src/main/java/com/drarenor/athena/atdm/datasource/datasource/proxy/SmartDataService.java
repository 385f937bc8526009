/*
 * Declares calls to a smart-data execute endpoint named by dataExecuteApi, plus the state changes
 * for comparison data: clear, retract, recover, give up, batch give up and an existence check.
 * Execute takes either a whole Action or an api id with parameters, query settings and a proxy
 * strategy.
 */
package com.drarenor.athena.atdm.datasource.datasource.proxy;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atdm.datasource.datasource.proxy.dto.sd.RetractCompareReqDTO;
import com.drarenor.athena.atdm.datasource.domain.Action;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * the interface for smart-data.
 */
public interface SmartDataService {

    HashMap<String, Object> execute(String dataExecuteApi, Action action);

    /**
     * Unlike the Action overload, the caller supplies the api id, parameter map, query settings
     * and proxy strategy separately.
     */
    HashMap<String, Object> execute(String dataExecuteApi, String apiId,
                                    Map<String, Object> parameter, Map queryForSetting, Map proxyStrategy);

    /**
     * Takes several parameter maps as an array and returns an untyped Object that the caller must
     * cast.
     */
    Object executeWithParas(String dataExecuteApi, String apiId, Map[] paras, Map queryForSetting, Map proxyStrategy);

    /**
     * Same parameter shape as executeWithParas, declared as a separate entry point for manual
     * projects.
     */
    Object executeForManualProject(String dataExecuteApi, String apiId, Map[] paras, Map queryForSetting,
                                    Map proxyStrategy);
    /**
     * 活动资料回收
     * @param toPostData
     * @return
     */
    Object clearFootprintData(AuthoredUser user, String callbackActivity, String activityUniqueId, String activityStep,
            Map<String, String> threadGroups, List<Map> toPostData);

    /**
     * 比对确认完成的资料回收（类似活动资料回收）
     * @param user
     * @param callbackActivity
     * @param activityUniqueId
     * @param activityStep
     * @param threadGroups
     * @param toPostData
     * @return
     */
    Object clearComparisonData(AuthoredUser user, String callbackActivity, String activityUniqueId, String activityStep,
            Map<String, String> threadGroups, List<Map> toPostData);
    /**
     * 撤回接口用于撤回expired、unexpired、delete状态的数据
     * @param paramsDTO
     */
    void retractComparisonData(RetractCompareReqDTO paramsDTO);
    /**
     * 该作用是针对于同步脏数据中的 RECOVERED 的标记累加
     * @param parameter
     */
    Object recoverComparisonData(Map<String, Object> parameter);


    /**
     * giveup接口不会根据cardId1是否有值来回滚数据
     * 直接将对应的匹配id 的数据设置为GIVEUP 的状态
     * @param parameter
     * @return
     */
    Object giveupComparisonData(Map<String, Object> parameter);

    /**
     * A yes/no check that takes a parameter map, like the recover and give-up calls.
     */
    boolean existsComparison(Map<String, Object> parameter);

    /**
     * Batch form of giveupComparisonData, driven by a single parameter map.
     */
    Object batchGiveupComparisonData(Map<String, Object> parameter);

}
