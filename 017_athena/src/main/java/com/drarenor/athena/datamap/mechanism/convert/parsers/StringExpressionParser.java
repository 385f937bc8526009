/*
 * Turns a string-typed condition into a JavaScript equality test between the left field's path and
 * a single-quoted literal. Only opType eq is handled, and the right value is escaped before
 * quoting so it cannot end the literal early.
 */
package com.drarenor.athena.datamap.mechanism.convert.parsers;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.datamap.mechanism.convert.JsExpression;
import com.drarenor.athena.datamap.mechanism.convert.JsExpressionParser;
import com.drarenor.athena.datamap.mechanism.support.BindingContext;
import com.drarenor.athena.mechanism.widgets.config.MechanismConditionConfig;

import org.springframework.stereotype.Service;

/**
 * <p>
 *     StringExpressionParser
 * </p >
 *
 */
@Service
public class StringExpressionParser implements JsExpressionParser {
    @Override
    public boolean accept(MechanismConditionConfig config) {
        return "string".equalsIgnoreCase(config.getLeft().getData_type());
    }

    @Override
    public JsExpression parse(MechanismConditionConfig config, BindingContext context) throws DWBusinessException {
        StringBuilder sb = new StringBuilder();
        String op = config.getOpType();
        switch (op) {
            case "eq":
                // The value goes inside single quotes, e.g. O'Brien becomes 'O\'Brien'. A null
                // value becomes the quoted text 'null', not a JavaScript null.
                sb.append(pathExpr(config.getLeft().getData_name(), context))
                        .append(" == '")
                        .append(escapeJs(config.getRight().getTo().getValue()))
                        .append("'");
                break;
            default:
                throw new DWBusinessException("not support opType:" + op);
        }
        JsExpression jsExpression = new JsExpression();
        jsExpression.setExpression(sb.toString());
        return jsExpression;
    }

    /**
     * Escapes backslashes, both quote kinds, control characters below 0x20 and U+2028/U+2029, so
     * the result stays a single valid string literal. The same routine appears in
     * DateExpressionParser.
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
}
