/*
 * Form field with key, name, a raw untyped lang map and NameValue options.
 */
package com.drarenor.athena.domain.erp;

import java.util.List;
import java.util.Map;
import lombok.Data;

@Data
public class Erp2FormField {

    private Map lang;

    private String key;

    private String name;

    private List<NameValue> options;
}
