/*
 * Exposes POST endpoints under /api/atdm/v1/data/ that run data-source queries, count rows and
 * batch-process task data, handing the real work to injected services. Most handlers first
 * normalize the request body: a data source set or single data source is taken from its primary
 * field or its DTO-named twin, required parts are checked, and the HTTP request is attached to the
 * body's execute context before any service call. The two size-by-data-source handlers also fold
 * same-named data sources into one MIX_UNION entry and count only the entry named as the main data
 * source. Results go back through ResponseEntityWrapper.wrapperOk, and the deprecated routes
 * forward to newer handlers.
 */
package com.drarenor.athena.atdm.datasource;

import cn.hutool.core.map.MapUtil;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atdm.activity.domain.TmQueryAction;
import com.drarenor.athena.atdm.activity.service.TmDataSourceService;
import com.drarenor.athena.atdm.datasource.datasource.proxy.AdscService;
import com.drarenor.athena.atdm.datasource.datasource.proxy.ESPService;
import com.drarenor.athena.atdm.datasource.domain.DataSourceProcessor;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.QueryResult;
import com.drarenor.athena.atdm.datasource.domain.QueryResultSet;
import com.drarenor.athena.atdm.datasource.dto.DataAddTaskInfoDTO;
import com.drarenor.athena.atdm.datasource.dto.DataQueryDTO;
import com.drarenor.athena.atdm.datasource.dto.DataSourceDTO;
import com.drarenor.athena.atdm.datasource.dto.QueryDataByActionDTO;
import com.drarenor.athena.atdm.datasource.dto.QueryDataByActionIdDTO;
import com.drarenor.athena.atdm.datasource.dto.QueryDataByDataSourceDTO;
import com.drarenor.athena.atdm.datasource.process.AtmcBatchDataSourceService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.ListUtils;
import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 模型数据传输处理层
 */
@RestController
@RequestMapping("/api/atdm/v1/data/")
public class DataQueryController {

    private static final Logger log = LoggerFactory.getLogger(DataQueryController.class);

    /**
     * Used only by the query/by/action route, to build a data source from the action and either
     * its bpm data or its paras.
     */
    @Autowired
    private TmDataSourceService tmDataSourceService;

    @Autowired
    private DataQueryService dataQueryService;

    /**
     * Used only by the actionId routes.
     */
    @Autowired
    private ESPService espService;

    /**
     * Used only by the filter-condition route.
     */
    @Autowired
    private AdscService adscService;

    @Resource
    private AtmcBatchDataSourceService atmcBatchDataSourceService;

    /**
     * 根据待办的数据来查询获取数据，并附带元数据
     */
    @PostMapping({"query/by/backlog/withmetadata"})
    public ResponseEntity<?> queryWithMetaData(HttpServletRequest request, @RequestBody DataQueryDTO dataQueryDTO) {
        // The auth user comes from a request attribute and its tenant id is read right away, so
        // this route relies on that attribute having been set earlier in the request chain.
        AuthoredUser authoredUser = (AuthoredUser) request.getAttribute("digi-middleware-auth-user-data");
        LogDto logDto = new LogDto("根据代办的数据来查询获取数据开始:", authoredUser.getTenantId());
        log.info(logDto.toString());

        // The body may carry the set under either dataSourceSet or dataSourceSetDTO; the primary
        // field wins and the second is only a fallback, so a request with both keeps
        // dataSourceSet.
        if (dataQueryDTO.getDataSourceSet() == null) {
            dataQueryDTO.setDataSourceSet(dataQueryDTO.getDataSourceSetDTO());
        }
        if (dataQueryDTO.getDataSourceSet() == null) {
            throw new IllegalArgumentException("queryDataByActivityDTO.getDataSourceSet()");
        }

        if(dataQueryDTO.getExecuteContext()==null) {
            throw new IllegalArgumentException("queryDataByActivityDTO.getExecuteContext()");
        }
        // The request and then the settings are attached before judgeAbnormalProcessor and the
        // query run, since both reach the context (the processor call through the whole DTO) and
        // would otherwise see it without them.
        dataQueryDTO.getExecuteContext().appendHttpRequest(request);
        dataQueryDTO.getExecuteContext().appendExtend(dataQueryDTO.getSettings());
        // The processor is chosen from the body before querying and applied afterwards by
        // dealQueryResult, which receives the same QueryResultSet object that is then returned.
        DataSourceProcessor dataSourceProcessor = dataQueryService.judgeAbnormalProcessor(dataQueryDTO);

        QueryResultSet queryResult = dataQueryService.queryWithMetaData(dataQueryDTO.getExecuteContext(), dataQueryDTO.getDataSourceSet(), dataQueryDTO.getParameter(), dataQueryDTO.getPageInfo(), dataQueryDTO.getSortInfo(), dataQueryDTO.getSearchInfo());
        dataQueryService.dealQueryResult(queryResult, dataSourceProcessor);
        return ResponseEntityWrapper.wrapperOk(queryResult);
    }

    /**
     * 根据待办的数据来查询获取数据
     */
    @PostMapping({"query/by/backlog"})
    public ResponseEntity<?> queryByBacklog(HttpServletRequest request, @RequestBody DataQueryDTO dataQueryDTO) {
        AuthoredUser authoredUser = (AuthoredUser) request.getAttribute("digi-middleware-auth-user-data");
        LogDto logDto = new LogDto("根据代办的数据来查询获取数据开始:", authoredUser.getTenantId());
        log.info(logDto.toString());

        if(dataQueryDTO.getDataSourceSet()==null){
            dataQueryDTO.setDataSourceSet(dataQueryDTO.getDataSourceSetDTO());
        }
        if(dataQueryDTO.getDataSourceSet()==null){
            throw new IllegalArgumentException("queryDataByActivityDTO.getDataSourceSetDTO()");
        }
        if(dataQueryDTO.getExecuteContext()==null) {
            throw new IllegalArgumentException("queryDataByActivityDTO.getExecuteContext()");
        }
        dataQueryDTO.getExecuteContext().appendHttpRequest(request);
        // Unlike the metadata route, no settings are appended to the context and no result
        // post-processing runs; the service result is returned as is.
        QueryResultSet queryResult = dataQueryService.query(dataQueryDTO.getExecuteContext(), dataQueryDTO.getDataSourceSet(), dataQueryDTO.getParameter(), dataQueryDTO.getPageInfo(),dataQueryDTO.getSortInfo(), dataQueryDTO.getSearchInfo());

        return ResponseEntityWrapper.wrapperOk(queryResult);
    }

    /**
     * Serves both the internal and the open path. After the same checks as the backlog query, it
     * reshapes the QueryResultSet into a map with pageData, pageDataIndex, pageDataKeys and
     * pageCountSize, then lets queryInfo add to that same map.
     */
    @PostMapping({"query/page/by/dataset", "open/query/page/by/dataset"})
    public ResponseEntity<?> queryPageDataByDatasource(HttpServletRequest request, @RequestBody DataQueryDTO dataQueryDTO) {
        if(dataQueryDTO.getDataSourceSet()==null){
            dataQueryDTO.setDataSourceSet(dataQueryDTO.getDataSourceSetDTO());
        }
        if(dataQueryDTO.getDataSourceSet()==null){
            throw new IllegalArgumentException("queryDataByActivityDTO.getDataSourceSet()");
        }

        if(dataQueryDTO.getExecuteContext()==null) {
            throw new IllegalArgumentException("queryDataByActivityDTO.getExecuteContext()");
        }
        dataQueryDTO.getExecuteContext().appendHttpRequest(request);
        QueryResultSet queryResult = dataQueryService.query(dataQueryDTO.getExecuteContext(), dataQueryDTO.getDataSourceSet(),
                dataQueryDTO.getParameter(), dataQueryDTO.getPageInfo(),dataQueryDTO.getSortInfo(), dataQueryDTO.getSearchInfo());
        Map result  = new HashMap();
        Map pageData = new HashMap();
        // The page parameter is always present under uibot__page__parameter: a null or empty
        // parameter map is replaced by a fresh empty map, so a request without parameters yields
        // {} rather than null.
        pageData.put("uibot__page__parameter",dataQueryDTO.getParameter());
        if(MapUtils.isEmpty(dataQueryDTO.getParameter())){
            pageData.put("uibot__page__parameter",new HashMap<>());
        }

        // Only the main data source's page data is copied, keyed by its name; with no main result
        // or an empty name, pageData holds just the parameter entry. For a main source named
        // orders, pageData gets orders mapped to getPageData().get("orders").
        if(queryResult.getMainQueryResult()!=null && !StringUtils.isEmpty(queryResult.getMainQueryResult().getDataSourceName())){
            pageData.put(queryResult.getMainQueryResult().getDataSourceName(),queryResult.getPageData().get(queryResult.getMainQueryResult().getDataSourceName()));
        }
        result.put("pageData",pageData);
        result.put("pageDataIndex",queryResult.getPageDataIndex());
        result.put("pageDataKeys",queryResult.getPageDataKeys());
        // pageCountSize is 0 when there is no main result, otherwise that result's size().
        result.put("pageCountSize",queryResult.getMainQueryResult() == null ? 0 : queryResult.getMainQueryResult().size());

        // queryInfo gets the body, the raw result and the map being returned, so anything it puts
        // into result reaches the caller.
        dataQueryService.queryInfo( dataQueryDTO, queryResult, result);
        return ResponseEntityWrapper.wrapperOk(result);
    }

    /**
     * 修改版本,复用通用查询接口，仅保留接口用于兼容
     */
    @PostMapping({"query/page/filterData"})
    @Deprecated
    public ResponseEntity<?> queryPageDataWithCondition(HttpServletRequest request,@RequestBody DataQueryDTO dataQueryDTO) {
        // Copies the body's dataStateCode into the execute context before delegating; the context
        // is read here, ahead of the delegate's null check, so this route needs it present.
        dataQueryDTO.getExecuteContext().setDataStateCode(dataQueryDTO.getDataStateCode());
        return queryPageDataByDatasource(request,dataQueryDTO);
    }


    /**
     * 查询过滤条件数据
     */
    @PostMapping({"query/filterCondition"})
    public ResponseEntity<?> queryFilterCondition(@RequestBody DataQueryDTO dataQueryDTO) {
        // Same dataStateCode copy, but the HTTP request is not attached to the context here; the
        // conditions come from adscService for the given condition field id and search info.
        dataQueryDTO.getExecuteContext().setDataStateCode(dataQueryDTO.getDataStateCode());
        Map result  = this.adscService.queryConditions(dataQueryDTO.getExecuteContext(),dataQueryDTO.getConditionFeildId(), dataQueryDTO.getSearchInfo());
        return ResponseEntityWrapper.wrapperOk(result);
    }

    @PostMapping("size/by/backlog")
    public ResponseEntity<?> querySize(HttpServletRequest request, @RequestBody DataQueryDTO dataQueryDTO) {
        // The single data source is resolved in order: dataSource, then dataSourceDTO, then the
        // first entry of the set's list. The set itself is optional here as long as one of these
        // yields a source.
        if(dataQueryDTO.getDataSourceSet()==null){
            dataQueryDTO.setDataSourceSet(dataQueryDTO.getDataSourceSetDTO());
        }
        if(dataQueryDTO.getDataSource()==null){
            dataQueryDTO.setDataSource(dataQueryDTO.getDataSourceDTO());
        }

        if(dataQueryDTO.getDataSource()==null && dataQueryDTO.getDataSourceSet()!=null && CollectionUtils.isNotEmpty(dataQueryDTO.getDataSourceSet().getDataSourceList())){
            dataQueryDTO.setDataSource(dataQueryDTO.getDataSourceSet().getDataSourceList().get(0));
        }
        if(dataQueryDTO.getDataSource()==null){
            throw new IllegalArgumentException("queryDataByActivityDTO.getDataSource()");
        }
        if(dataQueryDTO.getExecuteContext()==null) {
            throw new IllegalArgumentException("queryDataByActivityDTO.getExecuteContext()");
        }
        dataQueryDTO.getExecuteContext().appendHttpRequest(request);
        // size receives the whole body, so the resolved data source travels inside it rather than
        // as an argument.
        Integer size = this.dataQueryService.size(dataQueryDTO);
        return ResponseEntityWrapper.wrapperOk(size);
    }

    @PostMapping({"size/by/dataSource"})
    public ResponseEntity<?> querySizeByDataSize(HttpServletRequest request, @RequestBody DataQueryDTO dataQueryDTO) {
        // As in the metadata route, the auth attribute is dereferenced unconditionally for the
        // tenant id in the log entry.
        AuthoredUser authoredUser = (AuthoredUser) request.getAttribute("digi-middleware-auth-user-data");
        LogDto logDto = new LogDto("根据代办的数据来查询获取数据size开始:", authoredUser.getTenantId());
        log.info(logDto.toString());

        // Resolution matches size/by/backlog, but the later merge and main-source check read the
        // data source set and its mainDatasource directly, so both must be present here.
        if (dataQueryDTO.getDataSourceSet() == null) {
            dataQueryDTO.setDataSourceSet(dataQueryDTO.getDataSourceSetDTO());
        }
        if (dataQueryDTO.getDataSource() == null) {
            dataQueryDTO.setDataSource(dataQueryDTO.getDataSourceDTO());
        }

        if (dataQueryDTO.getDataSource() == null && dataQueryDTO.getDataSourceSet() != null && CollectionUtils.isNotEmpty(dataQueryDTO.getDataSourceSet().getDataSourceList())) {
            dataQueryDTO.setDataSource(dataQueryDTO.getDataSourceSet().getDataSourceList().get(0));
        }
        if (dataQueryDTO.getDataSource() == null) {
            throw new IllegalArgumentException("queryDataByActivityDTO.getDataSource()");
        }
        if (dataQueryDTO.getExecuteContext() == null) {
            throw new IllegalArgumentException("queryDataByActivityDTO.getExecuteContext()");
        }
        dataQueryDTO.getExecuteContext().appendHttpRequest(request);

        // 同名数据源合并为一个 MIX_UNION 数据源
        if (dataQueryDTO.getDataSourceSet().getDataSourceList() != null && dataQueryDTO.getDataSourceSet().getDataSourceList().size() > 1) {
            // The list is grouped before it is cleared, so the grouped lists still hold the
            // entries. groupingBy collects into a HashMap, so the rebuilt list follows the map's
            // iteration order, not the request's; a data source with a null name makes groupingBy
            // throw NullPointerException.
            Map<String, List<DataSourceDTO>> groupDs = dataQueryDTO.getDataSourceSet().getDataSourceList().stream().collect(Collectors.groupingBy(DataSourceDTO::getName));
            dataQueryDTO.getDataSourceSet().getDataSourceList().clear();
            for (List<DataSourceDTO> dataSourceDTOS : groupDs.values())
            {
                // Example: entries A(x), A(y), B become a MIX_UNION named A with union items
                // [A(x), A(y)] and the data keys of A(x), plus B unchanged, so the list shrinks
                // from three entries to two.
                if (dataSourceDTOS.size() > 1)
                {
                    DataSourceDTO allDs = new DataSourceDTO();
                    allDs.setType("MIX_UNION");
                    allDs.setUnionItems(dataSourceDTOS);
                    allDs.setName(dataSourceDTOS.get(0).getName());
                    allDs.setDataKeys(dataSourceDTOS.get(0).getDataKeys());
                    dataQueryDTO.getDataSourceSet().getDataSourceList().add(allDs);
                }
                else
                {
                    dataQueryDTO.getDataSourceSet().getDataSourceList().add(dataSourceDTOS.get(0));
                }
            }
            // When every entry shared one name, the single merged source becomes the body's data
            // source and the list is emptied, which routes the counting below to the single-source
            // branch.
            if (dataQueryDTO.getDataSourceSet().getDataSourceList().size() == 1) {
                dataQueryDTO.setDataSource(dataQueryDTO.getDataSourceSet().getDataSourceList().get(0));
                dataQueryDTO.getDataSourceSet().getDataSourceList().clear();
            }
        }

        int size = 0;

        // This branch runs only after a merge, so names in the list are unique and at most one
        // entry matches mainDatasource; the sum adds at most one count, and entries with other
        // names are never counted.
        if (dataQueryDTO.getDataSourceSet().getDataSourceList() != null && dataQueryDTO.getDataSourceSet().getDataSourceList().size() > 1) {
            for (DataSourceDTO dataSource : dataQueryDTO.getDataSourceSet().getDataSourceList()) {
                if (dataQueryDTO.getDataSourceSet().getMainDatasource().equals(dataSource.getName())) {
                    size += this.dataQueryService.size(dataQueryDTO, dataSource);
                }
            }
        } else if (dataQueryDTO.getDataSourceSet().getMainDatasource().equals(dataQueryDTO.getDataSource().getName())) {
            // Reached when the list has at most one entry; the count is taken only if the resolved
            // data source is the main one, otherwise size stays 0. mainDatasource must be non-null
            // in both branches since equals is called on it.
            size = this.dataQueryService.size(dataQueryDTO);
        }

        // The count is returned as a one-entry map under size, unlike size/by/backlog, which
        // returns the bare integer.
        return ResponseEntityWrapper.wrapperOk(MapUtil.of("size", size));
    }

    /**
     * 直接输入datasource查询数据
     */
    @PostMapping({"query/by/datasource"})
    public ResponseEntity<?> queryByDatasource(HttpServletRequest request,@RequestBody QueryDataByDataSourceDTO queryDataByActionVO,@RequestAttribute(value = "digi-middleware-auth-user-data",required = false) AuthoredUser user ) {
        // A context supplied in the body is reused with the request appended; otherwise one is
        // built from the request alone. Either way the body's businessUnit then overwrites the
        // context's, including with null.
        ExecuteContext executeContext = queryDataByActionVO.getExecuteContext();
        if(executeContext !=null ){
            executeContext.appendHttpRequest(request);
        }else{
            executeContext = ExecuteContext.createByHttpRequest(request);
        }
        executeContext.setBusinessUnit(queryDataByActionVO.getBusinessUnit());

        if(queryDataByActionVO.getDataSource()==null){
            throw new IllegalArgumentException("queryDataByActionVO.getDataSource()");
        }
        // Returns a single QueryResult for the given data source, not a QueryResultSet as the
        // backlog routes do.
        QueryResult queryResult = dataQueryService.querySingleResult(executeContext,queryDataByActionVO.getDataSource(),queryDataByActionVO.getParameter(),queryDataByActionVO.getPageInfo(),queryDataByActionVO.getSortInfo(),queryDataByActionVO.getSearchInfo());
        return ResponseEntityWrapper.wrapperOk(queryResult);
    }

    @PostMapping({"query/by/action","open/query/by/action"})
    public ResponseEntity<?> actionData(HttpServletRequest request,@RequestBody QueryDataByActionDTO queryDataByActionDTO, @RequestAttribute(value = "digi-middleware-auth-user-data",required = false) AuthoredUser user) {
        // The context is always built fresh from the request; the body carries no context for this
        // route.
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        executeContext.setBusinessUnit(queryDataByActionDTO.getBusinessUnit());

        TmQueryAction tmAction = queryDataByActionDTO.getTmAction();
        DataSourceDTO dataSourceBase = null;
        // bpmData takes precedence over paras; when both are null, dataSourceBase stays null and
        // is passed on as such. Both analysis calls get the literal "data" as their second
        // argument.
        if (queryDataByActionDTO.getBpmData() != null)  {
            dataSourceBase = tmDataSourceService.analysis(executeContext, "data", tmAction,
                            queryDataByActionDTO.getBpmData());
        }
        else if (queryDataByActionDTO.getParas() != null)  {
            dataSourceBase = tmDataSourceService.analysisHasParas(executeContext, "data", tmAction,
                    queryDataByActionDTO.getParas());
        }
        // No parameter map is passed: the data source built above is the only input besides
        // paging, sorting and search, and only getPageData() of the result is returned.
        QueryResult queryResult = dataQueryService.querySingleResult(executeContext,dataSourceBase, null,queryDataByActionDTO.getPageInfo(),queryDataByActionDTO.getSortInfo(),queryDataByActionDTO.getSearchInfo());
        return ResponseEntityWrapper.wrapperOk(queryResult.getPageData());
    }

    @PostMapping({"query/by/actionId","open/query/by/actionId"})
    public ResponseEntity<?> queryByActionId(HttpServletRequest request,@RequestBody QueryDataByActionIdDTO queryDataByActionDTO, @RequestAttribute(value = "digi-middleware-auth-user-data",required = false) AuthoredUser user) {
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        executeContext.setBusinessUnit(queryDataByActionDTO.getBusinessUnit());
        // actionId is required; a null or empty string is rejected before any service call.
        if(StringUtils.isEmpty(queryDataByActionDTO.getActionId())){
            throw new IllegalArgumentException("actionId 为空");
        }

        // Only the application is taken from a body context; its other fields are ignored because
        // the context used is the fresh one built from the request.
        if(Objects.nonNull(queryDataByActionDTO.getExecuteContext())){
            String application = queryDataByActionDTO.getExecuteContext().getApplication();
            executeContext.setApplication(application);
        }

        // The action id is passed to espService.queryByApiName as the API name, and the returned
        // map goes back unchanged.
        Map result = espService.queryByApiName(executeContext,queryDataByActionDTO.getActionId(),queryDataByActionDTO.getParameter(),queryDataByActionDTO.getPageInfo(),queryDataByActionDTO.getSortInfo(),queryDataByActionDTO.getSearchInfo());
        return ResponseEntityWrapper.wrapperOk(result);
    }


    /**
     * Mirrors size/by/dataSource step for step but calls getDataSize, which yields both a size and
     * an abnormalSize, passing the parameter map and rowSizeType instead of the whole body.
     */
    @PostMapping({"size/by/dataSource/abnormal"})
    public ResponseEntity<?> querySizeByDataSizeAbnormal(HttpServletRequest request, @RequestBody DataQueryDTO dataQueryDTO) {
        if (dataQueryDTO.getDataSourceSet() == null) {
            dataQueryDTO.setDataSourceSet(dataQueryDTO.getDataSourceSetDTO());
        }
        if (dataQueryDTO.getDataSource() == null) {
            dataQueryDTO.setDataSource(dataQueryDTO.getDataSourceDTO());
        }

        if (dataQueryDTO.getDataSource() == null && dataQueryDTO.getDataSourceSet() != null && CollectionUtils.isNotEmpty(dataQueryDTO.getDataSourceSet().getDataSourceList())) {
            dataQueryDTO.setDataSource(dataQueryDTO.getDataSourceSet().getDataSourceList().get(0));
        }
        if (dataQueryDTO.getDataSource() == null) {
            throw new IllegalArgumentException("queryDataByActivityDTO.getDataSource()");
        }
        if (dataQueryDTO.getExecuteContext() == null) {
            throw new IllegalArgumentException("queryDataByActivityDTO.getExecuteContext()");
        }
        dataQueryDTO.getExecuteContext().appendHttpRequest(request);

        // 同名数据源合并为一个 MIX_UNION 数据源
        if (dataQueryDTO.getDataSourceSet().getDataSourceList() != null && dataQueryDTO.getDataSourceSet().getDataSourceList().size() > 1) {
            Map<String, List<DataSourceDTO>> groupDs = dataQueryDTO.getDataSourceSet().getDataSourceList().stream().collect(Collectors.groupingBy(DataSourceDTO::getName));
            dataQueryDTO.getDataSourceSet().getDataSourceList().clear();
            for (List<DataSourceDTO> dataSourceDTOS : groupDs.values())
            {
                if (dataSourceDTOS.size() > 1)
                {
                    DataSourceDTO allDs = new DataSourceDTO();
                    allDs.setType("MIX_UNION");
                    allDs.setUnionItems(dataSourceDTOS);
                    allDs.setName(dataSourceDTOS.get(0).getName());
                    allDs.setDataKeys(dataSourceDTOS.get(0).getDataKeys());
                    dataQueryDTO.getDataSourceSet().getDataSourceList().add(allDs);
                }
                else
                {
                    dataQueryDTO.getDataSourceSet().getDataSourceList().add(dataSourceDTOS.get(0));
                }
            }
            if (dataQueryDTO.getDataSourceSet().getDataSourceList().size() == 1) {
                dataQueryDTO.setDataSource(dataQueryDTO.getDataSourceSet().getDataSourceList().get(0));
                dataQueryDTO.getDataSourceSet().getDataSourceList().clear();
            }
        }
        Integer size = 0;
        Integer abnormalSize = 0;
        if (dataQueryDTO.getDataSourceSet().getDataSourceList() != null && dataQueryDTO.getDataSourceSet().getDataSourceList().size() > 1) {
            for (DataSourceDTO dataSource : dataQueryDTO.getDataSourceSet().getDataSourceList()) {
                if (dataQueryDTO.getDataSourceSet().getMainDatasource().equals(dataSource.getName())) {
                    // Each map must hold both the size and abnormalSize keys; a missing key gives
                    // null, and unboxing it in += throws NullPointerException.
                    Map<String,Integer> sizeMap = this.dataQueryService.getDataSize(dataQueryDTO.getExecuteContext(),dataSource,dataQueryDTO.getParameter(),dataQueryDTO.getRowSizeType());
                    size += sizeMap.get("size");
                    abnormalSize += sizeMap.get("abnormalSize");
                }
            }
        } else if (dataQueryDTO.getDataSourceSet().getMainDatasource().equals(dataQueryDTO.getDataSource().getName())) {
           {
               // Here the values are assigned, not added, so a missing key leaves that count null
               // in the response instead of failing.
               Map<String,Integer> sizeMap = this.dataQueryService.getDataSize(dataQueryDTO.getExecuteContext(),dataQueryDTO.getDataSource(),dataQueryDTO.getParameter(),dataQueryDTO.getRowSizeType());
               size = sizeMap.get("size");
               abnormalSize = sizeMap.get("abnormalSize");
           }
        }
        // Both counts stay 0 when no data source matches mainDatasource.
        Map result = new HashMap();
        result.put("size",size);
        result.put("abnormalSize",abnormalSize);
        return ResponseEntityWrapper.wrapperOk(result);
    }



    /**
     * 旧版批量增加待办信息接口，转调 process/batch/addTaskInfo
     */
    @PostMapping({"process/batch"})
    @Deprecated
    public ResponseEntity<?> atmcBathDataSourceServreOld(HttpServletRequest request, @RequestBody DataAddTaskInfoDTO dataAddTaskInfoDTO) {
        // Forwards unchanged to the process/batch/addTaskInfo handler, so both paths share its
        // checks and behaviour.
        return this.atmcBathDataSourceServ(request, dataAddTaskInfoDTO);
    }

    /**
     * 批量加工数据并增加待办信息，仅支持 atmcBatchDataService 处理器
     */
    @PostMapping({"process/batch/addTaskInfo"})
    public ResponseEntity<?> atmcBathDataSourceServ(HttpServletRequest request, @RequestBody DataAddTaskInfoDTO dataAddTaskInfoDTO) {
        // The checks run in order: a processor is required, its service name must be exactly
        // atmcBatchDataService, and only then is the data list examined.
        if (Objects.isNull(dataAddTaskInfoDTO.getDataSourceProcessor())) {
            throw new IllegalArgumentException("dataSourceProcessor cannot be null");
        }
        if (!"atmcBatchDataService".equals(dataAddTaskInfoDTO.getDataSourceProcessor().getServiceName())) {
            throw new IllegalArgumentException("dataSourceProcessor must be a name of atmcBatchDataService");
        }
        // A null or empty data list returns an empty list at once, without calling the batch
        // service or writing the timing log.
        if (CollectionUtils.isEmpty(dataAddTaskInfoDTO.getData())) {
            return ResponseEntityWrapper.wrapperOk(ListUtils.EMPTY_LIST);
        }
        long start = System.currentTimeMillis();
        // The rows are wrapped in a new QueryResult because handelData takes one; its first
        // argument is null and the body's execute context is used as sent, without the HTTP
        // request attached.
        QueryResult queryResult  = new QueryResult();
        queryResult.setData(dataAddTaskInfoDTO.getData());
        this.atmcBatchDataSourceService.handelData(null, dataAddTaskInfoDTO.getExecuteContext(), dataAddTaskInfoDTO.getDataSourceProcessor(), queryResult);
        // Logs the caller's client code, the number of input rows and the milliseconds elapsed
        // around handelData.
        log.info("[{}]应用调用批量增加待办信息接口,数据量[{}]条,耗时[{}]ms", dataAddTaskInfoDTO.getClientCode(), dataAddTaskInfoDTO.getData().size(), System.currentTimeMillis() - start);
        // Returns queryResult.getData() as read after handelData ran, so any change the handler
        // makes to the result's data is what the caller receives.
        return ResponseEntityWrapper.wrapperOk(queryResult.getData());
    }
}
