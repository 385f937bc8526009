/*
 * Defines parsers that each turn one mechanism condition into a JS expression: a caller checks
 * accept before calling parse. pathExpr builds the script path that reads a field, from either the
 * task data map or the current control's parent row.
 */
package com.drarenor.athena.datamap.mechanism.convert;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.datamap.mechanism.support.BindingContext;
import com.drarenor.athena.mechanism.common.JsExpressionType;
import com.drarenor.athena.mechanism.widgets.config.MechanismConditionConfig;

/**
 * Turns one condition into a JS expression; each implementation handles one left data type.
 */
public interface JsExpressionParser {

    boolean accept(MechanismConditionConfig config);

    JsExpression parse(MechanismConditionConfig config, BindingContext context) throws DWBusinessException;

    /**
     * 字段在脚本中的取值路径：任务数据或当前控件所在行
     */
    default String pathExpr(String dataName, BindingContext context) {
        // For dataName qty this gives taskData['qty'] when the context type is taskData, and
        // currentControl.parent.get('qty').value for any other type.
        if (JsExpressionType.taskData == context.getJsExpressionType()) {
            return "taskData['" + dataName + "']";
        }
        return "currentControl.parent.get('" + dataName + "').value";
    }
}
