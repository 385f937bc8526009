/*
 * Describes one filter of a dynamic query: its column, operator, value and whether it joins by
 * AND. As a SEGMENT it is instead a group of child filters. from builds a condition from a search
 * item on top of a template, then passes DATE conditions to buildDate and MULTI_LANG ones to
 * buildMultiLang, which may replace the value, the operator or the whole condition with a segment.
 * obtainConvertedVal supplies the value in its query form, computed once and kept in convertedVal.
 * notEmpty decides whether a value counts as present, and Operator maps free-text equations to SQL
 * comparison text.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ObjUtil;
import cn.hutool.core.util.StrUtil;

import com.drarenor.athena.apimgmt.model.AdvanceSearchValue;

import java.time.LocalDateTime;
import java.util.List;
import java.util.function.Function;

import lombok.Data;
import lombok.Getter;

@Data
public class WhereCondition {
    /**
     * Decides how from post-processes the condition: DATE and MULTI_LANG are rewritten, and
     * SEGMENT means the condition only holds child.
     */
    private Type type;
    private Operator operator;
    private String column;
    /**
     * Raw value from the search item; buildDate may replace it with a LocalDateTime.
     */
    private Object val;
    /**
     * Cache for obtainConvertedVal; once non-null it is returned as is, so later changes to val or
     * operator are not reflected.
     */
    private Object convertedVal;
    /**
     * Set to false when the search item's mark is "or"; true otherwise.
     */
    private boolean isAnd = true;

    /**
     * 非空判定条件时的方式, false: ObjUtil::isNotEmpty / true: 不为null
     */
    private boolean matchBlank = false;
    /**
     * Sub-conditions of a SEGMENT; null for plain conditions.
     */
    private List<WhereCondition> child;
    /**
     * When set, takes the place of convertAndSetVal as the way obtainConvertedVal derives the
     * query value.
     */
    private Function<Object, Object> valMapping;

    /**
     * Returns null for a null item. Any mark other than "or" (in any case), null included, gives
     * AND. The equation is trimmed and looked up by ofOps, and unknown or blank text falls back to
     * EQ, so both "equal" and "~" give EQ. The template's type is read after copying, so it picks
     * the DATE or MULTI_LANG rewrite.
     */
    public static WhereCondition from(WhereCondition template, AdvanceSearchValue item) {
        if (item == null) {
            return null;
        }
        // BeanUtil builds a new instance per item, so the setters below leave the shared template
        // unchanged.
        WhereCondition condition = BeanUtil.copyProperties(template, WhereCondition.class);
        condition.setVal(item.getContent());
        condition.setAnd(!"or".equalsIgnoreCase(item.getMark()));
        final String operationStr = StrUtil.trimToEmpty(item.getEquation());
        condition.setOperator(Operator.ofOps(operationStr));
        if (condition.getOperator() == null) {
            condition.setOperator(Operator.EQ);
        }
        if (condition.getType() == Type.MULTI_LANG) {
            return buildMultiLang(condition);
        }
        if (condition.getType() == Type.DATE) {
            return buildDate(condition);
        }
        return condition;
    }


    public static WhereCondition of(String column, Type type, final boolean matchBlank) {
        final WhereCondition condition = new WhereCondition();
        condition.setColumn(column);
        condition.setType(type);
        condition.setMatchBlank(matchBlank);
        return condition;
    }

    public static WhereCondition of(String column, Type type) {
        return of(column, type, false);
    }


    /**
     * Shifts comparisons by one second: LE t becomes LT t+1s, GT t becomes GE t+1s, and EQ t
     * becomes a segment of GE t and LT t+1s. For example, EQ 10:00:00 matches anything from
     * 10:00:00 up to but not including 10:00:01. Null, blank or unconvertible values and all other
     * operators return the condition unchanged.
     */
    public static WhereCondition buildDate(WhereCondition condition) {
        if (condition.getVal() == null || StrUtil.isBlankIfStr(condition.getVal())) {
            return condition;
        }
        final LocalDateTime datetime = Convert.convert(LocalDateTime.class, condition.getVal());
        if (datetime == null) {
            return condition;
        }
        if (condition.getOperator() == Operator.LE) {
            condition.setOperator(Operator.LT);
            condition.setVal(datetime.plusSeconds(1));
        } else if (condition.getOperator() == Operator.EQ) {
            // begin keeps the original value and DATE type and is forced to AND so both bounds
            // apply together; end starts as a copy of begin.
            final WhereCondition begin = BeanUtil.copyProperties(condition, WhereCondition.class);
            begin.setAnd(true);
            begin.setOperator(Operator.GE);
            final WhereCondition end = BeanUtil.copyProperties(begin, WhereCondition.class);
            end.setOperator(Operator.LT);
            end.setVal(datetime.plusSeconds(1));
            // The outer condition becomes a holder; the two children carry the actual range.
            condition.setType(Type.SEGMENT);
            condition.setChild(ListUtil.of(begin, end));
        } else if (condition.getOperator() == Operator.GT) {
            condition.setOperator(Operator.GE);
            condition.setVal(datetime.plusSeconds(1));
        }
        return condition;
    }

    /**
     * Expands one column into three language columns, for example name into name_zh_cn, name_zh_tw
     * and name_en_us, each with the same operator and value. Each of the three is marked not-AND,
     * as an "or" mark would do. They are wrapped in a segment that keeps the original's AND flag,
     * so the group joins the outer query the way the original would have.
     */
    public static WhereCondition buildMultiLang(WhereCondition condition) {
        final WhereCondition zh = BeanUtil.copyProperties(condition, WhereCondition.class);
        final String column = zh.getColumn();
        zh.setAnd(false);
        zh.setColumn(column + "_zh_cn");

        final WhereCondition tw = BeanUtil.copyProperties(zh, WhereCondition.class);
        tw.setColumn(column + "_zh_tw");

        final WhereCondition en = BeanUtil.copyProperties(zh, WhereCondition.class);
        en.setColumn(column + "_en_us");

        return segment(condition.isAnd(), ListUtil.of(zh, tw, en));
    }


    /**
     * Builds a group with no column, operator or value, only the join flag and the children.
     */
    public static WhereCondition segment(boolean isAnd, List<WhereCondition> child) {
        final WhereCondition condition = new WhereCondition();
        condition.setAnd(isAnd);
        condition.setType(Type.SEGMENT);
        condition.setChild(child);
        return condition;
    }

    /**
     * Resolves the value lazily, with valMapping taking precedence over convertAndSetVal. A null
     * result is not cached, so it is recomputed on every call.
     */
    public Object obtainConvertedVal() {
        if (convertedVal == null) {
            if (valMapping != null) {
                convertedVal = valMapping.apply(val);
            } else {
                convertedVal = convertAndSetVal(val);
            }
        }
        return convertedVal;
    }

    /**
     * Applies the first matching rule. A DATE type with a String value is parsed to LocalDateTime
     * whatever the operator. LIKE and NOT_LIKE wrap the value, so abc becomes "%abc%". IN and
     * NOT_IN split a String on commas and trim the parts, so "a, b" gives [a, b], and this branch
     * also stores the list in convertedVal directly. Any other value is returned unchanged.
     */
    public Object convertAndSetVal(Object val) {
        if (this.type == Type.DATE && val instanceof String) {
            return DateUtil.parseLocalDateTime(val.toString());
        }
        if (this.operator == Operator.LIKE || this.operator == Operator.NOT_LIKE) {
            return "%" + val + "%";
        } else if ((this.operator == Operator.IN || this.operator == Operator.NOT_IN) && val instanceof String) {
            return convertedVal = StrUtil.splitTrim(val.toString(), ",");
        }
        return val;
    }

    /**
     * With matchBlank set, only null counts as missing, so "" passes; otherwise ObjUtil.isNotEmpty
     * also rejects empty strings, collections, maps and arrays.
     */
    public boolean notEmpty() {
        if (matchBlank) {
            return val != null;
        }
        return ObjUtil.isNotEmpty(val);
    }

    /**
     * op is the SQL text of the comparison. hasVal is false only for IS_NULL and IS_NOT_NULL,
     * which take no operand. expr holds extra names that ofOps accepts.
     */
    public enum Operator {
        EQ("=", true, "EQ", "equal"),
        NE("!=", true, "NE"),
        GT(">", true, "GT"),
        LT("<", true, "LT"),
        GE(">=", true, "GE"),
        LE("<=", true, "LE"),
        LIKE("LIKE", true),
        NOT_LIKE("NOT LIKE", true),
        IN("IN", true),
        NOT_IN("NOT IN", true),
        IS_NULL("IS NULL", false, "is"),
        IS_NOT_NULL("IS NOT NULL", false),
        ;

        private final String[] expr;
        @Getter
        private final String op;
        @Getter
        private final boolean hasVal;

        Operator(String op, boolean hasVal, String... expr) {
            this.op = op;
            this.hasVal = hasVal;
            this.expr = expr;
        }

        /**
         * Scans constants in declaration order and returns the first whose op or any alias equals
         * the text, ignoring case: "<=" or "le" gives LE, and "is" gives IS_NULL. It returns null
         * when nothing matches, which includes an empty string or null.
         */
        public static Operator ofOps(String operationStr) {
            for (Operator op : Operator.values()) {
                if (op.op.equalsIgnoreCase(operationStr)) {
                    return op;
                }
                for (String expr : op.expr) {
                    if (expr.equalsIgnoreCase(operationStr)) {
                        return op;
                    }
                }
            }
            return null;
        }
    }

    public enum Type {
        IGNORE, SEGMENT, STRING, DATE, MULTI_LANG,
    }
}
