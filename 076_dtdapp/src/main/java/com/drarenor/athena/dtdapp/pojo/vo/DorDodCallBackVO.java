package com.drarenor.athena.dtdapp.pojo.vo;

import java.util.List;

import lombok.Data;

@Data
public class DorDodCallBackVO {
    /**
     * Field names use snake case and bind to keys spelled the same way.
     */
    private String trace_id;
    private String checker_id;
    /**
     * "1": the DoR passed, so the matching DoD checks are opened.
     */
    private String flag;
    private List<DorDodCheckItemVO> check_item_info;
}
