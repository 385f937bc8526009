/*
 * Builds the allFields entries that describe a component's data fields: one entry per form
 * component, or a full set derived from an action's API metadata. buildAllFields turns a single
 * component into an entry, plus one copy for each extra EOC schema. bulidAllFieldsByActionId
 * resolves metadata through getApiMetadata and hands field expansion to AllFieldsService.
 * getApiMetadata stores metadata it loads on the main query result, so later calls with the same
 * query result set reuse it.
 */
package com.drarenor.athena.uibot.service.dealWithService;

import cn.hutool.core.util.ReflectUtil;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.AllFields;
import com.drarenor.athena.uibot.component.domain.EocMultiSelectFormComponent;
import com.drarenor.athena.uibot.component.domain.EocSelectComponent;
import com.drarenor.athena.uibot.component.domain.FormAttachmentComponent;
import com.drarenor.athena.uibot.component.domain.GeneralContainComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.QueryResult;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.metadata.MetadataService;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadataCollection;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.util.ApiMetadataUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DslAllFieldsService {

    @Autowired
    private MetadataService metadataService;

    @Autowired
    private AllFieldsService allFieldsService;

    /**
     * Nothing happens unless both containers exist and each has at least one group member. Only
     * the first member of each group is involved, and allFields is read and written by field name
     * through reflection, so the target receives the source's object reference rather than a copy.
     */
    public void copy(GeneralContainComponent source, GeneralContainComponent target) {
        if (source == null || CollectionUtils.isEmpty(source.getGroup()) ||
                target == null || CollectionUtils.isEmpty(target.getGroup())) {
            return;
        }

        AbstractComponent sourceFirstLayout = source.getGroup().get(0);
        AbstractComponent targetFirstLayout = target.getGroup().get(0);

        ReflectUtil.setFieldValue(targetFirstLayout, "allFields", ReflectUtil.getFieldValue(sourceFirstLayout, "allFields"));
    }

    /**
     * 生成 allFields 逻辑
     */
    public void buildAllFields(List<AllFields> allFields, AbstractComponent group) {

        // Range components hold their value as a string, so their declared data type is replaced.
        List<String> types = Arrays.asList("DATE_RANGE", "TIME_RANGE");
        // The entry is added to the list before it is filled, so it precedes any schema copies
        // appended below.
        AllFields allField = new AllFields();
        allFields.add(allField);
        allField.setName(group.getSchema());
        allField.setDataType(group.getDataType());
        if (types.contains(group.getType())) {
            allField.setDataType("string");
        }
        allField.setHeaderName(group.getHeaderName());
        allField.setLevel(0);
        allField.setIsShow(true);
        allField.setIsDataKey(false);
        allField.setSort(false);
        allField.setPath(group.getPath());
        // The default follows the component's own data type rather than the one set above, with an
        // empty type treated as string. number, numeric and boolean give null, object an empty
        // map, array an empty list, and anything else an empty string. So a DATE_RANGE declared as
        // array gets data type string but an empty list as its default.
        String dataType = StringUtils.isEmpty(group.getDataType()) ? "string" : group.getDataType();
        switch (dataType) {
            case "number":
            case "numeric":
            case "boolean":
                allField.setDefaultValue(null);
                break;
            case "object":
                allField.setDefaultValue(new HashMap<String, Object>());
                break;
            case "array":
                allField.setDefaultValue(new ArrayList<>());
                break;
            default:
                allField.setDefaultValue("");
                break;
        }
        // Both EOC select kinds add one more entry for each schema they bind besides their main
        // schema.
        if (group instanceof EocSelectComponent) {
            EocSelectComponent component = (EocSelectComponent) group;
            addEocScheamsToAllFields(allFields, group, allField, component.getSchemas());
        }
        if (group instanceof EocMultiSelectFormComponent) {
            EocMultiSelectFormComponent component = (EocMultiSelectFormComponent) group;
            addEocScheamsToAllFields(allFields, group, allField, component.getSchemas());
        }
        // Attachment components get a map default holding an empty data list and an empty row_data
        // string, and are typed object.
        if (group instanceof FormAttachmentComponent) {
            Map defValue = new HashMap();
            defValue.put("data", new ArrayList<>());
            defValue.put("row_data", "");
            allField.setDefaultValue(defValue);
            allField.setDataType("object");
        }

    }

    /**
     * Each copy takes all properties of the main entry through BeanUtils.copyProperties and
     * changes only the name, so copies share the main entry's default value object. A schema equal
     * to the component's own is skipped so it is not listed twice; a null schema in the list fails
     * on equals.
     */
    private void addEocScheamsToAllFields(List<AllFields> allFields, AbstractComponent group, AllFields allField, List<String> schemas) {
        if (CollectionUtils.isEmpty(schemas)) {
            return;
        }
        for (String schema : schemas) {
            if (!schema.equals(group.getSchema())) {
                AllFields field = new AllFields();
                BeanUtils.copyProperties(allField, field);
                field.setName(schema);
                allFields.add(field);
            }
        }
    }

    /**
     * 获取ApiMetadata
     */
    private ApiMetadata getApiMetadata(ExecuteContext executeContext,QueryResultSet queryResultSet,PageDefine pageDefine,String actionId){
        // With a query result set, the main query result's metadata collection is used when
        // present. Otherwise metadata is loaded for actionId, adjusted from the page's first data
        // query, wrapped in a new collection and attached to that query result. Without a query
        // result set it is loaded on every call and not stored. pageDefine must be non-null on
        // both loading paths.
        ApiMetadata apiMetadata;
        if (queryResultSet != null) {
            QueryResult queryResult = queryResultSet.getMainQueryResult();
            if (queryResult.getApiMetadataCollection() != null) {
                apiMetadata = queryResult.getApiMetadataCollection().getMasterApiMetadata();
            } else {
                apiMetadata = metadataService.getMetadata(executeContext.getLocale(), actionId);
                ApiMetadataCollection apiMetadataCollection = ApiMetadataCollection.empty();
                // notArray on the first data query is inverted into the array flag of the first
                // response field; for example, notArray true makes that field non-array.
                if (pageDefine.getDataSourceSet() != null && pageDefine.getDataSourceSet().getFirstDataQuery() != null && pageDefine.getDataSourceSet().getFirstDataQuery().getNotArray() != null) {
                    if (CollectionUtils.isNotEmpty(apiMetadata.getResponseFields()) && apiMetadata.getResponseFields().size() > 0) {
                        apiMetadata.getResponseFields().get(0).setArray(!pageDefine.getDataSourceSet().getFirstDataQuery().getNotArray());
                    }
                }
                // Metadata fields declared on the first data query are appended to the loaded
                // response fields.
                if (pageDefine.getDataSourceSet() != null && pageDefine.getDataSourceSet().getFirstDataQuery() != null) {
                    apiMetadata.addResponseFields(pageDefine.getDataSourceSet().getFirstDataQuery().getMetadataFields());
                }
                apiMetadataCollection.setMasterApiMetadata(apiMetadata);
                // Attaching the collection makes later calls take the first branch and reuse this
                // metadata instead of loading it again.
                queryResult.withMetaData(apiMetadataCollection);
            }
            // Flattening runs on both reused and freshly loaded metadata in this branch.
            ApiMetadataUtil.flatMetaData(apiMetadata);
        } else {
            apiMetadata = metadataService.getMetadata(executeContext.getLocale(), actionId);
            if (pageDefine.getDataSourceSet() != null && pageDefine.getDataSourceSet().getFirstDataQuery() != null) {
                apiMetadata.addResponseFields(pageDefine.getDataSourceSet().getFirstDataQuery().getMetadataFields());
                // Here flattening happens only when fields from a first data query were added.
                ApiMetadataUtil.flatMetaData(apiMetadata);
            }

        }
        return apiMetadata;
    }

    /**
     * Picks the metadata named metadataName from the resolved metadata and, when it has response
     * fields, appends the entries AllFieldsService derives from its first response field. Data
     * keys come from the page's first data query whenever one exists, even if its key list is
     * null; only otherwise are they computed from the first response field's sub-fields. A null
     * lookup adds nothing.
     */
    public void bulidAllFieldsByActionId(BuildContext buildContext, String actionId, List<AllFields> allFields,String metadataName){

        ApiMetadata apiMetadata = getApiMetadata(buildContext.getExecuteContext(),buildContext.getQueryResultSet(),buildContext.getPageDefine(),actionId);
        ApiMetadata apiMetadataT = ApiMetadataUtil.getApiMetadataByMetaName(metadataName, apiMetadata);

        if (apiMetadataT != null) {
            List<String> dataKeys = null;
            if (CollectionUtils.isNotEmpty(apiMetadataT.getResponseFields())) {
                if (buildContext.getPageDefine() != null && buildContext.getPageDefine().getDataSourceSet() != null && buildContext.getPageDefine().getDataSourceSet().getFirstDataQuery() != null) {
                    dataKeys = buildContext.getPageDefine().getDataSourceSet().getFirstDataQuery().getDataKeys();
                } else {
                    dataKeys = ApiMetadataUtil.getDataKeys(apiMetadataT.getResponseFields().get(0).getSubFields());
                }
                allFields.addAll(allFieldsService.showAllFields(buildContext, apiMetadataT.getResponseFields().get(0), apiMetadataT, null, null, dataKeys));
            }
        }

    }
}
