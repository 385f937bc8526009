/*
 * Maps a numeric column of each table row to a new field by testing the value against an ordered
 * list of range rules. defineCheck validates the rule settings before a run. doDealData turns each
 * row's column into a BigDecimal and hands it to setValueByRule. That method resolves each rule's
 * bounds from constants, shared (commonvar) variables, mechanism data (var) or other columns,
 * applies the rule's decision and writes the result into the row in place. Shared variables are
 * fetched through ITransThemeMapClient and cached in the trans data manager's common variable
 * collection, which getCommonVarValue then reads.
 */
package com.drarenor.athena.executionengine.trans.components;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.trans.Step;
import com.drarenor.athena.executionengine.trans.TransAbstractStep;
import com.drarenor.athena.executionengine.trans.pojo.element.DealResult;
import com.drarenor.athena.executionengine.trans.pojo.element.NumberRangeRuleElement;
import com.drarenor.athena.executionengine.trans.pojo.element.StepElement;
import com.drarenor.athena.executionengine.trans.service.ITransThemeMapClient;
import com.drarenor.athena.executionengine.trans.util.DateUtils;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean registered as "numberRange". For each row it writes stepElement.newField from the
 * first rule that matches, or the default when none does.
 */
@Component(value = "numberRange")
public class NumberRangeStep extends TransAbstractStep {
    private static final Logger LOGGER = LoggerFactory.getLogger(NumberRangeStep.class);
    /**
     * Remote client that fetches the values of shared variables referenced by rules whose bound or
     * value type is commonvar.
     */
    @Autowired
    private ITransThemeMapClient transThemeMapClient;

    @Override
    public boolean defineCheck(StepElement stepElement) {
        // The target field and the source column are both required; an empty value for either
        // fails the check.
        if (StringUtils.isEmpty(stepElement.getNewField()) || StringUtils.isEmpty(stepElement.getColumn())) {
            return false;
        }
        List<NumberRangeRuleElement> rules = stepElement.getRule();
        // Only rules whose bounds are both fixed values are validated here. As soon as a rule has
        // a lower or upper type of var, commonvar or column, the method returns true, so rules
        // after it are not examined.
        for (NumberRangeRuleElement rule : rules) {
            if (!"var".equalsIgnoreCase(rule.getLowerType()) && !"commonvar".equalsIgnoreCase(rule.getLowerType()) &&
                    !"column".equalsIgnoreCase(rule.getLowerType())) {
                if (!"var".equalsIgnoreCase(rule.getUpperType()) && !"commonvar".equalsIgnoreCase(rule.getUpperType()) && !"column".equalsIgnoreCase(rule.getUpperType())) {
                    // Bounds are parsed with new BigDecimal, which throws NumberFormatException on
                    // non-numeric text. rightOpenRange needs a lower bound, and an upper bound, if
                    // given, must not be below it: lower 10 with upper 5 fails.
                    if ("rightOpenRange".equals(rule.getDecision())) {
                        if (StringUtils.isEmpty(rule.getLower())) return false; // 最小值不为空;
                        else if (StringUtils.isNotEmpty(rule.getUpper()) &&
                                !isLessThanOrEqual(new BigDecimal(rule.getLower()), new BigDecimal(rule.getUpper())))
                            return false;
                    } else if ("leftOpenRange".equals(rule.getDecision())) {
                        // leftOpenRange mirrors the case above: the upper bound is required, and a
                        // given lower bound must not exceed it.
                        if (StringUtils.isEmpty(rule.getUpper())) return false; // 最大值不为空;
                        else if (StringUtils.isNotEmpty(rule.getLower()) &&
                                !isLessThanOrEqual(new BigDecimal(rule.getLower()), new BigDecimal(rule.getUpper())))
                            return false;
                    } else if ("closeRange".equals(rule.getDecision())) {
                        // closeRange needs both bounds with lower <= upper; equal bounds such as 3
                        // and 3 pass.
                        if (StringUtils.isEmpty(rule.getLower())
                                || StringUtils.isEmpty(rule.getUpper())) return false; // 最大值和最小值不为空;
                        else if (!isLessThanOrEqual(new BigDecimal(rule.getLower()), new BigDecimal(rule.getUpper())))
                            return false;
                    } else if ("openRange".equals(rule.getDecision())) {
                        // openRange accepts either bound alone, but not both missing.
                        if (StringUtils.isEmpty(rule.getLower()) && StringUtils.isEmpty(rule.getUpper())) {
                            return false; // 最大值和最小值不能同时为空;
                        }
                    } else if ("equal".equals(rule.getDecision())) {
                        // equal and notEqual compare against the lower field only, so the upper
                        // value plays no part for them.
                        if (StringUtils.isEmpty(rule.getLower())) return false; // 比较值不为空;
                    } else if ("notEqual".equals(rule.getDecision())) {
                        if (StringUtils.isEmpty(rule.getLower())) return false; // 比较值不为空;
                    } else {
                        // Any other decision string, including null, is rejected.
                        return false;
                    }
                } else return true;
            } else return true;
        }
        // An empty rule list also reaches here and passes.
        return true;
    }

    @Override
    public DealResult doDealData(Step step) {
        DealResult dealResult = new DealResult();
        // Data comes from the previous steps, and only a list of row maps can be processed.
        Object inputData = getCurrentData(step.getPrevStepNameList());
        // Non-list input, such as an unflattened map, ends the step with a data failure result
        // instead of an exception.
        if (!(inputData instanceof List)) {
            LOGGER.warn("NumberRangeStep组件只能接受表状数据，非展平数据需要先执行展平节点！Trans执行 {} 失败，数据结构错误！", step.getName());
            dealResult.setDataNullFail();
            return dealResult;
        }
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) inputData;
        // An empty list is a success with a new empty list.
        if (CollectionUtils.isEmpty(dataList)) {
            dealResult.setSuccess(Lists.newArrayList());
            return dealResult;
        }

        StepElement stepElement = step.getStepElement();
        List<NumberRangeRuleElement> rules = stepElement.getRule();

        for (Map<String, Object> data : dataList) {
            // A missing key, a null value and an empty string all become 0, because
            // String.valueOf(null) yields the text "null".
            Object column = data.get(stepElement.getColumn());
            String strColumn = String.valueOf(column);
            if ("null".equals(strColumn) || StringUtils.isEmpty(strColumn)) {
                strColumn = "0";
            }
            //如果column数据Number String Boolean之外数据类型，进行BigDecimal转换超出设计范围，因此特殊处理
            if ("false".equalsIgnoreCase(strColumn) || "true".equalsIgnoreCase(strColumn)) {
                // Boolean values compare as numbers: false becomes 0 and true becomes 1, so an
                // equal rule with lower 1 matches Boolean.TRUE. Any other non-numeric text makes
                // the BigDecimal constructor below throw NumberFormatException.
                strColumn = "false".equalsIgnoreCase(strColumn) ? "0" : "1";
            }
            setValueByRule(stepElement, data, rules, new BigDecimal(strColumn));
        }
        // The rows were changed in place, and the same list object that was read is returned as
        // the result.
        dealResult.setSuccess(dataList);
        return dealResult;
    }

    /**
     * Rules are tried in turn until one matches; a rule that does not match writes the default,
     * which the next rule may still replace.
     */
    private void setValueByRule(StepElement stepElement, Map<String, Object> data, List<NumberRangeRuleElement> rules, BigDecimal column) {
        // The default is resolved once per row. With defaultValueType column it is the text of the
        // row's value under the column named by defaultValue; otherwise it is the defaultValue
        // text itself.
        String value = stepElement.getDefaultValue();
        if ("column".equalsIgnoreCase(stepElement.getDefaultValueType())) {
            value = String.valueOf(data.get(stepElement.getDefaultValue()));
        }

        // With an empty rule list the loop body never runs, and newField is not written for the
        // row.
        for (NumberRangeRuleElement rule : rules) {
            //查询规则中引用的共享变量，并写入共享变量集合
            List<String> commonVarParamList = new ArrayList<>();
            // Names of shared variables referenced by this rule's lower, upper or value are
            // gathered. When there are any, they are queried again for every row that reaches this
            // rule.
            if ("commonvar".equalsIgnoreCase(rule.getLowerType())) {
                commonVarParamList.add(rule.getLower());
            }
            if ("commonvar".equalsIgnoreCase(rule.getUpperType())) {
                commonVarParamList.add(rule.getUpper());
            }
            if ("commonvar".equalsIgnoreCase(rule.getValueType())) {
                commonVarParamList.add(rule.getValue());
            }
            Map<String, Object> commonVarMap = getTransDataManager().getCommonVarCollection();
            if (CollectionUtils.isNotEmpty(commonVarParamList)) {
                // Each name is looked up in the response; names absent from it, or a null
                // response, are stored as null. A missing collection is replaced by a new map, and
                // the merged map is written back so getCommonVarValue can read it.
                JSONObject respData = transThemeMapClient.querySmartDataVariable(getTransDataManager().getTenantId(), commonVarParamList
                        , getTransDataManager().getToken(), getTransDataManager().getSecurityToken());
                commonVarMap = commonVarMap == null ? new HashMap<>() : commonVarMap;
                // Copied to an effectively final local so the lambda below may use it.
                Map<String, Object> finalCommonVarMap = commonVarMap;
                commonVarParamList.forEach(numberRangeItem -> {
                    finalCommonVarMap.put(numberRangeItem, Optional.ofNullable(respData).map(item -> item.get(numberRangeItem)).orElse(null));
                });
                getTransDataManager().setCommonVarCollection(commonVarMap);
            }

            BigDecimal lower = null;
            // A fixed lower bound is parsed from its text; with lowerDataType boolean, "true" in
            // any case becomes 1 and anything else becomes 0. Shared, mechanism or column bounds
            // that resolve to null leave lower null. Every comparison helper returns false for a
            // null bound, so a missing bound only works where the decision allows it.
            if (StringUtils.isNotEmpty(rule.getLower()) && !"commonvar".equalsIgnoreCase(rule.getLowerType()) && !"var".equalsIgnoreCase(rule.getLowerType()) && !"column".equalsIgnoreCase(rule.getLowerType())) {
                lower = new BigDecimal("boolean".equalsIgnoreCase(rule.getLowerDataType()) ? ("true".equalsIgnoreCase(rule.getLower()) ? "1" : "0") : rule.getLower());
            } else if ("commonvar".equalsIgnoreCase(rule.getLowerType())) {
                // Shared variables only yield a value when their status is 1; see
                // getCommonVarValue.
                lower = getCommonVarValue(rule.getLower()) == null ? null : new BigDecimal(String.valueOf(getCommonVarValue(rule.getLower())));
            } else if ("var".equalsIgnoreCase(rule.getLowerType())) {
                lower = getTransDataManager().getMechanismData(rule.getLower()) == null ? null : new BigDecimal(String.valueOf(getTransDataManager().getMechanismData(rule.getLower())));
            } else if (StringUtils.isNotEmpty(rule.getLower()) && "column".equalsIgnoreCase(rule.getLowerType())) {
                lower = data.get(rule.getLower()) == null ? null : new BigDecimal(String.valueOf(data.get(rule.getLower())));
            } else if ("systemvar".equalsIgnoreCase(rule.getLowerType())) {
                lower = new BigDecimal(getSystemVarValue(rule.getLower()));
            }

            BigDecimal upper = null;
            // Upper is resolved the same way as lower, using the upper-side type and data type
            // fields.
            if (StringUtils.isNotEmpty(rule.getUpper()) && !"commonvar".equalsIgnoreCase(rule.getUpperType()) && !"var".equalsIgnoreCase(rule.getUpperType()) && !"column".equalsIgnoreCase(rule.getUpperType())) {
                upper = new BigDecimal("boolean".equalsIgnoreCase(rule.getUpperDataType()) ? ("true".equalsIgnoreCase(rule.getUpper()) ? "1" : "0") : rule.getUpper());
            } else if ("commonvar".equalsIgnoreCase(rule.getUpperType())) {
                upper = getCommonVarValue(rule.getUpper()) == null ? null : new BigDecimal(String.valueOf(getCommonVarValue(rule.getUpper())));
            } else if ("var".equalsIgnoreCase(rule.getUpperType())) {
                upper = getTransDataManager().getMechanismData(rule.getUpper()) == null ? null : new BigDecimal(String.valueOf(String.valueOf(getTransDataManager().getMechanismData(rule.getUpper()))));
            } else if (StringUtils.isNotEmpty(rule.getUpper()) && "column".equalsIgnoreCase(rule.getUpperType())) {
                upper = data.get(rule.getUpper()) == null ? null : new BigDecimal(String.valueOf(data.get(rule.getUpper())));
            } else if ("systemvar".equalsIgnoreCase(rule.getUpperType())) {
                upper = new BigDecimal(getSystemVarValue(rule.getUpper()));
            }

            // defaultFlag stays true unless this rule's decision matches.
            boolean defaultFlag = true;
            String decision = rule.getDecision();
            // rightOpenRange matches lower <= column < upper, or column >= lower when upper is
            // null. With lower 10 and upper 20, 10 matches and 20 does not.
            if ("rightOpenRange".equals(decision)) {
                if ((upper == null && isGreaterThanOrEqual(lower, column)) ||
                        (upper != null && isGreaterThanOrEqual(lower, column) && isLessThan(column, upper))) {
                    value = getRangeValue(rule, data);
                    defaultFlag = false;
                }
            } else if ("leftOpenRange".equals(decision)) {
                // leftOpenRange matches lower < column <= upper, or column <= upper when lower is
                // null; a null upper never matches. With lower 10 and upper 20, 10 does not match
                // and 20 does.
                if ((lower == null && isLessThanOrEqual(column, upper)) ||
                        (lower != null && isGreaterThan(lower, column) && isLessThanOrEqual(column, upper))) {
                    value = getRangeValue(rule, data);
                    defaultFlag = false;
                }
            } else if ("closeRange".equals(decision)) {
                // closeRange matches lower <= column <= upper and needs both bounds present.
                if (isGreaterThanOrEqual(lower, column) && isLessThanOrEqual(column, upper)) {
                    value = getRangeValue(rule, data);
                    defaultFlag = false;
                }
            } else if ("openRange".equals(decision)) {
                // openRange matches lower < column < upper, leaving out whichever bound is null;
                // with both bounds null nothing matches. With lower null and upper 5, 4 matches
                // and 5 does not.
                if ((lower == null && isLessThan(column, upper)) ||
                        (upper == null && lower != null && isGreaterThan(lower, column)) ||
                        (upper != null && lower != null && isGreaterThan(lower, column) && isLessThan(column, upper))) {

                    value = getRangeValue(rule, data);
                    defaultFlag = false;
                }
            } else if ("equal".equals(decision)) {
                // equal and notEqual compare the column with lower only; a null lower never
                // matches either of them.
                if (lower != null && isEqual(lower, column)) {
                    value = getRangeValue(rule, data);
                    defaultFlag = false;
                }
            } else if ("notEqual".equals(decision)) {
                if (lower != null && isNotEqual(lower, column)) {
                    value = getRangeValue(rule, data);
                    defaultFlag = false;
                }
            }
            // A miss writes the default, so newField holds the default unless a later rule matches
            // and overwrites it.
            if (defaultFlag) {
                if ("column".equalsIgnoreCase(stepElement.getDefaultValueType())) {
                    // For a column default, the raw row value is copied, keeping its own type
                    // instead of the text built at the top of the method.
                    data.put(stepElement.getNewField(), data.get(stepElement.getDefaultValue()));
                } else {
                    // Constant defaults (defaultValueType constant or empty) with data type number
                    // are stored as BigDecimal, so "5" becomes 5; every other default is stored as
                    // text.
                    data.put(stepElement.getNewField(), ("constant".equalsIgnoreCase(stepElement.getDefaultValueType()) || StringUtils.isEmpty(stepElement.getDefaultValueType())) && "number".equalsIgnoreCase(stepElement.getDefaultValueDataType()) ? new BigDecimal(value) : value);
                }
            } else {
                // A match stores the rule's value, as BigDecimal when its valueType is constant or
                // empty and valueDataType is number, and stops at this first matching rule.
                data.put(stepElement.getNewField(), ("constant".equalsIgnoreCase(rule.getValueType()) || StringUtils.isEmpty(rule.getValueType()))
                        && "number".equalsIgnoreCase(rule.getValueDataType()) ? new BigDecimal(value) : value);
                break;
            }
        }
    }

    /**
     * Resolves the value written on a match. Shared variables give "" when unset or not active,
     * and var and column values go through String.valueOf, so a missing one becomes the text
     * "null". systemvar names go through getSystemVarValue, and any other type returns the literal
     * value.
     */
    private String getRangeValue(NumberRangeRuleElement rule, Map<String, Object> data) {
        if ("commonvar".equalsIgnoreCase(rule.getValueType())) {
            return String.valueOf(getCommonVarValue(rule.getValue()) == null ? "" : getCommonVarValue(rule.getValue()));
        } else if ("var".equalsIgnoreCase(rule.getValueType())) {
            return String.valueOf(getTransDataManager().getMechanismData(rule.getValue()));
        } else if ("column".equalsIgnoreCase(rule.getValueType())) {
            return String.valueOf(data.get(rule.getValue()));
        } else if ("systemvar".equalsIgnoreCase(rule.getValueType())) {
            return getSystemVarValue(rule.getValue());
        }
        return rule.getValue();
    }

    /**
     * Each comparison helper takes the bound as compareValue and returns false when it is null.
     * This one is true when column >= compareValue: compareValue 10 with column 10 gives true.
     */
    private boolean isGreaterThanOrEqual(final BigDecimal compareValue, final BigDecimal column) {
        return compareValue != null && !isLessThan(column, compareValue);
    }

    /**
     * True when the two values are numerically equal; compareTo ignores scale, so 1.0 equals 1.
     */
    private boolean isEqual(final BigDecimal compareValue, final BigDecimal column) {
        return compareValue != null && !isNotEqual(compareValue, column);
    }

    private boolean isNotEqual(final BigDecimal compareValue, final BigDecimal column) {
        return compareValue != null && compareValue.compareTo(column) != 0;
    }

    /**
     * True when column < compareValue.
     */
    private boolean isLessThan(final BigDecimal column, final BigDecimal compareValue) {
        return compareValue != null && column.compareTo(compareValue) < 0;
    }

    /**
     * True when column <= compareValue.
     */
    private boolean isLessThanOrEqual(final BigDecimal column, final BigDecimal compareValue) {
        return compareValue != null && !isGreaterThan(compareValue, column);
    }

    /**
     * Reads as column > compareValue: with compareValue 10 and column 11 it returns true.
     */
    private boolean isGreaterThan(final BigDecimal compareValue, final BigDecimal column) {
        return compareValue != null && compareValue.compareTo(column) < 0;
    }

    /**
     * Entries of the common variable collection are cast to JSONObject. The stored value is
     * returned only when the entry's status is the text 1; otherwise the result is null.
     */
    private Object getCommonVarValue(String key) {
        Map<String, Object> commonVarMap = getTransDataManager().getCommonVarCollection();
        if (commonVarMap != null && commonVarMap.get(key) != null) {
            JSONObject commonVar = (JSONObject) commonVarMap.get(key);
            String status = commonVar.getString("status");
            if ("1".equals(status)) {
                return ((JSONObject) commonVarMap.get(key)).get("value");
            }
        }
        return null;
    }

    private String getSystemVarValue(String systemVarName) {
        // Known system variable names give the current date-time, the current date, the login user
        // name or the user id; any other name is returned unchanged.
        switch (systemVarName) {
            case "s_runTime":
                return DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss");
            case "s_runDate":
                return DateUtils.getCurrentDateTime("yyyy-MM-dd");
            case "s_userName":
                return getTransDataManager().getLoginUserName();
            case "s_userId":
                return getTransDataManager().getUserId();
            default:
                return systemVarName;
        }
    }
}
