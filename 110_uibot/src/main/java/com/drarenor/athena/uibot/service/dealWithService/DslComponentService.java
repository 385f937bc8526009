/*
 * Turns a JSON component definition from a DSL into a typed component object, choosing the class
 * from the type string and converting through a JSON string. getDslComponent and
 * convertSubEleJsonToBean call each other, so nested columns and group arrays are converted to
 * typed components at every depth. SELECT and MULTIPLE_SELECT components are also registered in
 * DslAnalysisContext under the key SELECT as they are built.
 */
package com.drarenor.athena.uibot.service.dealWithService;

import cn.hutool.core.util.ReflectUtil;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.AmountComponent;
import com.drarenor.athena.uibot.component.domain.ApprovalDescriptionComponent;
import com.drarenor.athena.uibot.component.domain.ArrayComponent;
import com.drarenor.athena.uibot.component.domain.BaseDataManagerStatusComponent;
import com.drarenor.athena.uibot.component.domain.ChartComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.component.domain.CustomizeComponent;
import com.drarenor.athena.uibot.component.domain.DatepickerComponent;
import com.drarenor.athena.uibot.component.domain.EmployeeSelectFormComponent;
import com.drarenor.athena.uibot.component.domain.EocMultiSelectFormComponent;
import com.drarenor.athena.uibot.component.domain.EocSelectComponent;
import com.drarenor.athena.uibot.component.domain.FormAttachmentComponent;
import com.drarenor.athena.uibot.component.domain.FormComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.component.domain.ImportantComponent;
import com.drarenor.athena.uibot.component.domain.InputComponent;
import com.drarenor.athena.uibot.component.domain.InputWithWindowComponent;
import com.drarenor.athena.uibot.component.domain.MeasureComponent;
import com.drarenor.athena.uibot.component.domain.MultiEocSelectComponent;
import com.drarenor.athena.uibot.component.domain.OpenWindowComponent;
import com.drarenor.athena.uibot.component.domain.RadioComponent;
import com.drarenor.athena.uibot.component.domain.SelectComponent;
import com.drarenor.athena.uibot.domain.DslAnalysisContext;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.stereotype.Service;

@Service
public class DslComponentService {


    /**
     * type must be non-null, since a Java switch on a null String throws NullPointerException.
     * Matching is exact and case-sensitive. After the class-specific conversion, columns and group
     * are converted again so that each child gets its own class instead of what the JSON mapping
     * produced.
     */
    public AbstractComponent getDslComponent(String type, JSONObject component) {

        AbstractComponent result;
        switch (type) {
            case "SELECT":
            case "MULTIPLE_SELECT":
                SelectComponent selectComponent = JsonUtils.jsonToObject(JsonUtils.objectToString(component), SelectComponent.class);
                // Registration happens before the children are converted, so the registered object
                // is the same one that later receives them.
                DslAnalysisContext.addComponentContext("SELECT", selectComponent);
                result = selectComponent;
                break;

            case "CHECKBOX":
                // CHECKBOX maps to CommonComponent, the same class used for child elements that
                // have no type.
                result = JsonUtils.jsonToObject(JsonUtils.objectToString(component), CommonComponent.class);
                break;

            case "RADIO_GROUP":
                result = JsonUtils.jsonToObject(JsonUtils.objectToString(component), RadioComponent.class);
                break;

            case "DATEPICKER":
            case "TIMEPICKER":
                result = JsonUtils.jsonToObject(JsonUtils.objectToString(component), DatepickerComponent.class);
                break;

            case "INPUT":
                result = JsonUtils.jsonToObject(JsonUtils.objectToString(component), InputComponent.class);
                break;

            case "EOC_MULTI_SELECT":
                result = JsonUtils.jsonToObject(JsonUtils.objectToString(component), EocMultiSelectFormComponent.class);
                break;

            case "EOC_SELECT":
            case "EOC_SINGLE_SELECT":
                result = JsonUtils.jsonToObject(JsonUtils.objectToString(component), EocSelectComponent.class);
                break;

            case "EOC_USER_SELECT":
                result = JsonUtils.jsonToObject(JsonUtils.objectToString(component), EmployeeSelectFormComponent.class);
                break;

            case "MULTI_EOC_SELECT":
                result = JsonUtils.jsonToObject(JsonUtils.objectToString(component), MultiEocSelectComponent.class);
                break;

            case "AMOUNT_INPUT":
                result = JsonUtils.jsonToObject(JsonUtils.objectToString(component), AmountComponent.class);
                break;

            case "APPROVAL_DESCRIPTION":
                result = JsonUtils.jsonToObject(JsonUtils.objectToString(component), ApprovalDescriptionComponent.class);
                break;
            case "ARRAY":
            case "D_ARRAY":
                result = JsonUtils.jsonToObject(JsonUtils.objectToString(component), ArrayComponent.class);
                break;
                /*获取附件类型*/
            case "FILE_UPLOAD":
            case "FORM_UPLOAD":
            case "TASK_FORM_UPLOAD":
            case "TASK_FILE_UPLOAD":
                result = JsonUtils.jsonToObject(JsonUtils.objectToString(component), FormAttachmentComponent.class);
                break;
            /*获取单据自定义状态信息*/
            case "BASE_DATA_MANAGER_STATUS":
                result = JsonUtils.jsonToObject(JsonUtils.objectToString(component), BaseDataManagerStatusComponent.class);
                break;

            case "COMBINATION_CHART":
                result = JsonUtils.jsonToObject(JsonUtils.objectToString(component), ChartComponent.class);
                break;

            case "COllAPSE_AND_EXPAND":
                result = JsonUtils.jsonToObject(JsonUtils.objectToString(component), ImportantComponent.class);
                break;

            case "MEASURE":
                result = JsonUtils.jsonToObject(JsonUtils.objectToString(component), MeasureComponent.class);
                break;

            case "PERCENT_LABEL":
            case "PERCENT_INPUT":
            case "NEW_OLD_COMPONENT":
            case "NAME_CODE_COMPONENT":
                result = JsonUtils.jsonToObject(JsonUtils.objectToString(component), GridColumnDef.class);
                break;
            case "OPERATION_EDITOR":
            case "FORM_OPERATION_EDITOR":
                // The mere presence of a showInput key, whatever its value, selects the
                // input-with-window class; without it an open-window component is built.
                if (component.containsKey("showInput")) {
                    // This branch and FORM_LIST serialize with the JSONObject's own toString
                    // instead of JsonUtils.objectToString.
                    result = JsonUtils.jsonToObject(component.toString(), InputWithWindowComponent.class);
                } else {
                    result = JsonUtils.jsonToObject(JsonUtils.objectToString(component), OpenWindowComponent.class);
                }
                break;
            case "FORM_LIST":
                result = JsonUtils.jsonToObject(component.toString(), FormComponent.class);
                break;
            default:
                // Any type not listed above, including a differently cased spelling of a listed
                // one, becomes a CustomizeComponent.
                result = JsonUtils.jsonToObject(JsonUtils.objectToString(component), CustomizeComponent.class);
                break;

        }
        convertSubEleJsonToBean(component, result);
        return result;
    }


    public void convertSubEleJsonToBean(JSONObject component, AbstractComponent abstractComponent) {

        // columns are converted before group, and each is replaced only when present in the JSON
        // and non-empty.
        convertSubEleJsonToBean(component, abstractComponent, "columns");
        convertSubEleJsonToBean(component, abstractComponent, "group");

    }

    /**
     * When the key holds a non-empty array, every element is converted. Elements with a type go
     * through getDslComponent, which recurses into their own children, and elements without one
     * become CommonComponent. An absent key or an empty array leaves the field as deserialization
     * set it, and a present key must hold a JSON array for getJSONArray.
     */
    public void convertSubEleJsonToBean(JSONObject component, AbstractComponent abstractComponent, String groupFiledName) {
        if (component.containsKey(groupFiledName)) {
            List<AbstractComponent> group = new ArrayList<>();
            JSONArray groupArr = component.getJSONArray(groupFiledName);
            if (groupArr.isEmpty()) {
                return;
            }
            for (Object groupObj : groupArr) {
                JSONObject groupObject = JSONObject.fromObject(groupObj);
                if (groupObject.containsKey("type")) {
                    group.add(getDslComponent(groupObject.getString("type"), groupObject));
                } else {
                    group.add(JsonUtils.jsonToObject(JsonUtils.objectToString(groupObj), CommonComponent.class));
                }
            }
            // The list replaces the deserialized value of the field with this exact name, which
            // the component's class must declare or inherit because it is looked up by name at
            // runtime.
            ReflectUtil.setFieldValue(abstractComponent, groupFiledName, group);
        }
    }

}
