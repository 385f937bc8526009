/*
 * Saves a mechanism formula suggestion by taking data.mechanismFormula.newFormula, tagging it with
 * valueKeys ["item_no"], wrapping it under a "data" key and handing it to TmActionExecutor, which
 * posts it to the action's service URI. Input without that nested map is rejected with a
 * BusinessException.
 */
package com.drarenor.athena.atdm.action.domain;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.atdm.datasource.domain.ExecuteResult;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("save-mechanism-suggestion")
public class SaveMechanismSuggestionExecutor implements ActionExecutor {

    @Autowired
    private TmActionExecutor tmActionExecutor;
    @Override
    public String supportKey() {
        return "UIBOT:save-mechanism-suggestion";
    }

    @Override
    public ExecuteResult execute(SubmitExecuteContext executeContext, SubmitAction action, Map<String, Object> data) {
        Map<String,Object> mechanismFormulaData=(Map<String, Object>) data.get("mechanismFormula");
        // A missing mechanismFormula or a missing newFormula entry both fall through to the
        // exception below.
        if(mechanismFormulaData!=null && mechanismFormulaData.containsKey("newFormula")){
            Map<String,Object> submitData=(Map<String, Object>) mechanismFormulaData.get("newFormula");
            List<String> dataKeyList=new ArrayList<>();
            dataKeyList.add("item_no");
            // Adds the key list into the submitted newFormula map itself, not into a copy.
            submitData.put("valueKeys",dataKeyList);
            mechanismFormulaData=new HashMap<>();
            mechanismFormulaData.put("data",submitData);
            // The context is passed as null; TmActionExecutor.execute does not read it, and the
            // action's serviceId picks the target.
            tmActionExecutor.execute(null,action,mechanismFormulaData);
            return ExecuteResult.ok();
        }
        throw new BusinessException("提交的数据不正确，缺少 mechanismFormula.newFormula ");
    }
}
