package com.drarenor.athena.executionengine.constant;

import org.apache.commons.lang3.StringUtils;

public class FieldNameConstant {

    /**
     * The root of the execution input: an empty prefix or "$".
     */
    public static boolean isValidInputParamPath(String path) {
        // A null path also counts as the root, since isEmpty is true for null.
        return StringUtils.isEmpty(path) || "$".equals(path);
    }
}
