/*
 * ERP name string with a string-keyed map of NameValue entries.
 */
package com.drarenor.athena.domain.erp;

import java.util.Map;
import lombok.Data;

@Data
public class Erp2FormDTO {

    private Map<String,NameValue> data;

    private String erp;
}
