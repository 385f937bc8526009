package com.drarenor.athena.atdm.datasource.datasource.proxy;

import com.drarenor.athena.atdm.datasource.domain.Action;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.dto.PageInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AdscService interface
 */
public interface AdscService {

    /**
     * 执行adsc action配置的查询接口
     * @param executeContext : 上下文，包括用户信息
     * @param action: 查询动作
     * @param parameter: 查询参数
     * @param page: 分页
     * @param sort: 排序
     * @param search: serch
     * @return 返回adsc action执行完成的结果
     */
    HashMap<String, Object> query(ExecuteContext executeContext, Action action, Map<String, Object> parameter,
            PageInfo page, List<Map> sort, List<Map> search);

    /**
     * query apiname list with type. query select conditions
     *
     */
    Map<String, List<Map>> queryConditions(ExecuteContext executeContext, List<String> apiNameList, List<Map> userInput);
}
