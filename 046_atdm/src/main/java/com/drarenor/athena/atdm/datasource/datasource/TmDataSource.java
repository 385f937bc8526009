/*
 * Fetches data by posting the action's parameters to the ThemeMap service's relative URI and turns
 * the response map into a QueryResult. Metadata is looked up through MetadataService using the
 * action's own action id.
 */
package com.drarenor.athena.atdm.datasource.datasource;

import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.atdm.datasource.datasource.proxy.MetadataService;
import com.drarenor.athena.atdm.datasource.datasource.proxy.ThemeMapService;
import com.drarenor.athena.atdm.datasource.domain.ApiMetadata;
import com.drarenor.athena.atdm.datasource.domain.ApiMetadataCollection;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.QueryResult;
import com.drarenor.athena.atdm.datasource.dto.PageInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import lombok.Data;
import org.springframework.util.StringUtils;

/**
 * 通过ThemeMap服务的接口查询数据的数据源
 */
@Data
public class TmDataSource extends DataSourceBase {

    public TmDataSource() {
        setType("TM");
    }

    @Override
    protected QueryResult queryCore(ExecuteContext executeContext, Map<String, Object> parameter, PageInfo pageInfo, List<Map> sortInfo, List<Map> searchInfo) {
        // Returns an empty result, with no remote call, when there is no action, when the service
        // URI is blank, or when the service returns null.
        if(getAction()==null){
            return QueryResult.empty(getName());
        }
        if(!StringUtils.hasText(getAction().getServiceId().getServiceUri())){
            return QueryResult.empty(getName());
        }
        HashMap<String,Object> value = SpringUtil.getBean(ThemeMapService.class)
                .postByRelativeUri(getAction().getServiceId().getServiceUri(), getAction().getParas());
        if(value==null){
            return QueryResult.empty(getName());
        }
        // 可能是数组
        AtomicReference<QueryResult> queryResult = new AtomicReference<>();
        // Only Collection or Map entries count, and a later entry overwrites an earlier one. For
        // example, {"total":3,"list":[...]} yields the list, and the scalar "total" is ignored.
        value.forEach((k,v)->{
            if (v instanceof Collection) {
                queryResult.set(QueryResult.withData(getName(), (List<Map<String, Object>>) v));
            } else if (v instanceof Map) {
                queryResult.set(QueryResult.withSingleData(getName(), (Map<String, Object>) v));
            }
        });

        // Reached when no entry was a collection or map, such as {"id":1,"name":"a"}. The whole
        // response then becomes a one-row list holding that map.
        if (queryResult.get() == null) {
            if (value instanceof Collection) {
                queryResult.set(QueryResult.withData(getName(), (List<Map<String, Object>>) value));
            } else if (value instanceof Map) {
                List<Map<String, Object>> dataList = new ArrayList<>();
                dataList.add(value);
                queryResult.set(QueryResult.withData(getName(), dataList));
            }
        }

        return queryResult.get();
    }

    @Override
    protected ApiMetadataCollection queryMetaDataCore(ExecuteContext executeContext, Map<String, Object> parameter, QueryResult queryResult) {
        ApiMetadataCollection apiMetadataCollection = new ApiMetadataCollection();
        // This reads the id from getAction(), not from the source's own actionId, and it requires
        // a non-null action.
        ApiMetadata apiMetadata = SpringUtil.getBean(MetadataService.class).getMetadata(executeContext.getLocale(), getAction().getActionId());
        apiMetadataCollection.setMasterApiMetadata(apiMetadata);
        return apiMetadataCollection;
    }

    @Override
    protected DataSourceBase copyWithoutProcessorCore() {
        // Processors are left out, and rawData-style payload fields do not exist here. The copy
        // carries only identity and action fields.
        TmDataSource tmDataSource = new TmDataSource();
        tmDataSource.setName(this.getName());
        tmDataSource.setAction(this.getAction());
        tmDataSource.setType(this.getType());
        tmDataSource.setDataKeys(this.getDataKeys());
        tmDataSource.setActionId(this.getActionId());
        return tmDataSource;
    }
}
