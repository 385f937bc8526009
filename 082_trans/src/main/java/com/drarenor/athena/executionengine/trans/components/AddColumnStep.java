/*
 * Adds fixed columns to every row of table-shaped input taken from the first predecessor or the
 * origin data. defineCheck requires a non-empty rule list with well-formed entries and unique
 * newField names. At run time the input must be a List, and no existing row key may match a
 * newField. Each column's value is resolved once, either as a constant or by looking up a
 * mechanism variable. It is then converted to a String or Integer and copied into every row in
 * place. Bad values throw, and the engine turns that into result 0.
 */
package com.drarenor.athena.executionengine.trans.components;

import com.drarenor.athena.executionengine.trans.Step;
import com.drarenor.athena.executionengine.trans.TransAbstractStep;
import com.drarenor.athena.executionengine.trans.core.enumtype.ErrorCodeEnum;
import com.drarenor.athena.executionengine.trans.core.exception.VerificationException;
import com.drarenor.athena.executionengine.trans.pojo.element.AddColumnElement;
import com.drarenor.athena.executionengine.trans.pojo.element.DealResult;
import com.drarenor.athena.executionengine.trans.pojo.element.StepElement;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component("addColumn")
public class AddColumnStep extends TransAbstractStep {

    private static final Logger LOGGER = LoggerFactory.getLogger(AddColumnStep.class);

    @Override
    public DealResult doDealData(Step step) {
        DealResult dealResult = new DealResult();

        // 只处理表状数据
        Object inputData = getCurrentData(step.getPrevStepNameList());
        // Only the list type is checked here; elements are assumed to be maps by the later casts.
        if(!(inputData instanceof List)){
             LOGGER.error("addColumnstep组件只能处理表状数据，非表状数据需要先执行展平节点！Trans执行 {} 失败，数据结构错误！",step.getName());
             dealResult.setDataNullFail();
             return dealResult;
        }
        // Despite the method name, it returns true only when none of the newField names already
        // occurs as a key in any input row. For example, rows with key "qty" and a rule newField
        // "qty" fail here.
        if(!ruleKeyExistsInCurrentData(step)){
            LOGGER.error("规则定义中配置的newField，在源数据中存在，请检查stepName:{}",step.getName());
            dealResult.setDataNullFail();
            return dealResult;
        }

        List<Map<String, Object>> dataList =  (List<Map<String, Object>>) inputData;

        // An empty input yields an empty new list as success, without resolving any column values.
        if (CollectionUtils.isEmpty(dataList)) {
            dealResult.setSuccess(Lists.newArrayList());
            return dealResult;
        }

        // 获取新增值的Map
        Map<String, Object> columnMap = getColumnMap(step.getStepElement());
        // Every row gets the same values, since the map is built once per call, and the row maps
        // are modified in place.
        dataList.forEach(item -> item.putAll(columnMap));
        dealResult.setSuccess(dataList);
        return dealResult;
    }

    private Map<String, Object> getColumnMap(StepElement stepElement) {
        List<AddColumnElement> rules = stepElement.getRules();
        Map<String, Object> columnMap = new HashMap<>();
        // newField names are unique after defineCheck, so no rule overwrites another's entry.
        rules.forEach(addColumnElement -> {
            Object value = getColumnValue(addColumnElement, stepElement.getTechnique());
            columnMap.put(addColumnElement.getNewField(), value);
        });
        return columnMap;
    }

    private Object getColumnValue(AddColumnElement addColumnElement, String technique) {
        String type = addColumnElement.getType();
        String valueType = addColumnElement.getValueType();
        Object value = null;

        // "constant" uses the rule value as given; "var" treats it as a key into the manager's
        // mechanism data.
        if ("constant".equalsIgnoreCase(type)) {
            value = addColumnElement.getValue();
        } else if ("var".equalsIgnoreCase(type)) {
            value = getTransDataManager().getMechanismData(addColumnElement.getValue());
        }

        // A missing variable, or a type outside constant/var, leaves null and aborts the step.
        if (value == null) {
            LOGGER.error("addColumn组件获取列值失败！");
            throw new VerificationException(ErrorCodeEnum.TRANS_RULE_DEFINE_ERROR.getMessage());
        }
        // value根据type值转换
        if("string".equalsIgnoreCase(valueType)){
            // valueType "string" always succeeds. Otherwise, and defineCheck only admits "number",
            // the value must parse as an int. "42" gives 42, while 12.0 becomes "12.0" and throws
            // NumberFormatException.
            return String.valueOf(value);
        }
        try {
            return Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e){
            LOGGER.error("value无法转换成integer！value:{},type:{}", value, type);
            throw e;
        }
    }

    @Override
    public boolean defineCheck(StepElement stepElement) {
        List<AddColumnElement> rules = stepElement.getRules();
        if(CollectionUtils.isEmpty(rules)){
            LOGGER.error("rules定义为空，请检查stepName:{}",stepElement.getName());
            return false;
        }
        // Checks run in order: per-rule field validity first, then uniqueness of newField across
        // rules.
        boolean ruleCheck = rules.stream().allMatch(this::addColumnElementCheck);
        if(!ruleCheck){
            return ruleCheck;
        }
        return ruleKeyDefinedCheck(stepElement);
    }

    private boolean ruleKeyDefinedCheck(StepElement stepElement) {
        List<AddColumnElement> rules = stepElement.getRules();
        Set<String> newFieldSet = new HashSet<>();
        for(AddColumnElement addColumnElement:rules){
            newFieldSet.add(addColumnElement.getNewField());
        }
        // Duplicates shrink the set; for example two rules both named "total" give size 1 against
        // 2 rules.
        if(newFieldSet.size()!=rules.size()){
            LOGGER.error("rules中的newField存在重复的配置，请检查stepName:{}",stepElement.getName());
            return false;
        }
        return true;
    }

    private boolean ruleKeyExistsInCurrentData(Step step) {
        List<AddColumnElement> rules = step.getStepElement().getRules();
        Set<String> newFieldSet = new HashSet<>();
        for(AddColumnElement addColumnElement:rules){
            newFieldSet.add(addColumnElement.getNewField());
        }
        // 获取输入数据的keys
        Set<String> inputDataKeySet = getInputDataKeys(step);
        // The key set is the union over all rows, so a collision in any single row rejects the
        // step.
        if(!compare2Set(inputDataKeySet, newFieldSet)){
            return false;
        }
        return true;
    }

    /**
     * Returns true when the two sets share no element.
     */
    public boolean compare2Set(Set<String> inputDataKeySet, Set<String> newFieldSet) {
        for(String inputKey:inputDataKeySet){
            if(newFieldSet.contains(inputKey)){
                return false;
            }
        }
        return true;
    }

    private Set<String> getInputDataKeys(Step step) {
        List<Map<String, Object>> dataList = (List<Map<String, Object>>)getCurrentData(step.getPrevStepNameList());
        Set<String> inputDataKeys = new HashSet<>();
        // The keys of every row are gathered, so the cost grows with rows times columns.
        dataList.forEach(item -> inputDataKeys.addAll(item.keySet()));
        return inputDataKeys;
    }

    private boolean addColumnElementCheck(AddColumnElement rule) {
        // All four fields must be present; an empty string counts as missing for the string
        // fields.
        if(StringUtils.isEmpty(rule.getNewField()) || StringUtils.isEmpty(rule.getValueType()) || StringUtils.isEmpty(rule.getType()) || rule.getValue() == null){
            return false;
        }
        // type and valueType comparisons ignore case, matching the equalsIgnoreCase tests in
        // getColumnValue.
        if(!"constant".equalsIgnoreCase(rule.getType()) && !"var".equalsIgnoreCase(rule.getType())){
            return false;
        }
        if(!"number".equalsIgnoreCase(rule.getValueType()) && !"string".equalsIgnoreCase(rule.getValueType())){
            return false;
        }
        return true;
    }
}
