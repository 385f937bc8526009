/*
 * Builds JavaScript comparison expressions for number-typed conditions, covering eq, gt, gte, lt,
 * lte and between. parse picks the operator from opType and puts the left field's path on the left
 * and a validated numeric literal on the right. It wraps the text in a JsExpression that lists no
 * helper functions.
 */
package com.drarenor.athena.datamap.mechanism.convert.parsers;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.datamap.mechanism.convert.JsExpression;
import com.drarenor.athena.datamap.mechanism.convert.JsExpressionParser;
import com.drarenor.athena.datamap.mechanism.support.BindingContext;
import com.drarenor.athena.mechanism.widgets.config.MechanismConditionConfig;

import org.springframework.stereotype.Service;

import java.math.BigDecimal;

@Service
public class NumberExpressionParser implements JsExpressionParser{
    @Override
    public boolean accept(MechanismConditionConfig config) {
        return "number".equalsIgnoreCase(config.getLeft().getData_type());
    }

    @Override
    public JsExpression parse(MechanismConditionConfig config, BindingContext context) throws DWBusinessException {
        StringBuilder sb = new StringBuilder();
        String op = config.getOpType();
        // Every operator except between uses only the right side's to value; an unknown opType
        // raises DWBusinessException.
        switch (op) {
            case "eq":
                sb.append(pathExpr(config.getLeft().getData_name(), context))
                        .append(" == ")
                        .append(numberLiteral(config.getRight().getTo().getValue()));
                break;
            case "gt":
                sb.append(pathExpr(config.getLeft().getData_name(), context))
                        .append(" > ")
                        .append(numberLiteral(config.getRight().getTo().getValue()));
                break;
            case "gte":
                sb.append(pathExpr(config.getLeft().getData_name(), context))
                        .append(" >= ")
                        .append(numberLiteral(config.getRight().getTo().getValue()));
                break;
            case "lt":
                sb.append(pathExpr(config.getLeft().getData_name(), context))
                        .append(" < ")
                        .append(numberLiteral(config.getRight().getTo().getValue()));
                break;
            case "lte":
                sb.append(pathExpr(config.getLeft().getData_name(), context))
                        .append(" <= ")
                        .append(numberLiteral(config.getRight().getTo().getValue()));
                break;
            // between emits two inclusive clauses joined by &&, e.g. from 10 and to 20 give path
            // >= 10 && path <= 20, with the same path written twice.
            case "between":
                sb.append(pathExpr(config.getLeft().getData_name(), context))
                        .append(" >= ")
                        .append(numberLiteral(config.getRight().getFrom().getValue()))
                        .append(" && ")
                        .append(pathExpr(config.getLeft().getData_name(), context))
                        .append(" <= ")
                        .append(numberLiteral(config.getRight().getTo().getValue()));
                break;
            default:
                throw new DWBusinessException("not support opType:" + op);
        }
        JsExpression jsExpression = new JsExpression();
        jsExpression.setExpression(sb.toString());
        return jsExpression;
    }

    /**
     * Number instances pass through String.valueOf, so Integer 5 gives "5", and null gives "null".
     * Other values are trimmed and must parse as a BigDecimal, and the trimmed text is returned as
     * it is. So " 1e3 " becomes "1e3", while "abc" raises DWBusinessException.
     */
    private static String numberLiteral(Object value) throws DWBusinessException {
        if (value == null || value instanceof Number) {
            return String.valueOf(value);
        }
        String text = value.toString().trim();
        try {
            // The BigDecimal is built only to validate the text; its value is discarded.
            new BigDecimal(text);
        } catch (NumberFormatException e) {
            throw new DWBusinessException("value is not number:" + value);
        }
        return text;
    }
}
