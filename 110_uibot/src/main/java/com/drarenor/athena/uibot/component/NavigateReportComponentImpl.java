/*
 * Builds the NAVIGATE_REPORT table-cell component for a drill-through report column. Report code,
 * category and link title come from static values, from a field of the active row, or from the
 * process data in the build context. initComponent copies the tag and sorts its details, then
 * assembles one info map per detail through dealReportInfoMap, dealReportCodeParam and
 * dealReportCategoryParam. dealLinkTitleParam runs before that loop because it may write the link
 * title into the copied definition that dealReportInfoMap reads, and it may also supply the
 * component schema. When the link title supplies no schema, the schema falls back to
 * uibot__<field>__abi_report.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.NavigateReportComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.metadata.domain.Precision;
import com.drarenor.athena.uibot.tag.domain.NavigateReportDefinition;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 穿透报表
 */
@Service("navigateReportComponent")
public class NavigateReportComponentImpl extends AbstractComponentService implements ComponentService {

    /**
     * Display types compared with the definition's displayType; ICON is used when the definition
     * gives none.
     */
    private static String DISPLAY_TYPE_LINK="LINK";
    private static String DISPLAY_TYPE_ICON="ICON";

    /**
     * Parameter source types. ACTIVE_ROW passes the configured field name through as a schema key,
     * while PROCESS_VARIABLE uses the field as a key into the process data while building.
     */
    private static String PARAM_TYPE_ACTIVE_ROW="ACTIVE_ROW";
    private static String PARAM_TYPE_PROCESS_VARIABLE="PROCESS_VARIABLE";


    /**
     * Appends a sample string field to the caller's responseFields and passes it, with an empty
     * report definition, to the inherited createComponent.
     */
    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("string");
        metadataField.setName("navigateReportComponent");
        metadataField.setDescription("串报表组件");
        metadataField.setDataType("string");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        Precision precision=new Precision();
        precision.setLength(80);
        metadataField.setPrecision(precision);
        responseFields.add(metadataField);

        NavigateReportDefinition navigateReportDefinition=new NavigateReportDefinition();
        navigateReportDefinition.setSchema(metadataField.getName());
        navigateReportDefinition.setReportCode("");
        navigateReportDefinition.setReportCategory("");
        navigateReportDefinition.setActionParams(null);

        return createComponent(metadataField, navigateReportDefinition, null,buildContext);
    }

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // The definition is copied through a JSON round trip. Because of this, setLinkTitle in
        // dealLinkTitleParam and the order defaults in sortByOrder change the copy, not the
        // caller's tag.
        if(tagDefinition instanceof NavigateReportDefinition){
            //copy tag
            NavigateReportDefinition navigateReportDefinition  = JsonUtils.jsonToObject(JsonUtils.objectToString(tagDefinition), NavigateReportDefinition.class);
            // 构建Component
            NavigateReportComponent navigateReportComponent = new NavigateReportComponent();
            navigateReportComponent.setId(metadataField.getName());
            navigateReportComponent.setHeaderName(metadataField.getDescription());
            navigateReportComponent.setType("NAVIGATE_REPORT");
            navigateReportComponent.setFilterable(false);
            navigateReportComponent.setWidth(20);
            navigateReportComponent.setDataType(metadataField.getDataType());
            // Stays empty unless a LINK display with an ACTIVE_ROW link title param supplies a
            // field name; the fallback near the end depends on this.
            String componentSchema = "";
            List<NavigateReportDefinition.DetailData> details = navigateReportDefinition.getDetails();
            if (CollectionUtils.isNotEmpty(details)) {
                List<NavigateReportDefinition.DetailData> detailDataList = sortByOrder(details);
                Map<String, Object> projectBpmData = getProjectBpmData(buildContext);
                //组件展示类型
                String displayType = StringUtils.isNotEmpty(navigateReportDefinition.getDisplayType())?navigateReportDefinition.getDisplayType():DISPLAY_TYPE_ICON;
                //链接型标题
                componentSchema = dealLinkTitleParam(navigateReportDefinition, projectBpmData, displayType);
                List<Map> reportInfos = new ArrayList<>();
                for (NavigateReportDefinition.DetailData detail : detailDataList) {
                    // The per-detail values come from the detail, while schema and linkTitle come
                    // from the definition. Every entry therefore shares the link title resolved
                    // above.
                    Map reportInfoMap = dealReportInfoMap(navigateReportDefinition, detail);
                    //组件展示类型
                    reportInfoMap.put("displayType", displayType);
                    //处理reportCode
                    dealReportCodeParam(reportInfoMap, detail, projectBpmData);
                    //处理Category
                    dealReportCategoryParam(reportInfoMap, detail, projectBpmData);
                    reportInfos.add(reportInfoMap);
                }
                navigateReportComponent.setReportInfos(reportInfos);
            }else {
                // Without details only the definition's static values are used: there is no
                // displayType, no parameter resolution and no link-title lookup, so the schema
                // always takes the fallback.
                Map reportInfoMap = new HashMap();
                reportInfoMap.put("schema", navigateReportDefinition.getSchema());
                reportInfoMap.put("reportCode", navigateReportDefinition.getReportCode());
                reportInfoMap.put("reportCategory", navigateReportDefinition.getReportCategory());
                reportInfoMap.put("title", navigateReportDefinition.getTitle());
                reportInfoMap.put("actionParams", navigateReportDefinition.getActionParams());
                navigateReportComponent.setReportCategory(navigateReportDefinition.getReportCategory());
                navigateReportComponent.setReportInfo(reportInfoMap);
            }


            // For example, a field named amount with no schema from the link title gives
            // uibot__amount__abi_report.
            if(StringUtils.isEmpty(componentSchema)){
                componentSchema = "uibot__"+metadataField.getName()+"__abi_report";
            }
            navigateReportComponent.setSchema(componentSchema);
            return navigateReportComponent;
        }

        return new NavigateReportComponent();
    }

    /**
     * Details without an order are given order 1 in place before sorting, which keeps nulls away
     * from the comparator. The sort is stable, so ties keep their list order: orders null, 0, 1 on
     * A, B, C give B, A, C.
     */
    private List<NavigateReportDefinition.DetailData> sortByOrder(List<NavigateReportDefinition.DetailData> details) {
        details.stream().forEach(x ->{
            if (null == x.getOrder()) {
                x.setOrder(1);
            }
        });
        List<NavigateReportDefinition.DetailData> detailDataList = details.stream().sorted(
                Comparator.comparing(NavigateReportDefinition.DetailData::getOrder)).collect(Collectors.toList());
        return detailDataList;
    }

    /**
     * Returns the context's own process data map when it exists, otherwise a fresh empty map, so
     * later lookups return null instead of failing. The execute context itself is dereferenced and
     * must not be null.
     */
    private Map getProjectBpmData(BuildContext buildContext) {
        Map<String, Object> projectBpmDataMap = new HashMap<>();
        Map<String, Object> projectBpmData = buildContext.getExecuteContext().getProjectBpmData();
        if(null != projectBpmData){
            projectBpmDataMap = projectBpmData;
        }
        return projectBpmDataMap;
    }

    /**
     * Builds the base entry for one detail. The caller adds displayType, and the two param
     * handlers may override or extend the code and category.
     */
    private Map dealReportInfoMap(NavigateReportDefinition navigateReportDefinition, NavigateReportDefinition.DetailData detail) {
        Map reportInfoMap = new HashMap();
        reportInfoMap.put("schema", navigateReportDefinition.getSchema());
        reportInfoMap.put("reportCode", detail.getReportCode());
        reportInfoMap.put("reportCategory", detail.getReportCategory());
        reportInfoMap.put("linkTitle", navigateReportDefinition.getLinkTitle());
        reportInfoMap.put("actionParams", detail.getActionParams());
        reportInfoMap.put("title", detail.getTitle());
        reportInfoMap.put("order", detail.getOrder());
        reportInfoMap.put("parameterType", detail.getParameterType());
        reportInfoMap.put("thirdAppNames", detail.getThirdAppNames());
        return reportInfoMap;
    }

    /**
     * Applies only when the detail has no static reportCode and does have a param. ACTIVE_ROW adds
     * reportCodeSchema holding the row field name and leaves reportCode as it is. PROCESS_VARIABLE
     * replaces reportCode with the process value, which is null if the key is absent. Other types
     * change nothing.
     */
    private void dealReportCodeParam(Map reportInfoMap, NavigateReportDefinition.DetailData detail, Map projectBpmData) {
        NavigateReportDefinition.ParamConfig reportCodeParam = detail.getReportCodeParam();
        if(StringUtils.isEmpty(detail.getReportCode()) && null != reportCodeParam){
            if(PARAM_TYPE_ACTIVE_ROW.equals(reportCodeParam.getType())){
                //填写行数据变量.
                reportInfoMap.put("reportCodeSchema", reportCodeParam.getField());
            }else if(PARAM_TYPE_PROCESS_VARIABLE.equals(reportCodeParam.getType())){
                //流程单据变量
                reportInfoMap.put("reportCode", projectBpmData.get(reportCodeParam.getField()));
            }
        }
    }

    /**
     * Same rules as dealReportCodeParam, applied to the category: it writes reportCategorySchema
     * or replaces reportCategory.
     */
    private void dealReportCategoryParam(Map reportInfoMap, NavigateReportDefinition.DetailData detail, Map projectBpmData) {
        NavigateReportDefinition.ParamConfig reportCategoryParam = detail.getReportCategoryParam();
        if(StringUtils.isEmpty(detail.getReportCategory()) && null != reportCategoryParam){
            if(PARAM_TYPE_ACTIVE_ROW.equals(reportCategoryParam.getType())){
                //填写行数据变量.
                reportInfoMap.put("reportCategorySchema", reportCategoryParam.getField());
            }else if(PARAM_TYPE_PROCESS_VARIABLE.equals(reportCategoryParam.getType())){
                //流程单据变量
                reportInfoMap.put("reportCategory", projectBpmData.get(reportCategoryParam.getField()));
            }
        }
    }

    /**
     * Acts only for a LINK display with a link title param, which is first copied through JSON
     * into a ParamConfig. ACTIVE_ROW returns the field name, which becomes the component schema.
     * PROCESS_VARIABLE stores the looked-up value as the definition's link title and returns an
     * empty string, so the schema falls back. A missing process value leaves the existing link
     * title unchanged.
     */
    private String dealLinkTitleParam(NavigateReportDefinition navigateReportDefinition, Map projectBpmData, String displayType) {
        String componentSchema = "";
        NavigateReportDefinition.ParamConfig linkTitleParam = null;
        if(null != navigateReportDefinition.getLinkTitleParam()){
            linkTitleParam = JsonUtils.jsonToObject(JsonUtils.objectToString(navigateReportDefinition.getLinkTitleParam()), NavigateReportDefinition.ParamConfig.class);
        }
        if(DISPLAY_TYPE_LINK.equals(displayType) && null != linkTitleParam){
            if(PARAM_TYPE_ACTIVE_ROW.equals(linkTitleParam.getType())){
                //填写行数据变量.
                componentSchema = linkTitleParam.getField();
            }else if(PARAM_TYPE_PROCESS_VARIABLE.equals(linkTitleParam.getType())){
                //流程单据变量
                Object linkTitle = projectBpmData.get(linkTitleParam.getField());
                if(null != linkTitle){
                    navigateReportDefinition.setLinkTitle(linkTitle.toString());
                }
            }
        }
        return componentSchema;
    }
}
