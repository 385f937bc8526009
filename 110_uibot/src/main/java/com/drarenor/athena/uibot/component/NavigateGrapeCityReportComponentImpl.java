/*
 * Builds the table-cell component for a drill-through report column from a field's metadata and
 * its report tag definition. initDemoComponent makes a sample string field and an empty report
 * definition, appends the field to the caller's response list and hands both to the inherited
 * createComponent. initComponent turns a report definition into a NAVIGATE_REPORT component. That
 * component carries either an ordered list of report entries, one per detail, or a single entry
 * built from the definition's own fields. Any other tag type yields an empty component.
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
import org.springframework.stereotype.Service;

/**
 * 穿透报表
 */
@Service("navigateGrapeCityReportComponent")
public class NavigateGrapeCityReportComponentImpl extends AbstractComponentService implements ComponentService {


    /**
     * The field is added to responseFields in place, so the caller's list grows by one entry per
     * call. The definition's schema reuses the field name, and its code and category start empty.
     */
    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("string");
        metadataField.setName("navigateGrapeCityReportComponent");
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
        // Only report definitions are handled. The definition is first copied by serializing it to
        // JSON and reading it back, so nothing below touches the caller's tag object.
        if(tagDefinition instanceof NavigateReportDefinition){
            //copy tag
            NavigateReportDefinition navigateReportDefinition  = JsonUtils.jsonToObject(JsonUtils.objectToString(tagDefinition), NavigateReportDefinition.class);
            // 构建Component
            NavigateReportComponent navigateReportComponent = new NavigateReportComponent();
            navigateReportComponent.setId(metadataField.getName());
            // The schema wraps the field name: a field named orderNo gives
            // uibot__orderNo__abi_report.
            navigateReportComponent.setSchema("uibot__"+metadataField.getName()+"__abi_report");
            navigateReportComponent.setHeaderName(metadataField.getDescription());
            navigateReportComponent.setType("NAVIGATE_REPORT");
            navigateReportComponent.setFilterable(false);
            navigateReportComponent.setWidth(20);

            // When details are present, each detail becomes one entry in reportInfos, sorted
            // ascending by order. Schema and applyCode always come from the definition and every
            // other value from the detail.
            if (CollectionUtils.isNotEmpty(navigateReportDefinition.getDetails())) {
                List<NavigateReportDefinition.DetailData> detailDataList = navigateReportDefinition.getDetails().stream().sorted(
                        Comparator.comparing(NavigateReportDefinition.DetailData::getOrder)).collect(Collectors.toList());

                List<Map> reportInfos = new ArrayList<>();
                for (NavigateReportDefinition.DetailData detail : detailDataList) {
                    Map reportInfoMap = new HashMap<>();
                    reportInfoMap.put("schema", navigateReportDefinition.getSchema());
                    reportInfoMap.put("reportCategory", detail.getReportCategory());
                    reportInfoMap.put("actionParams", detail.getActionParams());
                    reportInfoMap.put("reportCode", detail.getReportCode());
                    reportInfoMap.put("title", detail.getTitle());
                    reportInfoMap.put("order", detail.getOrder());
                    reportInfoMap.put("applyCode",navigateReportDefinition.getApplyCode());
                    reportInfoMap.put("reportType", detail.getReportType());
                    // This runs on every pass, so the component ends up with the category of the
                    // last detail after sorting. With details of order 2 and 1, it takes the
                    // category of the detail whose order is 2.
                    navigateReportComponent.setReportCategory(detail.getReportCategory());
                    reportInfos.add(reportInfoMap);
                }
                navigateReportComponent.setReportInfos(reportInfos);
            }else {
                // Without details, a single reportInfo map is built from the definition's own
                // fields. It has no order key and is set through setReportInfo rather than
                // setReportInfos.
                Map reportInfoMap = new HashMap();
                reportInfoMap.put("schema", navigateReportDefinition.getSchema());
                reportInfoMap.put("reportCategory", navigateReportDefinition.getReportCategory());
                reportInfoMap.put("reportCode", navigateReportDefinition.getReportCode());
                reportInfoMap.put("actionParams", navigateReportDefinition.getActionParams());
                reportInfoMap.put("title", navigateReportDefinition.getTitle());
                reportInfoMap.put("applyCode",navigateReportDefinition.getApplyCode());
                reportInfoMap.put("reportType", navigateReportDefinition.getReportType());
                navigateReportComponent.setReportCategory(navigateReportDefinition.getReportCategory());
                navigateReportComponent.setReportInfo(reportInfoMap);
            }

            return navigateReportComponent;
        }

        // Tags of any other type give a component with none of the fields above set.
        return new NavigateReportComponent();
    }
}
