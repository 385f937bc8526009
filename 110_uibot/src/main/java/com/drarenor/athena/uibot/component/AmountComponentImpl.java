/*
 * Builds amount-input UI components from metadata fields for edit forms, read-only grid columns
 * and grid column editors. Spring calls afterPropertiesSet once after injection, and it builds the
 * currency lookup query and the default return-field map. Every component built later is given
 * those two fields. All three public builders go through getAmountComponent, and each then changes
 * the editable flag, sets a width or wraps the result in a GridColumnDef. initDemoComponent adds a
 * sample numeric field to the caller's list and builds it through the base class's
 * createComponent.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.activity.domain.TmQueryAction;
import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.AmountComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.domain.ActionParameterMapping;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.metadata.domain.Precision;
import com.drarenor.athena.uibot.tag.domain.QueryDataByActionVO;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Service;

@Service("amountComponent")
public class AmountComponentImpl extends AbstractComponentService implements ComponentService, InitializingBean {

    /**
     * Type written to every component this class builds; the demo field also uses it as its name.
     */
    private final static String COLUMN_EDITOR_COMPONENT_TYPE = "AMOUNT_INPUT";

    /**
     * Stays null until afterPropertiesSet runs, so a component built before Spring finishes
     * initialising the bean would get a null query.
     */
    private QueryDataByActionVO queryCurrencyApi ;
    /**
     * Raw map from currency-query return field names to component field names. It is used only
     * when the tag's extended info supplies no map of its own.
     */
    private HashMap queryCurrencyApiReturnFields ;

    /**
     * Currency field name used when an amountInterpreter tag names no currencyField.
     */
    private String localCurrency = "local_currency";

    /**
     * Adds one editable, non-array numeric field at the given path to responseFields, so the
     * caller's list grows by one. It builds the component with a null tag definition.
     */
    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("numeric");
        metadataField.setName(COLUMN_EDITOR_COMPONENT_TYPE);
        metadataField.setDescription("金额组件");
        metadataField.setDataType("numeric");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);

        Precision precision = new Precision();
        precision.setLength(80);
        metadataField.setPrecision(precision);

        responseFields.add(metadataField);

        return createComponent(metadataField, null , null, buildContext);
    }

    /**
     * Runs once per bean after injection and must finish before any component is built, because
     * getAmountComponent reads both fields it sets.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        queryCurrencyApi = new QueryDataByActionVO();
        TmQueryAction tmAction = new TmQueryAction();
        tmAction.setActionId("esp_currency.parameter.data.get");
        tmAction.setType("ESP");

        ActionParameterMapping actionParameterMapping = new ActionParameterMapping();
        actionParameterMapping.setType("RAW_ARRAY_PARAS");
        actionParameterMapping.setName("currency_data.currency_no");
        actionParameterMapping.setValue("currency");
        List<ActionParameterMapping> actionParameterMappings = new ArrayList<>();
        actionParameterMappings.add(actionParameterMapping);

        tmAction.setActionParams(actionParameterMappings);
        queryCurrencyApi.setTmAction(tmAction);

        // Sized for exactly the two entries below. decimal_places is renamed to
        // unit_purchase_price_decimal_places, while decimal_places_type keeps its name.
        queryCurrencyApiReturnFields = new HashMap(2);
        queryCurrencyApiReturnFields.put("decimal_places" , "unit_purchase_price_decimal_places") ;
        queryCurrencyApiReturnFields.put("decimal_places_type" , "decimal_places_type") ;

    }

    /**
     * Edit forms get the component from getAmountComponent unchanged, so it stays editable.
     */
    @Override
    public AbstractComponent createEditFormComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        return getAmountComponent(metadataField, tagDefinition);
    }

    /**
     * Currency settings are applied only for tags interpreted by amountInterpreter; every other
     * case gets a plain, editable, sortable, filterable, groupable amount component.
     */
    private AmountComponent getAmountComponent(MetadataField metadataField, TagDefinition tagDefinition) {
        AmountComponent amountComponent = new AmountComponent();
        // Id and schema both take the field name, so the two always match.
        amountComponent.setId(metadataField.getName());
        amountComponent.setHeaderName(metadataField.getDescription());
        amountComponent.setType(COLUMN_EDITOR_COMPONENT_TYPE);
        amountComponent.setEditable(true);
        amountComponent.setSchema(metadataField.getName());

        //获取组件前端展示交互配置
        if (tagDefinition != null
                && "amountInterpreter".equals(tagDefinition.getInterpreterServiceName())){
            // 如果没有填写币别字段  则默认为本币
            if (tagDefinition.getExtendedInfo() != null && tagDefinition.getExtendedInfo().containsKey("currencyField")) {
                // A tag without extended info falls back to the local currency field.
                amountComponent.setCurrencyField(tagDefinition.getExtendedInfo().get("currencyField").toString());
            } else {
                // Example: a tag whose extended info is null or lacks currencyField gets
                // "local_currency".
                amountComponent.setCurrencyField(localCurrency);
            }
            // Every amountInterpreter component is given the queryCurrencyApi field built in
            // afterPropertiesSet.
            amountComponent.setQueryCurrencyApi(queryCurrencyApi);
            if(tagDefinition.getExtendedInfo() != null && tagDefinition.getExtendedInfo().containsKey("queryCurrencyApiReturnFields")) {
                // The value is cast unchecked to Map, so a non-map value in extended info throws
                // ClassCastException here.
                amountComponent.setQueryCurrencyAPIReturnFields((Map)tagDefinition.getExtendedInfo().get("queryCurrencyApiReturnFields"));
            }else {
                amountComponent.setQueryCurrencyAPIReturnFields(queryCurrencyApiReturnFields);
            }

            // Defaults to true when extended info is null or has no displayCurrency key, since get
            // returns null and the Optional becomes empty. Extended info {displayCurrency: false}
            // gives false, and a non-Boolean value throws ClassCastException.
            boolean displayCurrency = Optional.ofNullable(tagDefinition.getExtendedInfo())
                    .map(extendedInfo -> extendedInfo.get("displayCurrency"))
                    .map(val -> (Boolean) val)
                    .orElse(true);
            amountComponent.setDisplayCurrency(displayCurrency);

            // Defaults to false under the same rules as displayCurrency.
            boolean cutZero = Optional.ofNullable(tagDefinition.getExtendedInfo())
                    .map(extendedInfo -> extendedInfo.get("cutZero"))
                    .map(val -> (Boolean) val)
                    .orElse(false);
            amountComponent.setCutZero(cutZero);

        }

        // Set after the tag branch, so components with amountInterpreter tags get these flags too.
        amountComponent.setSortable(Boolean.TRUE);
        amountComponent.setFilterable(Boolean.TRUE);
        amountComponent.setRowGroupable(Boolean.TRUE);

        return amountComponent;

    }

    /**
     * Read-only grid column: the shared component with editable switched off and a fixed width of
     * 150.
     */
    @Override
    public AbstractComponent createShowGirdColumn(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        AmountComponent amountComponent = getAmountComponent(metadataField, tagDefinition);
        amountComponent.setEditable(false);
        amountComponent.setWidth(150);
        return amountComponent;
    }

    /**
     * The GridColumnDef, not the amount component, is returned and carries the 150 width. The
     * component is set inside it as the editor and stays editable.
     */
    @Override
    public AbstractComponent createGirdColumnEditor(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        GridColumnDef gridColumnDef = new GridColumnDef();
        AmountComponent amountComponent = getAmountComponent(metadataField, tagDefinition);
        amountComponent.setType(COLUMN_EDITOR_COMPONENT_TYPE);
        gridColumnDef.setEditor(amountComponent);
        gridColumnDef.setWidth(150);
        return gridColumnDef;
    }
}
