package com.drarenor.athena.uibot.support.atdm;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.PageInfo;
import com.drarenor.athena.uibot.activity.domain.QueryDataActionIdDTO;
import com.drarenor.athena.uibot.domain.QueryResult;
import com.drarenor.athena.uibot.domain.QueryResultSet;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * atdm数据查询服务
 */
public interface DataQueryService {
    /**
     * 通过ActionId查询数据
     * @param ctx 执行上下文变量
     * @param actionId 函数ActionID
     * @return 查询的结果数据
     */
    Map queryByActionId(ExecuteContext ctx, String actionId);

    /**
     * 通过ActionId查询数据
     * @param queryDataActionIdDTO 查询参数类
     * @return 查询的结果数据
     */
    Map queryByActionId(QueryDataActionIdDTO queryDataActionIdDTO);

    /**
     * 执行指定函数，根据元数据接口获取参数
     * @param ctx 执行上下文变量
     * @param dataSourceSetDTO 函数查询信息集
     * @param search 检索条件
     * @param pageInfo 分页信息
     * @param groupingFieldInfo 分组字段
     * @param sortFieldInfo 排序字段
     * @param pageDefine 节点信息
     *  @return 查询的结果数据，见QueryResultSet
     */
    QueryResultSet queryWithMetaData(ExecuteContext ctx, DataSourceSetDTO dataSourceSetDTO, Map<String, Object> search, PageInfo pageInfo, List<Map> groupingFieldInfo, List<Map> sortFieldInfo, PageDefine pageDefine);

    /**
     * 执行指定函数
     * @param ctx 执行上下文变量
     * @param dataSourceSetDTO 函数查询信息集
     * @param search 检索条件
     * @param pageInfo 分页信息
     * @param groupingFieldInfo 分组字段
     * @param sortFieldInfo 排序字段
     *  @return 查询的结果数据，见QueryResultSet
     */
    QueryResultSet query(ExecuteContext ctx, DataSourceSetDTO dataSourceSetDTO, Map<String, Object> search, PageInfo pageInfo, List<Map> groupingFieldInfo, List<Map> sortFieldInfo);

    /**
     * 通过节点定义查询数据
     * @param ctx 执行上下文变量
     * @param pageDefine 节点定义
     * @return 查询的结果数据，见QueryResultSet
     */
    QueryResultSet queryByPagedefineWithMetaData(ExecuteContext ctx, PageDefine pageDefine);

    /**
     * 查询数据条数
     * @param ctx 执行上下文变量
     * @param dataSourceSetDTO 函数查询信息集
     * @param search 检索条件
     * @param activityId 节点Id
     * @return 返回数据条数
     */
    int sizeByActivityQueryDTO(ExecuteContext ctx, DataSourceSetDTO dataSourceSetDTO, Map<String, Object> search, String activityId);

    /**
     * 执行指定函数
     * @param ctx 执行上下文变量
     * @param dataSourceSetDTO 查询函数信息集
     * @param search 检索条件
     * @param pageInfo 分页信息
     * @param groupingFieldInfo 分组字段
     * @param sortFieldInfo 排序字段
     * @return 查询的结果数据，见QueryResultSet
     */
    QueryResultSet queryByActivityQueryDTO(ExecuteContext ctx, DataSourceSetDTO dataSourceSetDTO, Map<String, Object> search, PageInfo pageInfo, List<Map> groupingFieldInfo, List<Map> sortFieldInfo);

    /**
     * 通过节点信息查询数据
     * @param ctx 执行上下文变量
     * @param pageDefine 节点信息
     * @param search 检索条件
     * @return 查询结果
     */
    QueryResult querySingleResultByActivityQueryDTO(ExecuteContext ctx, PageDefine pageDefine, Map<String, Object> search);

    /**
     * 通过 dataSourceDTO 函数配置信息 查询数据, 返回 QueryResult
     * @param ctx 执行上下文变量
     * @param dataSourceDTO 函数配置信息
     * @param search 检索条件
     * @return 执行查询的查询结果
     */
    QueryResult queryByDataSourceDTO(ExecuteContext ctx, DataSourceDTO dataSourceDTO, Map<String, Object> search);

    /**
     *  查询暂存数据条数
     * @param tenantId 租户Id
     * @param rowIds 暂存数据RowId 集合
     * @return 条数
     */
    Integer queryShelvedDataSize(String tenantId, Collection<String> rowIds);

    /**
     * 校验检索条件非法性
     *
     * @param ctx 执行上下文变量
     * @param dataSourceSetDTO 查询函数信息集
     * @param search 检索条件
     * @param activityId 节点Id
     * @return 返回校验异常的检索条件
     */
    Map<String, Integer> sizeByActivityQueryDTOAbnormal(ExecuteContext ctx, DataSourceSetDTO dataSourceSetDTO, Map<String, Object> search, String activityId);
}
