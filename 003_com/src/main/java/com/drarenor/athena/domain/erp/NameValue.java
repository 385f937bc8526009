/*
 * Name and value strings with a raw, untyped lang map.
 */
package com.drarenor.athena.domain.erp;

import java.util.Map;
import lombok.Data;

@Data
public class NameValue {

    private String value;

    private Map lang;

    private String name;
}
