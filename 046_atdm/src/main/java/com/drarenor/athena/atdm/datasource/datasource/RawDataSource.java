/*
 * Serves the rawData map attached to the template as a query result, without calling any remote
 * service. Metadata comes from MetadataService when an action id is set; otherwise it is derived
 * from the first metadata field's name.
 */
package com.drarenor.athena.atdm.datasource.datasource;

import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.atdm.datasource.datasource.proxy.MetadataService;
import com.drarenor.athena.atdm.datasource.domain.ApiMetadata;
import com.drarenor.athena.atdm.datasource.domain.ApiMetadataCollection;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.MetadataField;
import com.drarenor.athena.atdm.datasource.domain.QueryResult;
import com.drarenor.athena.atdm.datasource.dto.PageInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import lombok.Data;
import org.apache.commons.collections4.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * 直接将模板上接入的rawdata数据作为逻辑处理的数据
 */
@Data
public class RawDataSource extends DataSourceBase {

    /**
     * rawdata
     * {
     *     "aa":"sss"
     * }
     * {
     *     "aa":[]
     * }
     */
    private HashMap<String,Object> rawData;

    /**
     * Sets the type tag, which copyWithoutProcessorCore carries over to copies.
     */
    public RawDataSource() {
        setType("RAWDATA");
    }

    @Override
    protected QueryResult queryCore(ExecuteContext executeContext, Map<String, Object> parameter, PageInfo pageInfo, List<Map> sortInfo, List<Map> searchInfo) {
        // With no rawData at all, the result is an empty QueryResult. An empty map instead leaves
        // the reference unset, so null is returned.
        if(this.rawData==null){
            return QueryResult.empty(getName());
        }
        // 可能是数组
        AtomicReference<QueryResult> queryResult = new AtomicReference<>();
        this.rawData.forEach((k,v)->{
            if (v instanceof Collection) {
                // The unchecked cast assumes the collection is a List of row maps.
                queryResult.set(QueryResult.withData(getName(), (List<Map<String, Object>>) v));
            } else if (v instanceof Map) {
                queryResult.set(QueryResult.withSingleData(getName(), (Map<String, Object>) v));
            } else {
                Map vv_t = new HashMap<>();
                vv_t.put(k,v);
                queryResult.set(QueryResult.withSingleData(getName(), vv_t));
            }
        });

        return queryResult.get();
    }

    @Override
    protected ApiMetadataCollection queryMetaDataCore(ExecuteContext executeContext, Map<String, Object> parameter, QueryResult queryResult) {
        ApiMetadataCollection apiMetadataCollection = new ApiMetadataCollection();
        String actionId = getActionId();
        ApiMetadata apiMetadata=null;
        if(StringUtils.hasText(actionId)) {
            // Uses the locale from the execute context.
            apiMetadata = SpringUtil.getBean(MetadataService.class).getMetadata(executeContext.getLocale(), getActionId());
        }else{
            List<MetadataField> metadataFields = getMetadataFields();
            if(CollectionUtils.isNotEmpty(metadataFields)){
                // Only the first field is used, and its name becomes the action id of a bare
                // ApiMetadata. If there is neither an action id nor any field, the master metadata
                // is null.
                MetadataField metadataField = metadataFields.get(0);
                apiMetadata = new ApiMetadata();
                apiMetadata.setActionId(metadataField.getName());
            }
        }
        apiMetadataCollection.setMasterApiMetadata(apiMetadata);
        return apiMetadataCollection;
    }

    @Override
    protected DataSourceBase copyWithoutProcessorCore() {
        RawDataSource rawDataSource = new RawDataSource();
        rawDataSource.setName(this.getName());
        rawDataSource.setAction(this.getAction());
        rawDataSource.setType(this.getType());
        rawDataSource.setDataKeys(this.getDataKeys());
        rawDataSource.setActionId(this.getActionId());
        // Processors are left out. rawData is assigned by reference, so the copy shares the same
        // map instance with this source.
        rawDataSource.setRawData(this.rawData);
        return rawDataSource;
    }
}
