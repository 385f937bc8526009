/*
 * Builds the layout for a mechanism suggestion page made of a single component that compares an
 * old formula with a new one. BuildLayout attaches a new empty layout to the form and passes the
 * form's existing page data and the query results to setPageMechanismFormula. That method tags
 * every operation with the execute context's relation tag and adds a non-editable
 * MECHANISM_ADJUSTMENT_FORMULA_COMPARSION component bound to mechanismFormula. Under that key it
 * stores the page's sub-description and the first row of the oldFormulaData and newFormulaData
 * results.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResult;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.tag.service.TagService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MechanismSuggestionChargeImpl extends CommonStandardChargeGeneralPageTemplate {

    @Autowired
    TagService tagService;

    @Override
    public String supportKey() {
        // Fixed key that identifies this charge template.
        return "webplatform-mechanism-suggestion-charge";
    }

    @Override
    protected void BuildLayout(ExecuteContext executeContext, QueryResultSet queryResultSet, TaskPageDefine bpmAction, List<TaskPageDefine> pageDefines, DynamicForm dynamicForm) {
        Map<String, Object> pageData = dynamicForm.getPageData();
        //页面
        List<AbstractComponent> layout = new ArrayList<>();
        dynamicForm.setLayout(layout);
        // Page data is not created here; it must already be on the form, because
        // setPageMechanismFormula writes into it.
        setPageMechanismFormula(executeContext, layout, pageData, bpmAction, queryResultSet);
    }

    private void setPageMechanismFormula(ExecuteContext executeContext, List<AbstractComponent> layout, Map<String, Object> pageData, PageDefine bpmAction, QueryResultSet queryResultSet) {
        CommonComponent mechanismAdjustment = new CommonComponent();
        mechanismAdjustment.setType("MECHANISM_ADJUSTMENT_FORMULA_COMPARSION");
        mechanismAdjustment.setSchema("mechanismFormula");
        mechanismAdjustment.setEditable(false);
        mechanismAdjustment.setId(UUID.randomUUID().toString());
        // The relation tag comes from the execute context argument, not from the page define. A
        // null or empty operation list is still set on the component as it is.
        List<OperationDTO> operationDTOS = bpmAction.getOperations();
        if (CollectionUtils.isNotEmpty(operationDTOS)) {
            for (OperationDTO oper : operationDTOS) {
                oper.setRelationTag(executeContext.getRelationTag());
            }
        }
        mechanismAdjustment.setOperations(operationDTOS);
        layout.add(mechanismAdjustment);
        Map<String, Object> componentData = new HashMap<>();
        pageData.put("mechanismFormula", componentData);
        componentData.put("description", bpmAction.getSubDescription());
        //组装公式
        QueryResult oldFormulaData = queryResultSet.get("oldFormulaData");
        QueryResult newFormulaData = queryResultSet.get("newFormulaData");
        if (oldFormulaData != null && oldFormulaData.size() > 0) {
            componentData.put("oldFormula", oldFormulaData.getData().get(0));
        }
        if (newFormulaData != null&&newFormulaData.size() > 0) {
            Map<String, Object> newFormulaMap = newFormulaData.getData().get(0);
            // The variables list is read through an unchecked cast; each entry is a map that may
            // hold a value field.
            List<Map<String, Object>> formulaVariables = (List<Map<String, Object>>)newFormulaMap.get("formulaVariables");
            if (CollectionUtils.isNotEmpty(formulaVariables)){
                // Adds up every non-null value through its string form, so 0.25 and 0.75 give
                // exactly 1.0. A value that does not parse as a number throws
                // NumberFormatException. The Double.equals test below is exact, so a sum that
                // misses 1.0 only through floating-point rounding does not match.
                Double sum = 0d;
                for (Map<String, Object> var:formulaVariables){
                    if (var.containsKey("value")&&var.get("value")!=null){
                        sum+=Double.parseDouble(var.get("value").toString());
                    }
                }
                if (sum.equals(1D)) {
                    componentData.put("newFormula", newFormulaMap);
                }
            }
            componentData.put("newFormula", newFormulaMap);
        }
    }
}
