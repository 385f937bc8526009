/*
 * Groups one requirement's header fields and checker details with a list of DorDodCheckItemVO
 * rows. Because of @Accessors(chain = true), each generated setter returns this, so a whole result
 * can be filled in one chained expression.
 */
package com.drarenor.athena.dtdapp.pojo.vo;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.List;

@Data
@Accessors(chain = true)
public class DorDodCheckResultVO implements Serializable {
    private String sprint;
    private String batch_no;
    private String requirement_no;
    private String requirement_name;
    private String priority;
    private String architect_id;
    private String architect_name;
    /**
     * Stays null until set, and the Lombok setter stores the given list reference directly.
     */
    private List<DorDodCheckItemVO> check_item_info;
    private String checker_id;
    private String checker_name;
    private String trace_id;
    private String status;
}
