package com.drarenor.athena.atdm.datasource.datasource.proxy;

import com.drarenor.athena.atdm.datasource.datasource.proxy.dto.BaseItemDto;
import com.drarenor.athena.atdm.datasource.datasource.proxy.dto.SuggestPlanItemsDTO;
import com.drarenor.athena.atdm.datasource.datasource.proxy.dto.TmAppDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ThemeMap Service
 *
 */
public interface ThemeMapService {

    /**
     * invoke formula to return result.
     * @param formulaName formulaName is defined in theme map.
     * @return
     */
    HashMap<String, Object> executeFormula(String formulaName);

    /**
     * Sends a POST to the given path, unlike postByRelativeUri which takes a relative URI.
     */
    HashMap<String, Object> post(String path, Map data);

    /**
     * 按相对路径发送post请求
     * @param path
     * @param data
     * @return
     */
    HashMap<String, Object> postByRelativeUri(String path, Map data);


    /**
     * Builds suggested plan items for the business key and plan key from the supplied activity
     * maps.
     */
    List<SuggestPlanItemsDTO> getSuggestPlan(String bKey, String planKey, List<Map<String, Object>> activities);

    /**
     * 查询所有众业务域
     * @param subsidy
     * @return
     */
    List<BaseItemDto> getActivitiesByPattern(String subsidy);

    /**
     * 查询业务域对应的活动
     * @param subsidyCode
     * @return
     */
    List<TmAppDTO> getAppInfoByCodeAndType(String subsidyCode,List<String> taskTypes);

}
