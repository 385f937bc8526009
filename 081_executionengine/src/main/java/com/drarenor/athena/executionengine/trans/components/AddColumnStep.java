/*
 * Adds constant or variable columns to every row of table data without changing the row count.
 * defineCheck validates the rule list when the line is built. doDealData takes the previous step's
 * rows, refuses to run when any new column name already appears in the input, builds one column
 * map from the rules and merges it into each row. Values are resolved on each run: constants come
 * from the rule and variables from the manager's mechanism data. Each value is then converted to a
 * String or an Integer.
 */
package com.drarenor.athena.executionengine.trans.components;

import com.drarenor.athena.executionengine.enumtype.ErrorCodeEnum;
import com.drarenor.athena.executionengine.model.trans.AddColumnElement;
import com.drarenor.athena.executionengine.model.trans.DealResult;
import com.drarenor.athena.executionengine.model.trans.StepElement;
import com.drarenor.athena.executionengine.trans.Step;
import com.drarenor.athena.executionengine.trans.TransAbstractStep;
import com.drarenor.athena.executionengine.util.ExceptionUtils;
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

/*
* @className: AddColumnStep
* @description: 增加列的加工算子，给数据打标，不改变数据的行数
**/
@Component("addColumn")
public class AddColumnStep extends TransAbstractStep {

    private static final Logger LOGGER = LoggerFactory.getLogger(AddColumnStep.class);

    /**
     * 处理打标的逻辑
     * @param step
     * @return
     */
    @Override
    public DealResult doDealData(Step step) {
        DealResult dealResult = new DealResult();
        Object inputData = getCurrentData(step.getPrevStepNameList());
        // Non-list input fails through setDataNullFail instead of throwing.
        if(!(inputData instanceof List)){
            LOGGER.error("addColumnstep\u7ec4\u4ef6\u53ea\u80fd\u5904\u7406\u8868\u72b6\u6570\u636e\uff0c\u975e\u8868\u72b6\u6570\u636e\u9700\u8981\u5148\u6267\u884c\u5c55\u5e73\u8282\u70b9\uff01Trans\u6267\u884c {} \u5931\u8d25\uff0c\u6570\u636e\u7ed3\u6784\u9519\u8bef\uff01", step.getName());
            dealResult.setDataNullFail();
            return dealResult;
        }
        //校验定义好的规则，newField在入参源数据中不存在，否则会覆盖同名字字段的值
        if(!ruleKeyExistsInCurrentData(step)){
            // Rejecting overlap keeps this step from overwriting existing fields. For example,
            // input keys {id, name} with newField name fail here.
            LOGGER.error("\u89c4\u5219\u5b9a\u4e49\u4e2d\u914d\u7f6e\u7684newField\uff0c\u5728\u6e90\u6570\u636e\u4e2d\u5b58\u5728\uff0c\u8bf7\u68c0\u67e5stepName:{}",step.getName());
            dealResult.setDataNullFail();
            return dealResult;
        }

        List<Map<String, Object>> dataList = (List<Map<String, Object>>) inputData;
        // An empty table succeeds with a new empty list.
        if(CollectionUtils.isEmpty(dataList)){
            dealResult.setSuccess(Lists.newArrayList());
            return dealResult;
        }

        Map<String, Object> columnMap = getColumnMap(step.getStepElement());
        // Rows are changed in place, so the list stored for the previous step also gains the
        // columns. Every row receives the same value objects.
        dataList.forEach(item -> item.putAll(columnMap));
        dealResult.setSuccess(dataList);

        return dealResult;
    }

    /**
     * 整理规则，获取当前数据集被打标的数据结构
     * @param stepElement
     * @return
     */
    private Map<String, Object> getColumnMap(StepElement stepElement) {
        List<AddColumnElement> rules = stepElement.getRules();
        Map<String, Object> columnMap = new HashMap<>();

        // defineCheck rejects duplicate newField names, so each rule fills its own key.
        rules.forEach((AddColumnElement addColumnElement) -> {
            Object value = getColumnValue(addColumnElement, stepElement.getTechnique());
            columnMap.put(addColumnElement.getNewField(), value);

        });

        return columnMap;
    }

    /**
     * 获取列值具体的值
     * type为constant时取定义中的值，为var时从运行环境获取变量值；valueType为string时转成字符串，否则转成整数
     * @param addColumnElement
     * @param technique
     * @return
     */
    private Object getColumnValue(AddColumnElement addColumnElement, String technique) {
        String type = addColumnElement.getType();
        String valueType = addColumnElement.getValueType();
        Object value = null;
        // A type other than constant or var would leave value null and fail below.
        if("constant".equalsIgnoreCase(type)){
            value = addColumnElement.getValue();
        }else if("var".equalsIgnoreCase(type)){
            // For var, the rule's value is the name looked up in the manager. A null lookup fails
            // below.
            value = getTransDataManager().getMechanismData(addColumnElement.getValue());
        }
        if(value == null){
            LOGGER.error("addColumn\u7ec4\u4ef6\u83b7\u53d6\u5217\u503c\u5931\u8d25\uff01");
            // TransEngine.run catches the thrown exception and turns it into result 0.
            throw ExceptionUtils.buildVerificationException(ErrorCodeEnum.TRANS_RULE_DEFINE_ERROR,technique);
        }
        // Any valueType other than string, such as number, is parsed as an int. 12 or "12" gives
        // 12, while "1.5" throws NumberFormatException after logging.
        if("string".equalsIgnoreCase(valueType))
            return String.valueOf(value);
        try{
            return Integer.parseInt(String.valueOf(value));
        }catch (NumberFormatException e){
            LOGGER.error("value\u65e0\u6cd5\u8f6c\u6362\u6210integer\uff01value:{},type:{}",value,type);
            throw e;
        }
    }

    /**
     * 获取对组件定义的规则
     * trans定义校验
     * @return
     */
    @Override
    public boolean defineCheck(StepElement stepElement) {
        List<AddColumnElement> rules = stepElement.getRules();
        // An empty or missing rule list fails the definition check before any data is read.
        if(CollectionUtils.isEmpty(rules)){
            LOGGER.error("rules\u5b9a\u4e49\u4e3a\u7a7a\uff0c\u8bf7\u68c0\u67e5stepName:{}",stepElement.getName());
            return false;
        }
        boolean ruleCheck = rules.stream().anyMatch(this::addColumnElementCheck);
        if(!ruleCheck){
            //规则定义中缺少必要字段时，返回false
            return ruleCheck;
        }
        return ruleKeyDefinedCheck(stepElement);
    }

    /**
     * 校验定义好的规则，newField重复
     * @param stepElement
     * @return
     */
    private boolean ruleKeyDefinedCheck(StepElement stepElement) {
        List<AddColumnElement> rules = stepElement.getRules();
        Set<String> newFieldSet = new HashSet<>();
        for(AddColumnElement addColumnElement: rules){
            newFieldSet.add(addColumnElement.getNewField());
        }
        // A set smaller than the list means a name is repeated. newFields [a, b, a] give a set of
        // 2 against a list of 3.
        if (newFieldSet.size() != rules.size()){
            LOGGER.error("rules\u4e2d\u7684newField\u5b58\u5728\u91cd\u590d\u7684\u914d\u7f6e\uff0c\u8bf7\u68c0\u67e5stepName:{}",stepElement.getName());
            return false;
        }
        return true;
    }

    /**
     * 校验定义好的规则，newField在入参源数据中不存在
     * @param step
     * @return
     */
    private boolean ruleKeyExistsInCurrentData(Step step) {
        List<AddColumnElement> rules = step.getStepElement().getRules();
        Set<String> newFieldSet = new HashSet<>();
        for(AddColumnElement addColumnElement: rules){
            newFieldSet.add(addColumnElement.getNewField());
        }
        // Keys are gathered from every row, so a field present in only one row still counts as
        // existing.
        Set<String> inputDataKeySet = getInputDataKeys(step);
        if(!compare2Set(inputDataKeySet, newFieldSet)){
            return false;
        }
        return true;
    }

    /**
     * 比较2个集合，没有交集时返回true
     * @param inputDataKeySet
     * @param newFieldSet
     * @return
     */
    public boolean compare2Set(Set<String> inputDataKeySet, Set<String> newFieldSet) {
        // Returns false on the first shared key. {id, name} against {flag} gives true; against
        // {name} it gives false.
        for(String inputKey:inputDataKeySet){
            if(newFieldSet.contains(inputKey))
                return false;
        }
        return true;
    }

    /**
     * 获取入参的全部key值
     * @param step
     * @return
     */
    private Set<String> getInputDataKeys(Step step){
        List<Map<String, Object>> dataList = (List<Map<String, Object>>)getCurrentData(step.getPrevStepNameList());
        Set<String> inputDataKeys = new HashSet<>();
        dataList.forEach(item -> inputDataKeys.addAll(item.keySet()));
        return inputDataKeys;
    }


    /**
     * 校验定义好的规则
     * @return
     */
    private boolean addColumnElementCheck(AddColumnElement rule){
        // All four fields are required, and value only has to be non-null.
        if(StringUtils.isEmpty(rule.getNewField())||StringUtils.isEmpty(rule.getValueType())
            || StringUtils.isEmpty(rule.getType()) || rule.getValue() == null){
            return false;
        }
        // type and valueType are compared ignoring case, the same way getColumnValue reads them.
        if(!"constant".equalsIgnoreCase(rule.getType())&& !"var".equalsIgnoreCase(rule.getType()))
            return false;
        if(!"number".equalsIgnoreCase(rule.getValueType()) && !"string".equalsIgnoreCase(rule.getValueType()))
            return false;
        return true;
    }
}
