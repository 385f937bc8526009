/*
 * Converts a date-typed condition into a JavaScript expression that compares timestamps, e.g.
 * parseDate(path,'yyyy-MM-dd') >= nowTime()+86400000. fieldParse wraps the left field's path and
 * escaped format in a parseDate call. targetParse turns the right value and unit into a
 * millisecond offset added to nowTime(). parse joins the two with the operator chosen by opType.
 * The returned JsExpression lists parseDate and nowTime as the functions it calls.
 */
package com.drarenor.athena.datamap.mechanism.convert.parsers;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.datamap.mechanism.convert.JsExpression;
import com.drarenor.athena.datamap.mechanism.convert.JsExpressionParser;
import com.drarenor.athena.datamap.mechanism.support.BindingContext;
import com.drarenor.athena.mechanism.common.MechanismVariable;
import com.drarenor.athena.mechanism.widgets.config.MechanismConditionConfig;

import org.springframework.stereotype.Service;

@Service
public class DateExpressionParser implements JsExpressionParser {
    @Override
    public boolean accept(MechanismConditionConfig config) {
        return "date".equalsIgnoreCase(config.getLeft().getData_type());
    }

    @Override
    public JsExpression parse(MechanismConditionConfig config, BindingContext context) throws DWBusinessException {
        StringBuilder sb = new StringBuilder();
        String op = config.getOpType();
        // Each comparison uses the right side's to variable; between alone also reads from.
        switch (op) {
            case "eq":
                sb.append(fieldParse(config.getLeft(),context))
                        .append(" == ")
                        .append(targetParse(config.getRight().getCurrentType(),config.getRight().getTo()));
                break;
            case "gt":
                sb.append(fieldParse(config.getLeft(),context))
                        .append(" > ")
                        .append(targetParse(config.getRight().getCurrentType(),config.getRight().getTo()));
                break;
            case "gte":
                sb.append(fieldParse(config.getLeft(),context))
                        .append(" >= ")
                        .append(targetParse(config.getRight().getCurrentType(),config.getRight().getTo()));
                break;
            case "lt":
                sb.append(fieldParse(config.getLeft(),context))
                        .append(" < ")
                        .append(targetParse(config.getRight().getCurrentType(),config.getRight().getTo()));
                break;
            case "lte":
                sb.append(fieldParse(config.getLeft(),context))
                        .append(" <= ")
                        .append(targetParse(config.getRight().getCurrentType(),config.getRight().getTo()));
                break;
            // For between, from gives the lower bound and to the upper, both inclusive and joined
            // by &&. For example, from 1 day and to 7 days give field >= nowTime()+86400000 &&
            // field <= nowTime()+604800000.
            case "between":
                sb.append(fieldParse(config.getLeft(),context))
                        .append(" >= ")
                        .append(targetParse(config.getRight().getCurrentType(),config.getRight().getFrom()));
                sb.append(" && ")
                        .append(fieldParse(config.getLeft(),context))
                        .append(" <= ")
                        .append(targetParse(config.getRight().getCurrentType(),config.getRight().getTo()));
                break;
            default:
                throw new DWBusinessException("not support opType:" + op);
        }
        // parseDate 函数前置处理，将时间转换为时间戳
        JsExpression jsExpression = new JsExpression();
        jsExpression.setExpression(sb.toString());
        // The expression text calls parseDate and nowTime without defining them, so both names are
        // recorded on the result for whatever evaluates it.
        jsExpression.getFunction().add("parseDate");
        jsExpression.getFunction().add("nowTime");
        return jsExpression;
    }

    /**
     * 字段解析
     * @param left
     * @return
     */
    private String fieldParse(MechanismVariable left ,BindingContext context) {
        StringBuilder sb = new StringBuilder();
        // The format is escaped because it sits inside single quotes; an unescaped ' in the format
        // would end the JavaScript string early.
        sb.append("parseDate(").append(pathExpr(left.getData_name(), context)).append(",'").append(escapeJs(left.getFormat())).append("')");
        return sb.toString();
    }

    /**
     * Backslash and both quote kinds get a backslash prefix. Control characters below 0x20 and the
     * line and paragraph separators U+2028 and U+2029 become four-digit unicode escapes, since
     * they would break a JavaScript string literal. A null value becomes the text "null".
     */
    private static String escapeJs(Object value) {
        String text = String.valueOf(value);
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c == '\\' || c == '\'' || c == '"') {
                out.append('\\').append(c);
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * 目标值解析
     * @param currentType
     * @param to
     * @return
     */
    private String targetParse(String currentType,MechanismVariable to) throws DWBusinessException {
        // The right value must be a Number or a String. A string such as "3" goes through
        // Integer.parseInt, so "3.5" throws NumberFormatException rather than DWBusinessException.
        Integer value = null;
        if ((Object) to.getValue() instanceof Number) {
            value = (Integer) (Object) to.getValue();
        } else if (to.getValue() instanceof String) {
            value = Integer.parseInt(to.getValue());
        } else {
            throw new DWBusinessException("value is not integer or string :" + to.getValue());
        }
        long addTime = 0L;
        // Offsets use fixed lengths: a day is 86400000 ms, a week 7 days and a month 30 days, e.g.
        // value 2 with unit week gives 1209600000. Starting the product with 24L makes the
        // arithmetic long, so large counts do not overflow int. Any other unit leaves the offset
        // at 0.
        switch (to.getUnit()) {
            case "day":
                // 按天数计算时间戳偏移
                addTime = value * 24L * 60 * 60 * 1000;
                break;
            case "week":
                // 按周数计算时间戳偏移
                addTime = value * 24L * 60 * 60 * 1000 * 7;
                break;
            case "month":
                // 按月数（每月30天）计算时间戳偏移
                addTime = value * 24L * 60 * 60 * 1000 * 30;
                break;
            default:
                break;
        }
        // A missing currentType is treated as currentDay, the only type that produces an
        // expression relative to nowTime(); currentWeek and currentMonth return null.
        if(null == currentType) {
            currentType = "currentDay";
        }
        switch (currentType) {
            case "currentDay":
                return "nowTime()+" + addTime;
            case "currentWeek":
                return null;
            case "currentMonth":
                return null;
            default:
                throw new DWBusinessException("not support currentType:" + currentType);
        }
    }
}
