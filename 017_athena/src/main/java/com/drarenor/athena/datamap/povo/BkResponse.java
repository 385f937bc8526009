/*
 * Lombok-backed lookup result; bkInfo is a raw List and rule an Object, so their contents are
 * unchecked.
 */
package com.drarenor.athena.datamap.povo;

import lombok.Data;

import java.util.List;

@Data
public class BkResponse {
    private String type;
    private String queryCode;
    private List bkInfo;
    private String entityName;
    private String bkConcat;
    private Object rule;
    private String productName;
}
