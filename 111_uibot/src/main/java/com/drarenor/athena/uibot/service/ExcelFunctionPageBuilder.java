/*
 * Turns a function page definition into a two-part layout. The generated form goes on the left,
 * and a single accounting-dimension component, when one is found, is lifted into its own
 * right-hand form. createFunctionPage drives the work: it builds the form through the base class,
 * tidies nested form groups, splits the layout, and then rewrites the components named in the
 * page's reference report parameters. The left form shares the original layout list, so detaching
 * the dimension component and filtering its field also change the source form. createShowMetadata
 * names the first response field allInfo, the data source name that
 * ExcelFunctionPageDefineAnalyzer sets.
 */
package com.drarenor.athena.uibot.service;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.ReferenceReportParameter;
import com.drarenor.athena.uibot.builder.PageBuilderBase;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.AllFields;
import com.drarenor.athena.uibot.component.domain.ComponentUtils;
import com.drarenor.athena.uibot.component.domain.ContainComponent;
import com.drarenor.athena.uibot.component.domain.FormComponent;
import com.drarenor.athena.uibot.component.domain.GridComponent;
import com.drarenor.athena.uibot.dao.ReportMongoDBMapper;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.domain.ShowMetadata;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.util.ApiMetadataUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description: excel function page builder
 */
@Service
public class ExcelFunctionPageBuilder extends PageBuilderBase<FunctionPageDefine> {
    @Autowired
    ReportDesignParamsService reportDesignParamsService;
    @Autowired
    ReportMongoDBMapper reportMongoDBMapper;
    @Autowired
    private MessageUtils messageUtils;

    /**
     * Fixed key returned for this builder.
     */
    public String supportKey() {
        return "excelFunctionPageBuilder";
    }

    /**
     * Returns an empty map when the base builder yields no form or no layout; otherwise the map
     * holds executeContext, leftLayout and rightLayout.
     */
    public Map<String, Object> createFunctionPage(ExecuteContext executeContext, QueryResultSet queryResultSet, FunctionPageDefine pageDefine) {
        Map<String, Object> mainLayout = Maps.newHashMap();
        DynamicForm dynamicForm = this.createPage(executeContext, queryResultSet, pageDefine);
        if (Objects.nonNull(dynamicForm) && Objects.nonNull(dynamicForm.getLayout())) {
            // Top-level forms are passed with a null parent, so only nested groups can lose their
            // title and direction.
            resetFormComponent(null,dynamicForm.getLayout());
            Map<String, DynamicForm> dynamicFunctionMap = spiltLayout(dynamicForm);
            DynamicForm leftDynamicForm = dynamicFunctionMap.get("left");
            DynamicForm rightDynamicForm = dynamicFunctionMap.get("right");

            // One map is filled from both sides, so a reference parameter can match a component in
            // either the left or the right layout.
            Map<String,AbstractComponent> componentMap = new HashMap<>();
            ComponentUtils.buildTree(leftDynamicForm.getLayout(),componentMap);
            ComponentUtils.buildTree(rightDynamicForm.getLayout(),componentMap);

            // 设置参照前值组件属性
            if(!Objects.isNull(pageDefine.getReferenceReportParameters())){
                this.resetComponentToReference(pageDefine.getReferenceReportParameters(),componentMap);
            }

            mainLayout.put("executeContext", dynamicForm.getExecuteContext());

            //用于保存动态生成的活动主页结构
            mainLayout.put("leftLayout", leftDynamicForm);
            mainLayout.put("rightLayout", rightDynamicForm);
        }
        return mainLayout;
    }

    @Override
    public ShowMetadata createShowMetadata(ExecuteContext executeContext, FunctionPageDefine pageDefine, String actionId, ApiMetadata apiMetadata, QueryResultSet queryResultSet) {
        ShowMetadata showMetadata = super.createShowMetadata(executeContext, pageDefine, actionId, apiMetadata, queryResultSet);
        // 根节点命名为 allInfo 后展平元数据
        apiMetadata.getResponseFields().get(0).setName("allInfo");
        ApiMetadataUtil.flatMetaData(apiMetadata);
        return showMetadata;
    }

    /**
     * Parameters with a null name, or with no component under that key in the map, are skipped.
     */
    private void resetComponentToReference(List<ReferenceReportParameter> referenceReportParameters,Map<String,AbstractComponent> componentMap){
        // 将指定组件转化为'参照'
        for (ReferenceReportParameter referenceReportParameter : referenceReportParameters) {
            if(referenceReportParameter.getParameter()!=null && componentMap.containsKey(referenceReportParameter.getParameter())){
                AbstractComponent abstractComponent = componentMap.get(referenceReportParameter.getParameter());
                if(abstractComponent!=null){
                    // The JSON round trip gives a plain map of the component's properties taken
                    // before its type is changed, so this map still holds the old type and becomes
                    // the reference component's extend parameters.
                    Map<String, Object> oldComponent = JsonUtils.jsonToObject(JsonUtils.objectToString(abstractComponent), HashMap.class);
                    // For a component with schema amount, the default value becomes
                    // GETREPORTPARAMS("amount").
                    oldComponent.put("checkboxDefaultValue", "GETREPORTPARAMS(\""+abstractComponent.getSchema()+"\")");
                    oldComponent.put("checkLabel",messageUtils.getMessage("afc.config.referParams"));
                    abstractComponent.setType("REFERENCE_REPORT_PARAMETER");
                    abstractComponent.setExtendParas(oldComponent);
                }
            }
        }
    }

    /**
     * Walks depth-first through FormComponent groups only; other component types are neither
     * changed nor descended into.
     */
    private void resetFormComponent(FormComponent parent,List<AbstractComponent> layout){
        for(AbstractComponent abstractComponent:layout){
            if(abstractComponent instanceof FormComponent){
                FormComponent formComponent = (FormComponent)abstractComponent;
                //默认是按照单列来展示
                if(StringUtils.isEmpty(formComponent.getDirection())){
                    // The default is applied before the combine check, so a group that qualifies
                    // still ends up with a null direction.
                    formComponent.setDirection("COLUMN");
                }
                //用户分组、无schema、子节点中没有容器组件，且兄弟节点中没有表格时，去掉标题和排列方向
                if(canConvertToCombineComponent(parent, formComponent)){
                    formComponent.setTitle(null);
                    formComponent.setDirection(null);
                }
                resetFormComponent(formComponent,formComponent.getGroup());
            }
        }
    }

    /**
     * Qualifies only when there is a parent and the form is a user group with no schema and a
     * non-empty group. It is refused if any child is a ContainComponent, or if any sibling form
     * has a GridComponent directly in its group. Example: parent group [A (user group of plain
     * fields), B (form holding a grid)] leaves A with its title because of B.
     */
    private boolean canConvertToCombineComponent(FormComponent parent, FormComponent formComponent) {
        if(parent == null || formComponent==null) return false;
        if(formComponent.isUserGroup() && formComponent.getSchema()==null && !CollectionUtils.isEmpty(formComponent.getGroup())){
            long count = formComponent.getGroup().stream().filter(ContainComponent.class::isInstance).count();
            if(count>0) return false;
            // Siblings are found by identity, so every other entry in the parent's group is
            // checked.
            List<AbstractComponent> otherComponents = parent.getGroup().stream().filter(abstractComponent -> abstractComponent != formComponent).collect(Collectors.toList());
            for (AbstractComponent otherComponent : otherComponents) {
                if(otherComponent instanceof FormComponent){
                    FormComponent formComponent1 = (FormComponent)otherComponent;
                    if(formComponent1.getGroup()!=null){
                        count = formComponent1.getGroup().stream().filter(GridComponent.class::isInstance).count();
                        if(count>0) return false;
                    }
                }
            }
            return true;
        }
        return false;
    }


    /**
     * The left form always receives the source layout list and settings. The right form stays
     * without a layout unless a dimension component is found.
     */
    private Map<String, DynamicForm> spiltLayout(DynamicForm dynamicForm) {
        Map<String, DynamicForm> mainLayout = Maps.newHashMap();

        DynamicForm leftDynamicForm = new DynamicForm();
        leftDynamicForm.setLayout(dynamicForm.getLayout());
        leftDynamicForm.setPageCountSize(dynamicForm.getPageCountSize());
        leftDynamicForm.setPageData(dynamicForm.getPageData());
        leftDynamicForm.setPageDataKeys(dynamicForm.getPageDataKeys());
        leftDynamicForm.setRules(dynamicForm.getRules());
        leftDynamicForm.setStyle(dynamicForm.getStyle());

        // 设置右侧辅助核算表单
        DynamicForm rightDynamicForm = new DynamicForm();
        AbstractComponent auxiliaryComponent = findAuxiliaryComponent(dynamicForm);
        if (!Objects.isNull(auxiliaryComponent)) {
            // The right form is built before filterAllFields runs. buildRightLayout picks the
            // dimension's field out of the first form's allFields, so filtering first would leave
            // the right form with no field.
            rightDynamicForm.setLayout(Lists.newArrayList(buildRightLayout(dynamicForm, auxiliaryComponent)));
            rightDynamicForm.setPageCountSize(dynamicForm.getPageCountSize());
            rightDynamicForm.setPageData(dynamicForm.getPageData());
            rightDynamicForm.setPageDataKeys(dynamicForm.getPageDataKeys());
            rightDynamicForm.setRules(dynamicForm.getRules());
            rightDynamicForm.setStyle(dynamicForm.getStyle());

            // 从主表中过滤出辅助核算信息
            filterAllFields(leftDynamicForm, auxiliaryComponent.getSchema());
        }
        mainLayout.put("left", leftDynamicForm);
        mainLayout.put("right", rightDynamicForm);
        return mainLayout;
    }

    /**
     * Only top-level FormComponents are filtered, each getting a new list without the fields whose
     * name equals the schema. Example: schema dim drops the field named dim and keeps every other
     * field.
     */
    private void filterAllFields(DynamicForm dynamicFunctionForm, String schema) {
        dynamicFunctionForm.getLayout().stream().forEach(abstractComponent -> {
            if (abstractComponent instanceof FormComponent) {
                FormComponent formComponent = (FormComponent) abstractComponent;
                formComponent.setAllFields(formComponent.getAllFields().stream().filter(field -> !StringUtils.equals(schema, field.getName())).collect(Collectors.toList()));
            }
        });
    }

    /**
     * Every top-level component is searched with no early exit, so when several hold a dimension
     * component the last one found wins. As a side effect, the search also removes nested matches
     * from their groups.
     */
    private AbstractComponent findAuxiliaryComponent(DynamicForm dynamicForm) {
        AbstractComponent auxiliaryComponent = null;
        for (AbstractComponent abstractComponent : dynamicForm.getLayout()) {
            AbstractComponent findComponent = isAuxiliaryComponent(abstractComponent);
            if (!Objects.isNull(findComponent)) {
                auxiliaryComponent = findComponent;
            }
        }
        return auxiliaryComponent;
    }

    /**
     * Uses the first layout entry as a template: it copies that entry's properties, keeps only the
     * allFields entry named by the dimension's schema, and drops the children. It then takes type,
     * id, header name, data type and schema from the dimension component. An empty layout, or one
     * that starts with a non-form, yields a blank FormComponent.
     */
    private AbstractComponent buildRightLayout(DynamicForm dynamicForm, AbstractComponent auxiliaryComponent) {
        FormComponent mainComponent = new FormComponent();
        List<AbstractComponent> mainComponentList = dynamicForm.getLayout();
        if (CollectionUtils.isNotEmpty(mainComponentList)) {
            AbstractComponent formComponent = mainComponentList.get(0);
            if (formComponent instanceof FormComponent) {
                formComponent.copyTo(mainComponent);
                mainComponent.setAllFields(((FormComponent) formComponent).getAllFields());
                mainComponent.setGroup(null);
                List<AllFields> allFields = mainComponent.getAllFields().stream()
                        .filter(field -> StringUtils.equals(field.getName(), auxiliaryComponent.getSchema()))
                        .collect(Collectors.toList());
                mainComponent.setAllFields(allFields);
                mainComponent.setType(auxiliaryComponent.getType());
                mainComponent.setId(auxiliaryComponent.getId());

                mainComponent.setHeaderName(auxiliaryComponent.getHeaderName());
                mainComponent.setDataType(auxiliaryComponent.getDataType());
                mainComponent.setSchema(auxiliaryComponent.getSchema());

            }
        }
        return mainComponent;
    }


    /**
     * Returns the component itself when its type is SCS_accounting_dimension, which overrides any
     * match found below it. Otherwise it searches the children only of forms whose data type is
     * "object", and returns the first match. Example: object form A with group [text, D
     * (dimension)] returns D, and A's group becomes [text].
     */
    private AbstractComponent isAuxiliaryComponent(AbstractComponent component) {
        AbstractComponent auxiliaryComponent = null;

        if (component instanceof FormComponent) {
            FormComponent formComponent = (FormComponent) component;
            if (StringUtils.equals("object", formComponent.getDataType())) {
                for (Iterator<AbstractComponent> subIt = formComponent.getGroup().iterator(); subIt.hasNext(); ) {
                    AbstractComponent subComponent = subIt.next();
                    AbstractComponent findComponent = isAuxiliaryComponent(subComponent);
                    // A child that is itself the dimension component is removed from this group,
                    // so it is detached only from its immediate parent. One placed directly in the
                    // top-level layout stays there.
                    AbstractComponent findAuxiliaryComponent = findComponent(subIt, findComponent, subComponent);
                    if (!Objects.isNull(findAuxiliaryComponent)) {
                        auxiliaryComponent = findAuxiliaryComponent;
                        break;
                    }
                }
            }
        }

        if (StringUtils.equals("SCS_accounting_dimension", component.getType())) {
            auxiliaryComponent = component;
        }

        return auxiliaryComponent;
    }

    /**
     * Passes the recursive result through only when it has the dimension type. The removal checks
     * the child itself, so a match found deeper down is not removed again at this level.
     */
    private AbstractComponent findComponent(Iterator<AbstractComponent> subIt, AbstractComponent findComponent, AbstractComponent subComponent) {
        AbstractComponent auxiliaryComponent = null;
        if (!Objects.isNull(findComponent) && StringUtils.equals("SCS_accounting_dimension", findComponent.getType())) {
            auxiliaryComponent = findComponent;
        }
        if (!Objects.isNull(findComponent) && StringUtils.equals("SCS_accounting_dimension", subComponent.getType())) {
            subIt.remove();
        }
        return auxiliaryComponent;
    }
}
