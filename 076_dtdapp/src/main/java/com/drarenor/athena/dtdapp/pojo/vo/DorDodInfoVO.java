/*
 * Holds one requirement's people and audit data with four DorDodCheckItem lists, split by
 * developer or qc and by dor or dod. Without @Accessors, its Lombok setters return void.
 */
package com.drarenor.athena.dtdapp.pojo.vo;

import com.drarenor.athena.dtdapp.pojo.entity.DorDodCheckItem;
import lombok.Data;

import java.util.Date;
import java.util.List;

@Data
public class DorDodInfoVO {
    //迭代
    private String sprint;
    private String batch_no;
    private String requirement_no;
    private String requirement_name;
    private String priority;
    private String architect_id;
    private String architect_name;
    private String developer_id;
    private String developer_name;
    private String qc_id;
    private String qc_name;
    /**
     * These lists hold entity objects rather than DorDodCheckItemVO.
     */
    private List<DorDodCheckItem> develop_dor_info;
    private List<DorDodCheckItem> develop_dod_info;
    private List<DorDodCheckItem> qc_dor_info;
    private List<DorDodCheckItem> qc_dod_info;
    private String create_by;
    /**
     * The generated getter returns the stored mutable Date instance itself.
     */
    private Date create_time;
    private Date update_time;
    private String trace_id;
}
