/*
 * Fills a page's pageData, pageDataKeys, pageDataIndex and record count from the build context's
 * query result set. Only the first layout component is read: a form or grid supplies the allFields
 * that shape the data, plus one show field that tells whether the data is a single record or a
 * list. When page data exists, it is merged into the page. When it does not, an empty record or
 * empty list is built instead. The component's allFields must already be non-null, because addAll
 * reads it.
 */
package com.drarenor.athena.uibot.service.dealWithService;

import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.component.domain.AllFields;
import com.drarenor.athena.uibot.component.domain.FormComponent;
import com.drarenor.athena.uibot.component.domain.GridComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 根据页面 layout 与查询结果组装 pageData、pageDataKeys
 */
@Service
public class DslPageDataSetService {

    public void getPageDataSet(PageDefine pageDefine , BuildContext buildContext , DynamicForm page) {

        QueryResultSet queryResultSet = buildContext.getQueryResultSet();
        // Without a result set, the page gets a count of zero and its pageData is left untouched.
        if (queryResultSet == null) {
            page.setPageCountSize(0);
            return;
        }
        List<AllFields> allFields = new ArrayList<>();
        List<MetadataField> showFields = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(page.getLayout()) && page.getLayout().size() > 0) {
            // A form yields a simple show field typed by the form's data type, and a grid yields
            // an array field. Any other component leaves both lists empty.
            if (page.getLayout().get(0) instanceof FormComponent) {
                FormComponent formComponent = (FormComponent) page.getLayout().get(0);
                allFields.addAll(formComponent.getAllFields());
                MetadataField metadataField = MetadataField.createSimpleField(formComponent.getSchema(), null, formComponent.getDataType(),null,false);
                showFields.add(metadataField);
            }
            if (page.getLayout().get(0) instanceof GridComponent) {
                GridComponent gridComponent = (GridComponent) page.getLayout().get(0);
                allFields.addAll(gridComponent.getAllFields());
                MetadataField metadataField = MetadataField.createArrayField(gridComponent.getSchema(), null, null,false);
                showFields.add(metadataField);
            }
        }
        String dataSourceName = queryResultSet.getDataSourceNameFromApiResp();
        DataSourceSetDTO dataSourceSet = pageDefine.getDataSourceSet();
        // 刷新主数据源的 id
        dataSourceSet.setMainDatasource(dataSourceName);
        List<String> dataKeys = null;
        if (dataSourceSet.getFirstDataQuery() != null) {
            dataKeys = dataSourceSet.getFirstDataQuery().getDataKeys();
        }
        if (queryResultSet.getMainQueryResult() != null && StringUtils.hasText(queryResultSet.getMainQueryResult().getDataSourceName())) {
            page.setPageDataIndex(queryResultSet.getPageDataIndex());
            // Data keys from the first data query take precedence over the result set's keys and
            // are mapped under the main data source name.
            if (CollectionUtils.isNotEmpty(dataKeys)) {
                Map<String, List<String>> pageDataKeys = new HashMap<>();
                pageDataKeys.put(dataSourceName, dataKeys);
                page.setPageDataKeys(pageDataKeys);
            } else {
                page.setPageDataKeys(queryResultSet.getPageDataKeys());
            }
            if (MapUtils.isNotEmpty(queryResultSet.getPageData())){
                // 初始化主数据源中的dataSourceName
                queryResultSet.getQueryResults().forEach(qr->qr.setDataSourceName(dataSourceName));
                page.getPageData().putAll(queryResultSet.getPageData(allFields));
            } else if (CollectionUtils.isNotEmpty(showFields)) {
                // 没有查询数据时，按显示字段组装空的pageData
                initPageData(dataSourceName, showFields, page, allFields);
            }

            page.setPageCountSize(queryResultSet.getMainQueryResult().size());
        }
        else {
            // This branch is reached when there is no main query result or its data source name is
            // blank. The page then gets an empty list under the main data source name.
            page.getPageData().put(dataSourceName, Lists.newArrayList());
            page.setPageCountSize(0);
        }
    }

    /**
     * 组装pageData
     */
    private void initPageData(String dataSourceName, List<MetadataField> showFields, DynamicForm page, List<AllFields> allFields) {
        Map pageData = new HashMap();
        // A non-array show field, which comes from a form, gets one empty record. A grid gets an
        // empty list.
        if (showFields.size() > 0 && showFields.get(0).isArray() == false) {
            pageData.put(dataSourceName, bindEmptyPageData(allFields));
        } else {
            List dataList = new ArrayList();
            pageData.put(dataSourceName, dataList);
        }
        page.setPageData(pageData);
    }

    private Map bindEmptyPageData(List<AllFields> allFields) {
        if(CollectionUtils.isEmpty(allFields)){return new HashMap<>();}
        Set<String> keys = allFields.stream().map(AllFields::getName).collect(Collectors.toSet());
        if(keys.isEmpty()){return new HashMap<>();}
        Map pageDataMap = new HashMap<>();
        List<String> types = Arrays.asList("number", "numeric", "boolean", "date", "datetime");
        for (String key : keys) {
            // Each distinct name takes the type of one matching field. A null data type becomes ""
            // and therefore falls through to the empty-string default.
            Optional<String> dataType = allFields.stream().filter(field -> key.equals(field.getName())).map(field -> Objects.toString(field.getDataType(), "")).findAny();
            if(dataType.isPresent()){
                String type = dataType.get();
                // For example, fields amount (number), files (object) and note (string) give
                // {amount=null, files={}, note=""}, so attachment fields retyped to object by the
                // form service start out as empty maps.
                if(types.contains(type)){
                    pageDataMap.put(key,null);
                }else if("array".equals(type)){
                    pageDataMap.put(key,new Object[0]);
                }else if("object".equals(type)){
                    pageDataMap.put(key,new HashMap<>());
                }else{
                    pageDataMap.put(key,"");
                }
            }
        }
        return pageDataMap;
    }

}
