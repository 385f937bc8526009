/*
 * Holds one check item as a numeric id and five strings; Lombok @Data generates accessors named
 * after the snake_case fields, such as getCheck_id, plus equals, hashCode and toString.
 */
package com.drarenor.athena.dtdapp.pojo.vo;

import lombok.Data;

@Data
public class DorDodCheckItemVO {
    private Long check_id;

    private String check_type;

    private String check_item;

    private String check_result_type;

    private String need_check;

    private String check_result;
}
