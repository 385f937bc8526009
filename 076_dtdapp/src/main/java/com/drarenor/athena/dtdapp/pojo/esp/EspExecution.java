/*
 * Lombok data holder that pairs a code with a sql_code and a description.
 */
package com.drarenor.athena.dtdapp.pojo.esp;

import lombok.Data;

@Data
public class EspExecution {
    private String code;
    private String sql_code;
    private String description;
}
