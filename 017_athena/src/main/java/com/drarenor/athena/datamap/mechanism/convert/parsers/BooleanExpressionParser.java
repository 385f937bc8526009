/*
 * Turns a condition whose left field has data_type boolean into a JavaScript equality expression:
 * the left field's path, then ==, then true or false. accept matches the data_type without regard
 * to case. parse then builds the expression text from the path that pathExpr gives for the left
 * data_name and the normalised right value.
 */
package com.drarenor.athena.datamap.mechanism.convert.parsers;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.datamap.mechanism.convert.JsExpression;
import com.drarenor.athena.datamap.mechanism.convert.JsExpressionParser;
import com.drarenor.athena.datamap.mechanism.support.BindingContext;
import com.drarenor.athena.mechanism.widgets.config.MechanismConditionConfig;

import org.springframework.stereotype.Service;

@Service
public class BooleanExpressionParser implements JsExpressionParser {

    @Override
    public boolean accept(MechanismConditionConfig config) {
        return "boolean".equalsIgnoreCase(config.getLeft().getData_type());
    }

    @Override
    public JsExpression parse(MechanismConditionConfig config, BindingContext context) throws DWBusinessException {
        StringBuilder sb = new StringBuilder();
        String op = config.getOpType();
        // Only "eq" is handled; any other opType, e.g. "gt", raises DWBusinessException instead of
        // producing a partial expression.
        switch (op) {
            case "eq":
                sb.append(pathExpr(config.getLeft().getData_name(), context))
                        .append(" == ")
                        .append(booleanLiteral(config.getRight().getTo().getValue()));
                break;
            default:
                throw new DWBusinessException("not support opType:" + op);
        }
        JsExpression jsExpression = new JsExpression();
        jsExpression.setExpression(sb.toString());
        return jsExpression;
    }

    /**
     * Null and Boolean values go through String.valueOf, so null gives "null" and Boolean.TRUE
     * gives "true". Other values are trimmed and matched without regard to case, e.g. " TRUE "
     * becomes "true". Anything else is rejected, so no arbitrary text reaches the expression.
     */
    private static String booleanLiteral(Object value) throws DWBusinessException {
        if (value == null || value instanceof Boolean) {
            return String.valueOf(value);
        }
        String text = value.toString().trim();
        if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
            return text.toLowerCase();
        }
        throw new DWBusinessException("value is not boolean:" + value);
    }
}
