/*
 * Holds a digital staff member's code, grade, function and category codes, plus an untyped
 * category name and a raw language map.
 */
package com.drarenor.athena.knowledgegraph.domain.digitalstaff;

import java.util.Map;
import lombok.Data;

@Data
public class DigitalStaff {

    private String code;

    private String gradeCode;

    private String functionCode;

    private String categoryCode;

    /**
     * Typed Object, so any JSON shape for the name is kept as it is.
     */
    private Object categoryName;

    private Map lang;
}
