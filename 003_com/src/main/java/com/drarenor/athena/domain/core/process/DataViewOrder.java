/*
 * Lombok data bean; order is primitive, so an unset value defaults to 0.
 */
package com.drarenor.athena.domain.core.process;

import lombok.Data;

@Data
public class DataViewOrder {

    private String schema;

    private String table_path;

    private String orderType;

    private int order;
}
