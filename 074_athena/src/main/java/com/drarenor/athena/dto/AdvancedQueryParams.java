/*
 * Turns a list of field conditions into one MongoDB Criteria: each Condition maps itself to a
 * Criteria or to null, and buildCriteria drops the nulls and joins the rest with or when logic is
 * "or", and with and otherwise.
 */
package com.drarenor.athena.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import lombok.Data;

import org.springframework.data.mongodb.core.query.Criteria;

/**
 * 高级查询：逻辑（and/or）连接的字段条件，操作符 equal、like、in、nin
 */
@Data
public class AdvancedQueryParams {

    private String logic = "and";

    private List<Condition> conditions;

    /**
     * 没有可用条件时为 null
     */
    public Criteria buildCriteria() {
        List<Criteria> criteriaList = new ArrayList<>();
        if (conditions != null) {
            for (Condition condition : conditions) {
                Criteria criteria = condition.toCriteria();
                if (criteria != null) {
                    criteriaList.add(criteria);
                }
            }
        }
        // When conditions is null or no condition is usable, the result is null, so a caller has
        // to check it before adding it to a Query.
        if (criteriaList.isEmpty()) {
            return null;
        }
        // Any logic value other than exactly "or", including "OR" or null, gives an and.
        return "or".equals(logic) ? new Criteria().orOperator(criteriaList) : new Criteria().andOperator(criteriaList);
    }

    @Data
    public static class Condition {
        private String field;
        private String operator;
        private Object value;

        Criteria toCriteria() {
            // A condition without a field or an operator is skipped instead of failing.
            if (field == null || operator == null) {
                return null;
            }
            switch (operator) {
                case "equal":
                    return Criteria.where(field).is(value);
                case "like":
                    // Pattern.quote makes the value match literally, so "a.b" finds "xa.by" but
                    // not "axb"; the "i" flag ignores case.
                    return Criteria.where(field).regex(".*" + Pattern.quote(String.valueOf(value)) + ".*", "i");
                case "in":
                    // value must be a List here; any other type throws ClassCastException.
                    return Criteria.where(field).in((List<?>) value);
                case "nin":
                    return Criteria.where(field).nin((List<?>) value);
                // Unknown operators, which are compared case-sensitively, are skipped.
                default:
                    return null;
            }
        }
    }
}
