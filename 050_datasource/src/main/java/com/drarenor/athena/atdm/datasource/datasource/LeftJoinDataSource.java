/*
 * Left-joins rows from several sources. The left source is queried first, and then each right
 * source in turn is merged into the current rows by matching keys. Right rows are grouped under a
 * key string built from the left source's data-key fields. Left rows are matched through their
 * "__DATA_KEY" value, and each match yields one merged row per matching right row. Unmatched left
 * rows pass through unchanged. Metadata and copies follow the same left-plus-right structure.
 */
package com.drarenor.athena.atdm.datasource.datasource;

import com.drarenor.athena.atdm.datasource.domain.ApiMetadataCollection;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.MetadataField;
import com.drarenor.athena.atdm.datasource.domain.QueryAction;
import com.drarenor.athena.atdm.datasource.domain.QueryResult;
import com.drarenor.athena.atdm.datasource.dto.PageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.commons.collections4.CollectionUtils;

@EqualsAndHashCode(callSuper = false)
@Data
public class LeftJoinDataSource extends DataSourceBase {
    /**
     * Its rows and data keys drive the join, and action and action id are read from it.
     */
    private DataSourceBase left;
    /**
     * When true, values already in the right row win and only missing left columns are added. When
     * false, which is the default, left values overwrite same-named right columns.
     */
    private Boolean override = false;
    /**
     * Applied in list order, so each right source joins against the rows produced by the previous
     * one.
     */
    private List<DataSourceBase> rightList;

    @Override
    public QueryAction getAction() {
        if(left == null){
            return null;
        }
        return left.getAction();
    }

    @Override
    public String getActionId() {
        // Returns an empty string rather than null when there is no left action.
        if(getAction() != null){
            return getAction().getActionId();
        }
        return "";
    }

    public LeftJoinDataSource() {
        setType("MIX_LEFT_JOIN");
    }

    /**
     * Returns the left result, renamed, without joining when left has no rows, there are no right
     * sources, or left has no data keys.
     */
    @Override
    protected QueryResult queryCore(ExecuteContext executeContext, Map<String, Object> parameter, PageInfo pageInfo, List<Map> sortInfo, List<Map> searchInfo) {
        if(left == null){
            return QueryResult.empty(getName());
        }
        QueryResult mainResult = left.query(executeContext, parameter, pageInfo, sortInfo, searchInfo);
        mainResult.setDataSourceName(getName());
        //检查左表是否有数据
        if(mainResult.getData().size() == 0){
            return mainResult;
        }
        //关联表为空
        if(CollectionUtils.isEmpty(rightList)){
            return mainResult;
        }
        //数据key为空
        if(CollectionUtils.isEmpty(left.getDataKeys())){
            return mainResult;
        }
        for(DataSourceBase dataSourceBase:rightList){
            //查询关联数据
            QueryResult result  = dataSourceBase.query(executeContext, parameter, pageInfo, sortInfo, searchInfo);
            //如果关联表没有数据则不关联
            if(result.size() == 0){
                continue;
            }
            //数据关联
            HashMap<String,List< Map<String, Object>>> rightGroup = new HashMap<>();
            StringBuilder keyBuilder = new StringBuilder();
            for(Map<String, Object> datum:result.getData()){
                keyBuilder.setLength(0);
                // Example: keys [id, no] and right row {id:7, no:"A"} give "7;A;". A null value is
                // written as "NAN", and absent fields are skipped. A row holding none of the key
                // fields is left out of the grouping.
                for(String key:left.getDataKeys()){
                    if(datum.containsKey(key)){
                        keyBuilder.append(datum.get(key)==null?"NAN":datum.get(key).toString()).append(";");
                    }
                }
                if(keyBuilder.length() == 0){
                    continue;
                }
                String key = keyBuilder.toString();
                if(!rightGroup.containsKey(key)){
                    List<Map<String, Object>> dataRows = new ArrayList<>();
                    dataRows.add(datum);
                    rightGroup.put(key,dataRows);
                }else {
                    rightGroup.get(key).add(datum);
                }
            }
            //左关联
            List<Map<String, Object>> newResult = new ArrayList<>();
            for(Map<String, Object> datum:mainResult.getData()){
                // A match requires the left row's __DATA_KEY to have exactly the form built above.
                // A row with an absent or empty key is kept unmatched.
                String mainKey = datum.getOrDefault("__DATA_KEY","").toString();
                if(mainKey.length()>0&&rightGroup.containsKey(mainKey)){
                    // One main row matching several right rows yields one output row per right
                    // row, so the row count can grow. Each output row is a copy of the right row
                    // map merged with the main row.
                    for(Map<String, Object> rightRow:rightGroup.get(mainKey)){
                        Map<String, Object> stringObjectMap = new LinkedHashMap<>(rightRow);
                        for(Map.Entry<String,Object> stringObjectEntry:datum.entrySet()){
                            // Example: right {name:"R", qty:2} with left {name:"L", id:7} gives
                            // name "L" when override is false and "R" when it is true. Both cases
                            // also carry id 7 and qty 2.
                            if(override){
                                if(!stringObjectMap.containsKey(stringObjectEntry.getKey())){
                                    stringObjectMap.put(stringObjectEntry.getKey(),stringObjectEntry.getValue());
                                }
                            }else{
                                stringObjectMap.put(stringObjectEntry.getKey(),stringObjectEntry.getValue());
                            }
                        }
                        newResult.add(stringObjectMap);
                    }

                }else {
                    newResult.add(datum);
                }
            }
            // Replaces the current rows so the next right source joins against the already merged
            // rows.
            mainResult.resetData(newResult);
        }
        // Reapplies the left data keys and initializes data keys over the final rows, which may
        // include newly built merged maps.
        mainResult.setDataKeys(left.getDataKeys());
        mainResult.initializeDataKey();
        return mainResult;
    }

    /**
     * Returns null when the given result has no rows. Otherwise it starts from the left metadata
     * and appends fields from each right source.
     */
    @Override
    protected ApiMetadataCollection queryMetaDataCore(ExecuteContext executeContext, Map<String, Object> parameter, QueryResult queryResult) {
        //检查左表是否有数据
        if(queryResult.getData().size() == 0){
            return null;
        }
        ApiMetadataCollection apiMetadataCollection = left.queryMetaData(executeContext, parameter, queryResult);
        //关联表为空
        if(CollectionUtils.isEmpty(rightList)){
            return apiMetadataCollection;
        }
        for(DataSourceBase dataSourceBase:rightList){
            //查询表 MetaData
            ApiMetadataCollection metadataCollection  = dataSourceBase.queryMetaData(executeContext, parameter, queryResult);
            // 合并Field
            if(metadataCollection != null &&metadataCollection.getMasterApiMetadata() !=null&&metadataCollection.getMasterApiMetadata().getResponseFields().size()>0){
                // Only the first response field of each right source's master metadata is used;
                // its subfields are appended to the left master's response fields.
                apiMetadataCollection.getMasterApiMetadata().addResponseFields(metadataCollection.getMasterApiMetadata().getResponseFields().get(0).getSubFields());
            }
        }
        return apiMetadataCollection;
    }

    /**
     * Copies name, action, type, data keys and action id. The left source is copied through
     * copyWithoutProcessor, and each right source is copied through copyWithoutProcessorCore.
     */
    @Override
    protected DataSourceBase copyWithoutProcessorCore() {
        LeftJoinDataSource mergeDataSource = new LeftJoinDataSource();
        mergeDataSource.setName(getName());
        mergeDataSource.setAction(getAction());
        mergeDataSource.setType(getType());
        mergeDataSource.setDataKeys(getDataKeys());
        mergeDataSource.setActionId(getActionId());


        if(left != null) {
            mergeDataSource.setLeft(left.copyWithoutProcessor());
        }

        if(CollectionUtils.isNotEmpty(rightList)) {
            List<DataSourceBase> dataSourceBases = new ArrayList<>();
            for (DataSourceBase dataSourceBase : rightList) {
                dataSourceBases.add(dataSourceBase.copyWithoutProcessorCore());
            }
            mergeDataSource.setRightList(dataSourceBases);
        }



        return mergeDataSource;
    }
}
