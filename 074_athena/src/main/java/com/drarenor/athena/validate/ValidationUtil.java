/*
 * Builds a field path from a bean-validation violation by skipping method and parameter nodes.
 */
package com.drarenor.athena.validate;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Path;

public class ValidationUtil {

    /**
     * 去掉方法名与参数名，只保留字段路径，如 save.arg0.name 转为 name
     */
    public static String transformFieldPath(ConstraintViolation<?> violation) {
        StringBuilder path = new StringBuilder();
        for (Path.Node node : violation.getPropertyPath()) {
            // In save.arg0.address.city, save is a METHOD node and arg0 a PARAMETER node, so
            // address.city remains.
            if (node.getKind() == jakarta.validation.ElementKind.METHOD || node.getKind() == jakarta.validation.ElementKind.PARAMETER) {
                continue;
            }
            if (path.length() > 0) {
                path.append('.');
            }
            path.append(node.getName());
        }
        // When every node is skipped, as for a violation on the parameter itself, the full path is
        // returned.
        return path.length() > 0 ? path.toString() : violation.getPropertyPath().toString();
    }
}
