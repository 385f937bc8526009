/*
 * Builds MEASURE components, numeric values shown together with a unit, for forms and grid
 * columns. Once Spring has set the bean's properties, afterPropertiesSet prepares one query action
 * and one default return-field mapping for the bean. createEditFormComponent, createShowGirdColumn
 * and createGirdColumnEditor all start from getMeasureComponent, which fills currency and display
 * settings from the tag definition. createGirdColumn picks the editor form or the show form by the
 * field's canEdit flag.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.activity.domain.TmQueryAction;
import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.component.domain.MeasureComponent;
import com.drarenor.athena.uibot.domain.ActionParameterMapping;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.metadata.domain.Precision;
import com.drarenor.athena.uibot.support.thememap.domain.ThemeMapTag;
import com.drarenor.athena.uibot.tag.domain.QueryDataByActionVO;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;

/**
 * 计量组件
 */
@Component
public class MeasureComponentImpl extends AbstractComponentService implements ComponentService, InitializingBean {

    private static final String SHOW_FORM_TYPE = "MEASURE";

    private static final String EDIT_FORM_TYPE = "MEASURE";
    private static final String COLUMN_EDITOR_COMPONENT_TYPE = "MEASURE";

    /**
     * Query description built once in afterPropertiesSet and handed to each component built for a
     * measureTagInterpreter tag.
     */
    private QueryDataByActionVO queryCurrencyApi;

    /**
     * Default mapping from the action's return field decimal_places to unit_decimal_places. It is
     * used when the tag's extended info supplies no mapping of its own.
     */
    private HashMap queryCurrencyApiReturnFields;

    /**
     * Fallback currency field name, used whenever the theme map tag code does not yield one.
     */
    private String localCurrency = "business_unit";


    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("numeric");
        metadataField.setName(COLUMN_EDITOR_COMPONENT_TYPE);
        metadataField.setDescription("计量组件");
        metadataField.setDataType("numeric");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        Precision precision = new Precision();
        precision.setLength(80);
        precision.setPlace(5);
        metadataField.setPrecision(precision);
        responseFields.add(metadataField);
        AbstractComponent component = this.createComponent(metadataField, null, null, buildContext);
        return component;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Spring calls this once the properties are set; until then both query fields are null.
        this.queryCurrencyApi = new QueryDataByActionVO();
        TmQueryAction tmAction = new TmQueryAction();
        tmAction.setActionId("esp_unit.decimal.places.get");
        tmAction.setType("ESP");
        ActionParameterMapping actionParameterMapping = new ActionParameterMapping();
        actionParameterMapping.setType("RAW_ARRAY_PARAS");
        actionParameterMapping.setName("unit_data.unit_no");
        actionParameterMapping.setValue("unit");
        List<ActionParameterMapping> actionParameterMappings = new ArrayList<>();
        actionParameterMappings.add(actionParameterMapping);
        tmAction.setActionParams(actionParameterMappings);
        this.queryCurrencyApi.setTmAction(tmAction);
        this.queryCurrencyApiReturnFields = new HashMap(1);
        this.queryCurrencyApiReturnFields.put("decimal_places", "unit_decimal_places");
    }

    @Override
    public AbstractComponent createEditFormComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        return getMeasureComponent(metadataField,tagDefinition);
    }

    /**
     * Builds the shared base for every form and column variant. Id and schema come from the field
     * name and the header from its description. The component is read-only, always sortable,
     * filterable and row-groupable, and uses unit schema business_unit.
     */
    private MeasureComponent getMeasureComponent(MetadataField metadataField, TagDefinition tagDefinition) {
        MeasureComponent component = new MeasureComponent();
        component.setId(metadataField.getName());
        component.setHeaderName(metadataField.getDescription());
        component.setType(SHOW_FORM_TYPE);
        component.setEditable(false);
        component.setSchema(metadataField.getName());

        // Currency and display settings are applied only for tags interpreted by
        // measureTagInterpreter. For any other tag, or none, currencyField, the query API, the
        // return fields, displayUnit and cutZero are not set here.
        if(tagDefinition != null && "measureTagInterpreter".equals(tagDefinition.getInterpreterServiceName())){
            //对于主题配置映射结果，可能没有结果
            if (tagDefinition.getThemeMapTag() != null) {
                ThemeMapTag tmTag = tagDefinition.getThemeMapTag();
                // The currency field is whatever follows the marker in the theme map tag code:
                // "BUSINESS_MEASURE_currency_no" splits into "" and "currency_no", giving
                // currency_no. Falls back to localCurrency when nothing follows the marker (fewer
                // than two pieces), when the code lacks the marker, or when there is no theme map
                // result.
                if (tmTag.getCode().contains("BUSINESS_MEASURE_")) {
                    String[] toCurrencyField = tmTag.getCode().split("BUSINESS_MEASURE_");
                    if (toCurrencyField.length > 1) {
                        component.setCurrencyField(toCurrencyField[1]);
                    }else{
                        component.setCurrencyField(localCurrency);
                    }
                }else{
                    component.setCurrencyField(localCurrency);
                }
            }else{
                component.setCurrencyField(localCurrency);
            }

            component.setQueryCurrencyApi(this.queryCurrencyApi);
            // Extended info may replace the default return-field mapping. Its value is cast to Map
            // without checking the entries.
            if(tagDefinition.getExtendedInfo() != null && tagDefinition.getExtendedInfo().containsKey("queryCurrencyApiReturnFields")){
                component.setQueryCurrencyAPIReturnFields((Map) tagDefinition.getExtendedInfo().get("queryCurrencyApiReturnFields"));
            }else{
                component.setQueryCurrencyAPIReturnFields(this.queryCurrencyApiReturnFields);
            }

            // displayUnit defaults to true when the extended info or the key is missing. A value
            // that is present must be a Boolean for the cast to succeed.
            boolean displayUnit =Optional.ofNullable(tagDefinition.getExtendedInfo())
                    .map(extendedInfo -> extendedInfo.get("displayUnit"))
                    .map(val -> (Boolean) val)
                    .map(val -> val.booleanValue())
                    .orElse(true);
            component.setDisplayUnit(displayUnit);
            
            
            // cutZero defaults to false, under the same rules as displayUnit.
            boolean cutZero =Optional.ofNullable(tagDefinition.getExtendedInfo())
                    .map(extendedInfo -> extendedInfo.get("cutZero"))
                    .map(val -> (Boolean) val)
                    .map(val -> val.booleanValue())
                    .orElse(false);
            component.setCutZero(cutZero);
        }
        component.setSortable(Boolean.TRUE);
        component.setFilterable(Boolean.TRUE);
        component.setRowGroupable(Boolean.TRUE);
        component.setUnitSchema("business_unit");
        return component;
    }

    @Override
    public AbstractComponent createGirdColumn(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // Editable fields get a grid column wrapping a measure editor; other fields get a plain
        // measure component as the column.
        if(metadataField.isCanEdit()){
            return this.createGirdColumnEditor(metadataField, tagDefinition, buildContext);
        }else{
            return this.createShowGirdColumn(metadataField, tagDefinition, buildContext);
        }
    }

    @Override
    public AbstractComponent createShowGirdColumn(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        MeasureComponent component = getMeasureComponent(metadataField, tagDefinition);
        component.setSchema(metadataField.getName());
        component.setHeaderName(metadataField.getDescription());
        component.setType(SHOW_FORM_TYPE);
        return component;
    }

    @Override
    public AbstractComponent createGirdColumnEditor(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        GridColumnDef gridColumnDef = new GridColumnDef();
        gridColumnDef.setSchema(metadataField.getName());
        gridColumnDef.setHeaderName(metadataField.getDescription());
        MeasureComponent editComponent = getMeasureComponent(metadataField, tagDefinition);
        // A random id keeps each editor distinct even when several columns share a field name. It
        // replaces the field-name id set by getMeasureComponent.
        editComponent.setId(UUID.randomUUID().toString());
        editComponent.setSchema(metadataField.getName());
        editComponent.setType(COLUMN_EDITOR_COMPONENT_TYPE);
        // The number input type and the icon flags are set only on this editor variant, not on
        // form or show components.
        editComponent.setInputType("number");
        editComponent.setShowIcon(true);
        gridColumnDef.setEditor(editComponent);
        gridColumnDef.setShowIcon(true);
        // Editor columns have a fixed width of 180.
        gridColumnDef.setWidth(180);
        return gridColumnDef;
    }
}
