/*
 * Combines several child data sources into one result: the first child is queried, then each other
 * child's non-empty data is appended to it. With two children the second is queried on the calling
 * thread; with three or more, the rest are queried in parallel through ParallelQueryTaskUtils.
 * When mergeQuery is true, and in size() when the first child's type is "ESP", mergeQuery() first
 * rebuilds unionItems in place. Children that share an action id and business unit collapse into
 * one child, whose collection-valued paras are concatenated and whose limits are summed. The
 * action, action id and metadata are taken from the first child.
 */
package com.drarenor.athena.atdm.datasource.datasource;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.atdm.constant.ErrorCodeEnum;
import com.drarenor.athena.atdm.datasource.domain.ApiMetadataCollection;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.QueryAction;
import com.drarenor.athena.atdm.datasource.domain.QueryResult;
import com.drarenor.athena.atdm.datasource.dto.PageInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import lombok.Data;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

/**
 * 混合查询的数据源
 */
@Data
public class UnionDataSource extends DataSourceBase
{

    private static Logger logger = LoggerFactory.getLogger(UnionDataSource.class);

    /**
     * 是否合并action相同的数据源后再查询
     */
    private Boolean mergeQuery;
    /**
     * 获取混合查询的数据源列表
     */
    private List<DataSourceBase> unionItems;

    /**
     * 获取实际执行的对象
     */
    @Override
    public QueryAction getAction(){

        // With no children there is no action to expose, and getActionId() then falls back to its
        // default.
        if (CollectionUtils.isEmpty(this.unionItems)){
            return null;
        }
        // Only the first child stands for the whole union; after a merge, which child is first
        // follows the grouping map's iteration order, not the original list order.
        return this.unionItems.get(0).getAction();
    }

    /**
     * 获取获取实际执行的对象的actionId
     */
    @Override
    public String getActionId(){

        if (getAction()!=null){
            return getAction().getActionId();
        }
        return "";
    }


    public UnionDataSource() {
        setType("MIX_UNION");
    }

    @Override
    protected QueryResult queryCore(ExecuteContext executeContext, Map<String, Object> parameter, PageInfo pageInfo, List<Map> sortInfo, List<Map> searchInfo) {

        // An empty union still returns a result carrying this source's name, so callers get no
        // null.
        if (CollectionUtils.isEmpty(this.unionItems)){
            return QueryResult.empty(this.getName());
        }

        //处理需要合并的元素
        if (null != mergeQuery && mergeQuery) {
            // This rewrites unionItems itself, so the merged list stays in place for later calls
            // on this instance.
            mergeQuery();
        }

        //按排序顺序
        QueryResult result = this.unionItems.get(0).query(executeContext, parameter, pageInfo, sortInfo, searchInfo);
        // The first child's result becomes the union's result, so the name is reset to this source
        // before the other children's data is appended.
        result.setDataSourceName(this.getName());

        if (this.unionItems.size()>=2){

            // Exactly two children: the second runs on the current thread, with no thread-pool
            // overhead.
            if (this.unionItems.size()==2){
                //查询第二个数据源
                QueryResult nextResult = this.unionItems.get(1).query(executeContext, parameter, pageInfo, sortInfo, searchInfo);
                //把两个数据源的数据组装到一起
                if (CollectionUtils.isNotEmpty(nextResult.getData())){
                    result.appendData(nextResult);
                }

            }else {
                List<QueryResult> results = null;
                try {
                    // Children from index 1 to the end run in parallel with the same parameters,
                    // paging, sort and search. Their results are appended in the order of the
                    // returned list.
                    results = ParallelQueryTaskUtils.query(executeContext, 
                            parameter, this.unionItems.subList(1, this.unionItems.size()), pageInfo, sortInfo,
                            searchInfo);
                } catch (ExecutionException | TimeoutException | InterruptedException e) {
                    // A BusinessException raised inside a task is unwrapped and rethrown as is, so
                    // its own error code reaches the caller. Any other failure is logged and
                    // wrapped as NUM_500_0045.
                    if (e.getCause() instanceof BusinessException) {
                        throw (BusinessException) e.getCause();
                    }
                    logger.error("多线程处理出问题：" +e.getMessage());
                    throw BusinessException.create(ErrorCodeEnum.NUM_500_0045.getErrCode(),"多线程处理出问题",e);
                }
                // Results with empty data are skipped, so they add nothing to the combined data.
                for (QueryResult queryResult : results) {
                    if (CollectionUtils.isNotEmpty(queryResult.getData())){
                        result.appendData(queryResult);
                    }
                }
            }

        }

        return result;
    }

    @Deprecated
    @Override
    public int size(ExecuteContext executeContext, Map<String, Object> parameter, String sizeType) {

        // Here the merge depends only on the first child's type being "ESP", not on the mergeQuery
        // flag.
        if (null != unionItems && unionItems.size() > 0 && "ESP".equals(unionItems.get(0).getType())) {
            mergeQuery();
        }
        return super.size(executeContext, parameter, sizeType);
    }

    @Override
    public int size(DataQuery dataQuery) {

        // Same rule as the deprecated overload: an "ESP" first child triggers the merge before
        // counting.
        if (CollectionUtils.isNotEmpty(unionItems) && "ESP".equals(unionItems.get(0).getType())) {
            mergeQuery();
        }
        return super.size(dataQuery);
    }

    private void mergeQuery(){
        // With fewer than two children there is nothing to group.
        if (this.unionItems!=null && this.unionItems.size()>1){

            //查询每条底层的action相同的放在一起
            Map<String,List<DataSourceBase>> groupDs = this.unionItems.stream()
                    .collect(Collectors.groupingBy(DataSourceBase::getActionId));
            // The grouping has already been collected into groupDs, so the list can be emptied and
            // refilled group by group. Example: A and B with action x and C with action y give
            // groups x:[A,B] and y:[C]; C is re-added as is, and A absorbs B if their business
            // units match.
            this.unionItems.clear();
            //合并
            for (List<DataSourceBase> dataSourceBaseList : groupDs.values()) {
                // A child alone in its group is re-added unchanged.
                if (dataSourceBaseList.size()==1){
                    this.unionItems.add(dataSourceBaseList.get(0));
                    continue;
                }

                //合并的时候需要看业务单元是不是相同，如果相同则再合并，如果不相同，需要分的更细一些
                boolean businessUnitIsSame = businessUnitIsSame(dataSourceBaseList);
                // Differing business units keep every child of the group as a separate query.
                if (!businessUnitIsSame){
                    this.unionItems.addAll(dataSourceBaseList);
                    continue;
                }

                DataSourceBase first = dataSourceBaseList.get(0);

                if (first.getAction()==null){
                    continue;
                }

                //判断集合
                Map firstParas = first.getAction().getParas();
                if (firstParas==null){
                    this.unionItems.add(first);
                    continue;
                }
                boolean limitsAdded = false;
                // Only collection-valued paras of the first child are merged; scalar paras keep
                // the first child's values.
                for (Object key : firstParas.keySet()) {
                    Object firstParaValue = firstParas.get(key);
                    if (firstParaValue instanceof Collection){
                        Collection firstParaValueCollection = (Collection)firstParaValue;

                        for (int i = 1; i < dataSourceBaseList.size(); i++) {
                            DataSourceBase dataSourceBase = dataSourceBaseList.get(i);
                            if (dataSourceBase.getAction()==null ||MapUtils.isEmpty(dataSourceBase.getAction().getParas())){
                                continue;
                            }
                            Map paras = dataSourceBase.getAction().getParas();
                            if (paras.containsKey(key)){
                                // The other child's values for the same key are added into the
                                // first child's own collection. For example, ids [1,2] plus [3]
                                // become [1,2,3]. The other value is cast to Collection.
                                firstParaValueCollection.addAll((Collection)paras.get(key));
                            }

                            // Limits add up, e.g. limits 10 and 20 give a merged limit of 30; a
                            // null limit on the first item counts as 0. Each item's limit is added
                            // once, however many collection-valued keys there are.
                            if (!limitsAdded && dataSourceBase.getLimit()!=null){
                                if (first.getLimit()==null){
                                    first.setLimit(0);
                                }
                                first.setLimit(first.getLimit()+dataSourceBase.getLimit());
                            }

                        }
                        // Set after the first collection-valued key has been processed, so the
                        // limit sums happen on one pass only.
                        limitsAdded = true;
                    }
                }
                // The merged first child replaces the whole group in unionItems.
                this.unionItems.add(first);
            }
        }
    }

    /**
     * Checks that every child carrying a business unit has the same key/value pairs as the first
     * one found. Children with no action or no business unit are ignored. An empty or single-item
     * list counts as the same.
     */
    private boolean businessUnitIsSame(List<DataSourceBase> dataSourceBaseList) {
        if (CollectionUtils.isEmpty(dataSourceBaseList) || dataSourceBaseList.size()==1) {
            return true;
        }
        Map<String, String> businessUnit = null;

        for (DataSourceBase dataSource : dataSourceBaseList) {
            if (null == dataSource || null == dataSource.getAction() || null == dataSource.getAction().getBusinessUnit()) {
                continue;
            }
            if (null == businessUnit) {
                businessUnit = dataSource.getAction().getBusinessUnit();
                continue;
            }
            Map<String, String> tmpBusinessUnit = dataSource.getAction().getBusinessUnit();
            // A size difference settles it, e.g. {a:1} against {a:1,b:2} gives false.
            if (businessUnit.size() != tmpBusinessUnit.size()) {
                return false;
            }
            Set<Map.Entry<String, String>> entries = businessUnit.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                // StringUtils.equals is null-safe, so a null value matches a missing key in the
                // other map.
                if (!StringUtils.equals(entry.getValue(), tmpBusinessUnit.get(entry.getKey()))) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected ApiMetadataCollection queryMetaDataCore(ExecuteContext executeContext, Map<String, Object> parameter,QueryResult queryResult) {

        // Without a query result there is nothing to describe, so no metadata is returned.
        if (queryResult == null) {
            return null;
        }
        if (CollectionUtils.isEmpty(this.unionItems)){
            return null;
        }
        // Metadata comes from the first child only, on the basis that the union's rows share its
        // shape.
        return this.unionItems.get(0).queryMetaData(executeContext,parameter,queryResult);
    }

    @Override
    protected DataSourceBase copyWithoutProcessorCore(){
        // The copy takes the first child's action and action id through the overridden getters,
        // not through fields of its own.
        UnionDataSource unionDataSource=new UnionDataSource();
        unionDataSource.setName(this.getName());
        unionDataSource.setAction(this.getAction());
        unionDataSource.setType(this.getType());
        unionDataSource.setDataKeys(this.getDataKeys());
        unionDataSource.setActionId(this.getActionId());
        if (CollectionUtils.isNotEmpty(this.unionItems)){
            List<DataSourceBase> dataSourceBases=new ArrayList<>();
            for (DataSourceBase dataSourceBase : this.unionItems) {
                // Each child is copied without processors and with its own action, paras and
                // collection values, so the copy's list can be merged without changing this
                // instance's items or their action parameters.
                DataSourceBase copyDataSourceBase = dataSourceBase.copyWithoutProcessorCore();
                // Children without an action or without paras keep whatever their own
                // copyWithoutProcessorCore produced.
                if (dataSourceBase.getAction() != null && dataSourceBase.getAction().getParas() != null) {
                    QueryAction action = new QueryAction();
                    // copyProperties copies field by field, so paras would still be shared; the
                    // next lines replace that map with a new one.
                    BeanUtils.copyProperties(dataSourceBase.getAction(), action);
                    Map<String, Object> paras = new HashMap<>(action.getParas());
                    // Each collection value becomes a new ArrayList, so a merge that appends into
                    // the copy's lists leaves the source's lists unchanged.
                    paras.replaceAll((key, value) -> value instanceof Collection ? new ArrayList<>((Collection) value) : value);
                    action.setParas(paras);
                    copyDataSourceBase.setAction(action);
                }
                dataSourceBases.add(copyDataSourceBase);
            }

            // If this union has no children, the copy's unionItems stays unset.
            unionDataSource.setUnionItems(dataSourceBases);
        }
        return unionDataSource;
    }
}
