/*
 * Describes a MySQL stored procedure parameter by its name, direction and value.
 */
package com.drarenor.athena.datamap.povo.monitorrule;

import lombok.Data;

/**
 * mysql存储过程参数
 */
@Data

public class ProcedureParam {
    private String param_name;

    /**
     *  {IN;OUT}
     */
    private String param_type;

    private String param_value;

}
