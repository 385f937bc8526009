package com.drarenor.athena.datamap.mechanism.checkhandlers;

import com.drarenor.athena.mechanism.common.MechanismCheckType;
import com.drarenor.athena.mechanism.widgets.CheckWidget;

import org.springframework.stereotype.Service;

@Service
public class EqCheckHandler implements CheckHandler{
    @Override
    public boolean accept(CheckWidget checkWidget) {
        // The type is matched case-insensitively, so "EQ" and "eq" both select this handler.
        return MechanismCheckType.eq.name().equalsIgnoreCase(checkWidget.getType());
    }

    @Override
    public String expression(CheckWidget checkWidget) {
        // The left operand's data type wins; the right one is used only when the left has none, so
        // mixed types follow the left side.
        String fieldType = checkWidget.getLeft().getData_type();
        if (null == fieldType) {
            fieldType = checkWidget.getRight().getData_type();
        }
        StringBuilder sb = new StringBuilder();
        // For string fields both data names are wrapped in double quotes, so they compare as
        // literals; other types emit the bare names.
        if ("string".equalsIgnoreCase(fieldType)) {
            sb.append("\"").append(checkWidget.getLeft().getData_name()).append("\"")
                    .append(" == ")
                    .append("\"").append(checkWidget.getRight().getData_name()).append("\"");
        } else {
            sb.append(checkWidget.getLeft().getData_name())
                    .append(" == ")
                    .append(checkWidget.getRight().getData_name());
        }
        return sb.toString();
    }
}
