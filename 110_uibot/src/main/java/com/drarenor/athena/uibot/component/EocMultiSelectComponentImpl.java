/*
 * Builds multi-select descriptors for EOC fields. initComponent collects the names of the field's
 * sub-fields that appear in EOC_SCHEMAS or EX_EOC_SCHEMAS and puts them in a fixed order. It then
 * passes them to the form or grid builder, chosen by the inherited isBelongToFormComponent check.
 * The demo path creates a sample field via EocSelectInterpreter.createEocField, attaches a tag
 * definition bound to "eocMultiSelectInterpreter" and adds the field to the response list before
 * building it.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.EocMultiSelectFormComponent;
import com.drarenor.athena.uibot.component.domain.EocMultiSelectGridComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.tag.interpreter.EocSelectInterpreter;
import com.drarenor.athena.uibot.tag.service.DefaultTagUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class EocMultiSelectComponentImpl extends AbstractComponentService implements ComponentService {

    private static final String COMPONENT_TYPE = "EOC_MULTI_SELECT";

    /**
     * The order of entries in EOC_SCHEMAS and then EX_EOC_SCHEMAS is the order in which schemas
     * are emitted by sortSchemas.
     */
    private static final List<String> EOC_SCHEMAS = Arrays.asList("eoc_company_id", "eoc_site_id");

    static final List<String> EX_EOC_SCHEMAS = Arrays.asList("ex_eoc_company_id", "ex_eoc_site_id");

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path,
                                               List<MetadataField> responseFields) {
        MetadataField metadataField = EocSelectInterpreter.createEocField(path, COMPONENT_TYPE, true);
        metadataField.setDescription("EOC多选组件");
        metadataField.setTagDefinitions(DefaultTagUtils.createDefinitionByType(COMPONENT_TYPE,
                metadataField.getDescription(), "eocMultiSelectInterpreter"));
        responseFields.add(metadataField);
        return createComponent(metadataField, null, null, buildContext);
    }

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // Sub-field names outside the two schema lists are dropped here, so the form and grid
        // builders only ever see known EOC names.
        List<String> schemas = getSchemas(metadataField.getSubFields());

        return AbstractComponentService.isBelongToFormComponent(buildContext) ?
                createFormComponent(metadataField, schemas, buildContext.getExecuteContext()) :
                createGridComponent(metadataField, schemas);
    }

    private AbstractComponent createFormComponent(MetadataField metadataField, List<String> schemas, ExecuteContext executeContext) {
        EocMultiSelectFormComponent component = new EocMultiSelectFormComponent();

        // Each descriptor gets its own empty operations list rather than sharing one.
        component.setOperations(new ArrayList<>());

        component.setType(COMPONENT_TYPE);

        component.setSchema(metadataField.getName());

        component.setSchemas(schemas);

        component.setHeaderName(metadataField.getDescription());
        // Focus display is on only when the page code is "condition-detail".
        component.setIsFocusDisplay(StringUtils.equals("condition-detail",executeContext.getPageCode()));
        return component;
    }

    private EocMultiSelectGridComponent createGridComponent(MetadataField metadataField, List<String> schemas) {
        EocMultiSelectGridComponent component = new EocMultiSelectGridComponent();

        component.setOperations(new ArrayList<>());

        component.setType(COMPONENT_TYPE);

        component.setSchema(metadataField.getName());

        component.setHeaderName(metadataField.getDescription());

        component.setSchemas(schemas);

        // Grid descriptors use a fixed width of 120; the form descriptor sets no width.
        component.setWidth(120);

        return component;
    }

    /**
     * 获取字段集合中的EOC字段名，并按顺序排序后返回
     */
    private List<String> getSchemas(List<MetadataField> subFieldList) {

        List<String> schemas = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(subFieldList)) {

            // Collecting into a Set removes duplicate sub-field names, but its iteration order is
            // not fixed, which is why the result is reordered afterwards.
            Set<String> schemaSet = subFieldList.stream().filter(subField ->
                    EOC_SCHEMAS.contains(subField.getName()) ||
                            EX_EOC_SCHEMAS.contains(subField.getName()))
                    .map(MetadataField::getName).collect(Collectors.toSet());

            schemas.addAll(schemaSet);
        }

        // A null or empty sub-field list still yields an empty list rather than null.
        schemas = sortSchemas(schemas);

        return schemas;
    }

    /**
     * 将schemas按照常规的eoc_company_id、eoc_site_id、ex_eoc_company_id、ex_eoc_site_id顺序进行排序
     */
    private List<String> sortSchemas(List<String> schemas) {

        // Rebuilds the list in list order, e.g. [ex_eoc_site_id, eoc_company_id] becomes
        // [eoc_company_id, ex_eoc_site_id]; names in neither list would be dropped.
        List<String> sortedSchemas = new ArrayList<>(schemas.size());

        EOC_SCHEMAS.forEach(schema -> {
            if (schemas.contains(schema)) {
                sortedSchemas.add(schema);
            }
        });

        EX_EOC_SCHEMAS.forEach(schema -> {
            if (schemas.contains(schema)) {
                sortedSchemas.add(schema);
            }
        });

        return sortedSchemas;
    }
}
