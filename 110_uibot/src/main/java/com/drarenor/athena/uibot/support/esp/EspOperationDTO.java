package com.drarenor.athena.uibot.support.esp;

import lombok.Data;

import java.util.Map;

/**
 	   "operationMap": {
        "sample1_query": {
            "operation": "query",
            "program": "MB10",
            "layout": {
                "layout_item": [
                    {
                        "idx": 1,
                        "columnName": "empId",
                        "name": "员工编号",
                        "type": "char"
                    },
                    {
                        "idx": 2,
                        "columnName": "name",
                        "name": "员工名字",
                        "type": "char"
                    },
                    {
                        "idx": 3,
                        "columnName": "age",
                        "name": "员工年龄",
                        "type": "int"
                    }
                ]
            }
        }
    }
 */

@Data
public class EspOperationDTO {

    /**
     * Keyed by operation name; each value holds operation, program and a layout of indexed
     * columns, as in the example above.
     */
    private Map<String,Object> operationMap;


}
