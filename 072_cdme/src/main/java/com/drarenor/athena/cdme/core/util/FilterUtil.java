/*
 * Decides whether an incoming CDC or MQTT message should be discarded for a monitoring rule, with
 * filterData returning true to drop it. The checks run in a fixed order and stop at the first
 * rejection: the rule is enabled, its start time is reached, the listed fields changed on updates,
 * and then the category's condition filter passes. CDC rules use one flat list of conditions that
 * must all hold. MQTT rules apply that list only when it is configured, then grouped conversion
 * conditions, where any fully satisfied group keeps the message. Every condition helper returns
 * true when the row fails.
 */
package com.drarenor.athena.cdme.core.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.Objects;
import com.drarenor.athena.cdme.JsonUtil;
import com.drarenor.athena.cdme.enumerate.OpType;
import com.drarenor.athena.cdme.repository.model.MonitorRuleCdcModel;

import java.math.BigDecimal;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ObjectUtils;

/**
 * 过滤器
 */
public final class FilterUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(FilterUtil.class);

    /**
     * 根据规则进行侦测消息过滤
     * @param data 侦测消息
     * @param op 操作CDC类型
     * @param monitorRuleCdcModel 侦测信息
     * @return 是否过滤
     */
    public static boolean filterData(JSONObject data, String op, MonitorRuleCdcModel monitorRuleCdcModel) {
        //过滤有效规则
        if (executeValidFilter(monitorRuleCdcModel)) {
            // A valid flag other than exactly ENABLED, including null, drops every message before
            // any other check runs.
            LOGGER.info("侦测：{}->侦测引擎CDC消息被关闭状态过滤:{}", monitorRuleCdcModel.getRuleId(), data);
            return true;
        }

        //过滤开始时间
        if (executeStartTimeFilter(monitorRuleCdcModel)) {
            LOGGER.info("侦测：{}->侦测引擎CDC消息被开始时间过滤:{}", monitorRuleCdcModel.getRuleId(), data);
            return true;
        }

        //过滤变化字段
        if ("u".equals(op) && executeChangeFieldsFilter(data, monitorRuleCdcModel)) {
            // The changed-field check compares the before and after images, so it runs only for
            // update events with op "u".
            LOGGER.info("侦测：{}->侦测引擎CDC消息被变化字段过滤:{}", monitorRuleCdcModel.getRuleId(), data);
            return true;
        }
        if ("MQTT".equals(monitorRuleCdcModel.getCategory())) {
            //消息过滤系统级条件过滤
            if (StringUtil.isNotBlank(monitorRuleCdcModel.getFilterCondition())) {
                // MQTT rules apply the system-level list only when it is set, while CDC rules
                // apply it unconditionally below.
                if (executeFilterConditionsFilter(data, monitorRuleCdcModel)) {
                    LOGGER.info("侦测：{}->侦测引擎MQTT消息被过滤系统级条件过滤:{}", monitorRuleCdcModel.getRuleId(), data);
                    return true;
                }
            }

            //过滤条件
            if (executeConvFilterConditionsFilter(data, monitorRuleCdcModel)) {
                // A rule with no conversion conditions configured lets the message through here.
                LOGGER.info("侦测：{}->侦测引擎MQTT消息被过滤条件过滤:{}", monitorRuleCdcModel.getRuleId(), data);
                return true;
            }
        }else {
            //过滤条件
            if (executeFilterConditionsFilter(data, monitorRuleCdcModel)) {
                LOGGER.info("侦测：{}->侦测引擎CDC消息被过滤条件过滤:{}", monitorRuleCdcModel.getRuleId(), data);
                return true;
            }
        }
        return false;
    }

    /**
     * Filters unless LocalTimeUtil.isBefore reports the rule's start time as earlier than the
     * current date-time.
     */
    private static boolean executeStartTimeFilter(MonitorRuleCdcModel monitorRuleCdcModel) {
        return !LocalTimeUtil.isBefore(LocalTimeUtil.getDateTime(monitorRuleCdcModel.getStartTime()), LocalTimeUtil.getCurrentDateTime());
    }

    private static boolean executeValidFilter(MonitorRuleCdcModel monitorRuleCdcModel) {
        return !"ENABLED".equals(monitorRuleCdcModel.getValid());
    }

    /**
     * Conditions are ANDed: the first one the row fails returns true, and conditions with an
     * unrecognised op are skipped. An empty list keeps the message.
     */
    private static boolean executeFilterConditionsFilter(JSONObject data, MonitorRuleCdcModel monitorRuleCdcModel) {
        JSONArray filterConditions = JsonUtil.parseArray(monitorRuleCdcModel.getFilterCondition());
        for (Object filterCondition : filterConditions) {
            String left = ((JSONObject) filterCondition).getString("left");
            String right = ((JSONObject) filterCondition).getString("right");
            String op = ((JSONObject) filterCondition).getString("op");
            // Reads the field from the after image and falls back to the before image when after
            // is absent or empty.
            String afterValue = ObjectUtils.isEmpty(data.getJSONObject("after")) ? data.getJSONObject("before").getString(left) : data.getJSONObject("after").getString(left);
            // EQUAL and NOT_EQUAL compare text exactly, so "10.0" differs from "10". The numeric
            // operators below compare by BigDecimal value, which treats those two as equal.
            if (OpType.EQUAL.toString().equals(op)) {
                if (!afterValue.equals(right)) {
                    return true;
                }
            }
            if (OpType.NOT_EQUAL.toString().equals(op)) {
                if (afterValue.equals(right)) {
                    return true;
                }
            }
            if (OpType.IS_NULL.toString().equals(op)) {
                if (StringUtil.isNotBlank(afterValue)) {
                    return true;
                }
            }
            if (OpType.IS_NOT_NULL.toString().equals(op)) {
                if (StringUtil.isEmpty(afterValue)) {
                    return true;
                }
            }
            // For example, GREATER_EQUAL with right "10" and value "9.5" gives compareTo -1, so
            // the row is dropped.
            if (OpType.GREATER_EQUAL.toString().equals(op)) {
                BigDecimal rightBigDecimal = new BigDecimal(right);
                BigDecimal afterBigDecimal = new BigDecimal(afterValue);
                if (afterBigDecimal.compareTo(rightBigDecimal) < 0) {
                    return true;
                }
            }
            if (OpType.LESS_EQUAL.toString().equals(op)) {
                BigDecimal rightBigDecimal = new BigDecimal(right);
                BigDecimal afterBigDecimal = new BigDecimal(afterValue);
                if (afterBigDecimal.compareTo(rightBigDecimal) > 0) {
                    return true;
                }
            }
            if (OpType.GREATER_THAN.toString().equals(op)) {
                BigDecimal rightBigDecimal = new BigDecimal(right);
                BigDecimal afterBigDecimal = new BigDecimal(afterValue);
                // compareTo < 1 means the value is at most right, so GREATER_THAN drops 10 against
                // 10. LESS_THAN mirrors this with > -1.
                if (afterBigDecimal.compareTo(rightBigDecimal) < 1) {
                    return true;
                }
            }
            if (OpType.LESS_THAN.toString().equals(op)) {
                BigDecimal rightBigDecimal = new BigDecimal(right);
                BigDecimal afterBigDecimal = new BigDecimal(afterValue);
                if (afterBigDecimal.compareTo(rightBigDecimal) > -1) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Drops an update if any listed field has the same text before and after, so a message
     * survives only when every listed field changed. For example, with fields qty and price, qty
     * going from 5 to 5 drops the message even if price changed. An empty list keeps the message.
     */
    private static boolean executeChangeFieldsFilter(JSONObject data, MonitorRuleCdcModel monitorRuleCdcModel) {
        JSONArray changeFields = JsonUtil.parseArray(monitorRuleCdcModel.getChangeFields());
        for (Object changeField : changeFields) {
            String field = ((JSONObject) changeField).getString("name");
            String beforeValue = data.getJSONObject("before").getString(field);
            String afterValue = data.getJSONObject("after").getString(field);
            if (beforeValue.equals(afterValue)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true, meaning drop, only when no rule model was found.
     */
    public static boolean executeAvailabilityFilter(MonitorRuleCdcModel monitorRuleCdcModel) {
        if (Objects.isNull(monitorRuleCdcModel)) {
            return true;
        }
        return false;
    }

    /**
     * Groups are ORed and the items within a group are ANDed. A message is kept as soon as one
     * group has no failing item, and dropped if every group fails. A blank setting keeps the
     * message, but "[]" drops it because no group exists to succeed. A group with no items always
     * succeeds.
     */
    private static boolean executeConvFilterConditionsFilter(JSONObject data, MonitorRuleCdcModel monitorRuleCdcModel) {
        if (StringUtils.isEmpty(monitorRuleCdcModel.getConversionFilterCondition())) {
            return false;
        }
        JSONArray filterConditions = JsonUtil.parseArray(monitorRuleCdcModel.getConversionFilterCondition());
        // 任一条件组全部满足则不过滤
        for (int i = 0; i < filterConditions.size(); i++) {
            JSONObject filterCon = filterConditions.getJSONObject(i);

            JSONArray items = filterCon.getJSONArray("items");
            boolean conGroupFlag = true;
            for (int j = 0; j < items.size(); j++) {
                JSONObject item = items.getJSONObject(j);
                String left = item.getString("left");
                String right = item.getString("right");
                String op = item.getString("op");
                // Unlike the flat list, values here come only from the after image.
                String afterValue = data.getJSONObject("after").getString(left);
                if(valideExp(left, right, op, afterValue)){
                    conGroupFlag = false;
                    break;
                }
            }
            if(conGroupFlag){
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when the value fails the condition, the inverse of a match. Unknown operators
     * fall through to false, so they never reject.
     */
    private static boolean valideExp(String left, String right, String op, String afterValue) {
        if (OpType.EQUAL.toString().equals(op)) {
            if (!afterValue.equals(right)) {
                return true;
            }
        }
        if (OpType.NOT_EQUAL.toString().equals(op)) {
            if (afterValue.equals(right)) {
                return true;
            }
        }
        if (OpType.IS_NULL.toString().equals(op)) {
            if (StringUtil.isNotBlank(afterValue)) {
                return true;
            }
        }
        if (OpType.IS_NOT_NULL.toString().equals(op)) {
            if (StringUtil.isEmpty(afterValue)) {
                return true;
            }
        }
        // The numeric operators return the comparison directly: GREATER_EQUAL fails on -1,
        // LESS_EQUAL on 1, GREATER_THAN on anything but 1, and LESS_THAN on anything but -1.
        if (OpType.GREATER_EQUAL.toString().equals(op)) {
            BigDecimal rightBigDecimal = new BigDecimal(right);
            BigDecimal afterBigDecimal = new BigDecimal(afterValue);
            return afterBigDecimal.compareTo(rightBigDecimal) == -1;
        }
        if (OpType.LESS_EQUAL.toString().equals(op)) {
            BigDecimal rightBigDecimal = new BigDecimal(right);
            BigDecimal afterBigDecimal = new BigDecimal(afterValue);
            return afterBigDecimal.compareTo(rightBigDecimal) == 1;
        }
        if (OpType.GREATER_THAN.toString().equals(op)) {
            BigDecimal rightBigDecimal = new BigDecimal(right);
            BigDecimal afterBigDecimal = new BigDecimal(afterValue);
            return afterBigDecimal.compareTo(rightBigDecimal) != 1;
        }
        if (OpType.LESS_THAN.toString().equals(op)) {
            BigDecimal rightBigDecimal = new BigDecimal(right);
            BigDecimal afterBigDecimal = new BigDecimal(afterValue);
            return afterBigDecimal.compareTo(rightBigDecimal) != -1;
        }

        // LEFT_LIKE is a case-sensitive prefix test, so "ABC-1" passes against "ABC".
        if (OpType.LEFT_LIKE.toString().equals(op)) {
            if (!afterValue.startsWith(right)) {
                return true;
            }
        }
        if (OpType.IN.toString().equals(op) || OpType.NOT_IN.toString().equals(op)) {
            // right must be a JSON array whose elements are compared with equals against the
            // string value. So ["A","B"] can match "A", while a numeric array such as [1] does not
            // match "1".
            JSONArray jsonArray = JSON.parseArray(right);
            Optional<Object> first = jsonArray.stream().filter(s -> s.equals(afterValue)).findFirst();

            // IN fails unless a match exists. NOT_IN fails only on a match; without one it falls
            // through to false.
            if (first.isPresent()) {
                if (OpType.IN.toString().equals(op)) {
                    return false;
                }
                if (OpType.NOT_IN.toString().equals(op)) {
                    return true;
                }
            } else {
                if (OpType.IN.toString().equals(op)) {
                    return true;
                }
            }
        }
        return false;
    }
}
