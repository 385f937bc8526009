/*
 * Data source whose rows come from calling its action through ESPService, looked up from the
 * Spring context at query time; metadata comes from MetadataService by action id and the context's
 * locale. The constructor fixes the type to ESP, and the overrides supply the query, metadata and
 * copy steps for ApiDataSource.
 */
package com.drarenor.athena.atdm.datasource.datasource;

import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.atdm.datasource.datasource.proxy.ESPService;
import com.drarenor.athena.atdm.datasource.datasource.proxy.MetadataService;
import com.drarenor.athena.atdm.datasource.domain.ApiMetadata;
import com.drarenor.athena.atdm.datasource.domain.ApiMetadataCollection;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.QueryResult;
import com.drarenor.athena.atdm.datasource.dto.PageInfo;
import lombok.Data;
import lombok.EqualsAndHashCode;
import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ESP接口数据源
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class EspDataSource extends ApiDataSource {

    public EspDataSource() {
        setType("ESP");
    }

    @Override
    protected QueryResult queryCore(ExecuteContext executeContext, Map<String, Object> parameter, PageInfo pageInfo, List<Map> sortInfo, List<Map> searchInfo) {
        // Without an action there is nothing to call, so an empty result named after this source
        // is returned.
        if (getAction() == null) {
            return QueryResult.empty(getName());
        }
        HashMap<String, Object> value = SpringUtil.getBean(ESPService.class).query(executeContext, getAction(), parameter);
        QueryResult queryResult = null;
        // Each response entry is tried in turn: a collection becomes a list result, a map becomes
        // a single-row result, and other values are skipped. When several entries qualify, the
        // last one wins because queryResult is overwritten each time.
        for (Map.Entry<String, Object> entry : value.entrySet()) {
            Object v = entry.getValue();
            // 未命名的数据源(按动作取数)以接口回传的数据名称命名
            String name = StringUtils.isEmpty(getName()) ? entry.getKey() : getName();
            if (v instanceof Collection) {
                // The collection is copied into a new ArrayList so the result owns a mutable list.
                queryResult = QueryResult.withData(name, new ArrayList<>((Collection<Map<String, Object>>) v));
            } else if (v instanceof Map) {
                queryResult = QueryResult.withSingleData(name, (Map<String, Object>) v);
            }
        }
        // If no entry was a collection or a map, or the response was empty, an empty result is
        // returned instead of null.
        return queryResult == null ? QueryResult.empty(getName()) : queryResult;
    }

    @Override
    protected ApiMetadataCollection queryMetaDataCore(ExecuteContext executeContext, Map<String, Object> parameter, QueryResult queryResult) {
        ApiMetadataCollection apiMetadataCollection = new ApiMetadataCollection();
        if (getAction() != null) {
            // Only the master metadata is set; without an action the collection stays empty.
            ApiMetadata apiMetadata = SpringUtil.getBean(MetadataService.class).getMetadata(executeContext.getLocale(), getAction().getActionId());
            apiMetadataCollection.setMasterApiMetadata(apiMetadata);
        }
        return apiMetadataCollection;
    }

    @Override
    protected DataSourceBase copyWithoutProcessorCore() {
        EspDataSource espDataSource = new EspDataSource();
        espDataSource.setName(this.getName());
        espDataSource.setAction(this.getAction());
        espDataSource.setType(this.getType());
        espDataSource.setDataKeys(this.getDataKeys());
        espDataSource.setActionId(this.getActionId());
        espDataSource.setLimit(this.getLimit());
        espDataSource.setSingle(this.getSingle());
        espDataSource.setMetadataFields(this.getMetadataFields());
        return espDataSource;
    }
}
