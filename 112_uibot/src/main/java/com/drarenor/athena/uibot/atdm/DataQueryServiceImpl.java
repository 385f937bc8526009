/*
 * Client for the atdm data API: each method posts a JSON body to a path under the configured atdm
 * URI and receives the typed payload of the BaseResultDTO reply from UiBotHttpUtil.post. Most
 * requests share the body layout built by body(), which holds the execute context, data source
 * set, parameters, paging, sort and search info, with extra keys added per call. Null payloads are
 * replaced with empty defaults: QueryResultSet.empty(), a new QueryResult, 0 or an empty map. Both
 * queryByActionId methods instead return the payload as received.
 */
package com.drarenor.athena.uibot.atdm;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.PageInfo;
import com.drarenor.athena.uibot.activity.domain.QueryDataActionIdDTO;
import com.drarenor.athena.uibot.aspect.Preview;
import com.drarenor.athena.uibot.aspect.PreviewAspect;
import com.drarenor.athena.uibot.domain.QueryResult;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.env.EnvProperties;
import com.drarenor.athena.uibot.support.atdm.DataQueryService;
import com.drarenor.athena.uibot.util.UiBotHttpUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.stereotype.Service;

/**
 * 数据查询: 调用 atdm 的 /api/atdm/v1/data/ 接口
 */
@Service
public class DataQueryServiceImpl implements DataQueryService {

    /**
     * Has no leading slash and is appended straight after getAtdmUri(), so that URI has to end
     * with '/' for the path to join correctly.
     */
    private static final String BASE_URL = "api/atdm/v1/data/";

    @Autowired
    private EnvProperties envProperties;

    private String url(String path) {
        return envProperties.getAtdmUri() + BASE_URL + path;
    }

    /**
     * Keys are assigned by position: the fifth argument is sent as sortInfo and the sixth as
     * searchInfo, whatever the caller calls them; null arguments stay in the map as null entries.
     */
    private Map<String, Object> body(ExecuteContext ctx, DataSourceSetDTO dataSourceSetDTO, Map<String, Object> search, PageInfo pageInfo,
                                     List<Map> sortInfo, List<Map> searchInfo) {
        Map<String, Object> body = new HashMap<>();
        body.put("executeContext", ctx);
        body.put("dataSourceSet", dataSourceSetDTO);
        body.put("parameter", search);
        body.put("pageInfo", pageInfo);
        body.put("sortInfo", sortInfo);
        body.put("searchInfo", searchInfo);
        return body;
    }

    @Override
    public Map queryByActionId(ExecuteContext ctx, String actionId) {
        // Fills the DTO with the action id and the context's business unit, then delegates to the
        // DTO overload.
        QueryDataActionIdDTO dto = new QueryDataActionIdDTO();
        dto.setActionId(actionId);
        dto.setBusinessUnit(ctx.getBusinessUnit());
        return queryByActionId(dto);
    }

    @Override
    public Map queryByActionId(QueryDataActionIdDTO queryDataActionIdDTO) {
        // The payload is returned unchanged, so a null payload reaches the caller as null.
        return UiBotHttpUtil.post(url("query/by/actionId"), queryDataActionIdDTO, new ParameterizedTypeReference<com.drarenor.athena.appcore.domain.BaseResultDTO<Map>>() {
        });
    }

    @Override
    public QueryResultSet queryWithMetaData(ExecuteContext ctx, DataSourceSetDTO dataSourceSetDTO, Map<String, Object> search, PageInfo pageInfo,
                                            List<Map> groupingFieldInfo, List<Map> sortFieldInfo, PageDefine pageDefine) {
        // The page definition is added to the shared body only for this metadata endpoint.
        Map<String, Object> body = body(ctx, dataSourceSetDTO, search, pageInfo, groupingFieldInfo, sortFieldInfo);
        body.put("pageDefine", pageDefine);
        return resultSet(UiBotHttpUtil.post(url("query/by/backlog/withmetadata"), body, new ParameterizedTypeReference<com.drarenor.athena.appcore.domain.BaseResultDTO<QueryResultSet>>() {
        }));
    }

    @Override
    public QueryResultSet query(ExecuteContext ctx, DataSourceSetDTO dataSourceSetDTO, Map<String, Object> search, PageInfo pageInfo,
                                List<Map> groupingFieldInfo, List<Map> sortFieldInfo) {
        // Same body as queryByActivityQueryDTO, but sent to the dataset paging endpoint.
        return resultSet(UiBotHttpUtil.post(url("query/page/by/dataset"), body(ctx, dataSourceSetDTO, search, pageInfo, groupingFieldInfo, sortFieldInfo),
                new ParameterizedTypeReference<com.drarenor.athena.appcore.domain.BaseResultDTO<QueryResultSet>>() {
                }));
    }

    @Override
    @Preview(PreviewAspect.QUERY_RESULT_SET)
    public QueryResultSet queryByPagedefineWithMetaData(ExecuteContext ctx, PageDefine pageDefine) {
        // Unpacks the page's own data source set, parameters, paging, sort and search info into
        // queryWithMetaData, which also sends the whole page definition.
        return queryWithMetaData(ctx, pageDefine.getDataSourceSet(), pageDefine.getParameter(), pageDefine.getPageInfo(),
                pageDefine.getSortInfo(), pageDefine.getSearchInfo(), pageDefine);
    }

    @Override
    public int sizeByActivityQueryDTO(ExecuteContext ctx, DataSourceSetDTO dataSourceSetDTO, Map<String, Object> search, String activityId) {
        // Paging, sort and search are sent as null entries, and activityId is added on top.
        Map<String, Object> body = body(ctx, dataSourceSetDTO, search, null, null, null);
        body.put("activityId", activityId);
        Map<String, Integer> size = UiBotHttpUtil.post(url("size/by/dataSource"), body, new ParameterizedTypeReference<com.drarenor.athena.appcore.domain.BaseResultDTO<Map<String, Integer>>>() {
        });
        // A missing payload or a missing "size" key counts as 0; a present value is unboxed to
        // int.
        return size == null || size.get("size") == null ? 0 : size.get("size");
    }

    @Override
    public QueryResultSet queryByActivityQueryDTO(ExecuteContext ctx, DataSourceSetDTO dataSourceSetDTO, Map<String, Object> search, PageInfo pageInfo,
                                                  List<Map> groupingFieldInfo, List<Map> sortFieldInfo) {
        return resultSet(UiBotHttpUtil.post(url("query/by/backlog"), body(ctx, dataSourceSetDTO, search, pageInfo, groupingFieldInfo, sortFieldInfo),
                new ParameterizedTypeReference<com.drarenor.athena.appcore.domain.BaseResultDTO<QueryResultSet>>() {
                }));
    }

    @Override
    public QueryResult querySingleResultByActivityQueryDTO(ExecuteContext ctx, PageDefine pageDefine, Map<String, Object> search) {
        // Grouping and sort info are null, and search comes from the argument rather than from the
        // page definition's parameter.
        QueryResultSet queryResultSet = queryByActivityQueryDTO(ctx, pageDefine.getDataSourceSet(), search, pageDefine.getPageInfo(), null, null);
        // resultSet never hands back null, so only a missing main result needs the fallback to a
        // new QueryResult.
        return queryResultSet.getMainQueryResult() == null ? new QueryResult() : queryResultSet.getMainQueryResult();
    }

    @Override
    public QueryResult queryByDataSourceDTO(ExecuteContext ctx, DataSourceDTO dataSourceDTO, Map<String, Object> search) {
        // Builds its own body instead of using body(): a single data source under "dataSource" and
        // the business unit at top level, with no paging or sort keys.
        Map<String, Object> body = new HashMap<>();
        body.put("executeContext", ctx);
        body.put("dataSource", dataSourceDTO);
        body.put("parameter", search);
        body.put("businessUnit", ctx.getBusinessUnit());
        QueryResult queryResult = UiBotHttpUtil.post(url("query/by/datasource"), body, new ParameterizedTypeReference<com.drarenor.athena.appcore.domain.BaseResultDTO<QueryResult>>() {
        });
        return queryResult == null ? new QueryResult() : queryResult;
    }

    @Override
    public Integer queryShelvedDataSize(String tenantId, Collection<String> rowIds) {
        // Sends only the tenant and the row ids, with no execute context.
        Map<String, Object> body = new HashMap<>();
        body.put("tenantId", tenantId);
        body.put("rowIds", rowIds);
        Integer size = UiBotHttpUtil.post(url("size/shelved"), body, new ParameterizedTypeReference<com.drarenor.athena.appcore.domain.BaseResultDTO<Integer>>() {
        });
        // A null payload counts as zero shelved rows.
        return size == null ? 0 : size;
    }

    @Override
    public Map<String, Integer> sizeByActivityQueryDTOAbnormal(ExecuteContext ctx, DataSourceSetDTO dataSourceSetDTO, Map<String, Object> search, String activityId) {
        // Same body as sizeByActivityQueryDTO, sent to the abnormal endpoint, which answers with
        // several counts keyed by name.
        Map<String, Object> body = body(ctx, dataSourceSetDTO, search, null, null, null);
        body.put("activityId", activityId);
        Map<String, Integer> sizes = UiBotHttpUtil.post(url("size/by/dataSource/abnormal"), body, new ParameterizedTypeReference<com.drarenor.athena.appcore.domain.BaseResultDTO<Map<String, Integer>>>() {
        });
        // A null payload becomes a new, mutable, empty HashMap.
        return sizes == null ? new HashMap<>() : sizes;
    }

    /**
     * Null guard shared by the set queries, with QueryResultSet.empty() as the substitute value.
     */
    private QueryResultSet resultSet(QueryResultSet queryResultSet) {
        return queryResultSet == null ? QueryResultSet.empty() : queryResultSet;
    }
}
