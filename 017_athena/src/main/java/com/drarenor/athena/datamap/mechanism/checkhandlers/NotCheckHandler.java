/*
 * Spring service that renders a notEq check widget as an expression saying the left and right data
 * names differ, using !=.
 */
package com.drarenor.athena.datamap.mechanism.checkhandlers;

import com.drarenor.athena.mechanism.common.MechanismCheckType;
import com.drarenor.athena.mechanism.widgets.CheckWidget;

import org.springframework.stereotype.Service;

@Service
public class NotCheckHandler implements CheckHandler{
    @Override
    public boolean accept(CheckWidget checkWidget) {
        // The type name is matched ignoring case, so NOTEQ or noteq are accepted too.
        return MechanismCheckType.notEq.name().equalsIgnoreCase(checkWidget.getType());
    }

    @Override
    public String expression(CheckWidget checkWidget) {
        String fieldType = checkWidget.getLeft().getData_type();
        // The right side's data type is read only when the left has none; if both are null the
        // string test below is false and the else branch runs.
        if (null == fieldType) {
            fieldType = checkWidget.getRight().getData_type();
        }
        StringBuilder sb = new StringBuilder();
        // String fields emit the bare data names as the other types do, so the fields' values are
        // compared.
        if ("string".equalsIgnoreCase(fieldType)) {
            sb.append(checkWidget.getLeft().getData_name())
                    .append(" != ")
                    .append(checkWidget.getRight().getData_name());
        } else {
            sb.append(checkWidget.getLeft().getData_name())
                    .append(" != ")
                    .append(checkWidget.getRight().getData_name());
        }
        // For data names a and b the result is a != b.
        return sb.toString();
    }
}
