/*
 * Holds one row of the dor_dod_check_result table, recording the outcome of a single DOR or DOD
 * check item for one requirement in a sprint. MyBatis-Plus maps the class to that table, and the
 * id is an auto-increment key filled in by the database on insert.
 */
package com.drarenor.athena.dtdapp.pojo.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.Date;

/**
 * Lombok generates getters, setters, equals, hashCode and toString; chain = true makes each setter
 * return this, so calls like setSprint(...).setCheck_type(...) can be chained.
 */
@Data
@Accessors(chain = true)
@TableName("dor_dod_check_result")
public class DorDodCheckResult implements Serializable {
    /**
     * A fixed UID keeps already serialized instances readable after fields are added, since the
     * computed default would change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键ID
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * Sprint编号
     */
    private String sprint;
    /**
     * 需求来源-批号
     */
    private String batch_no;
    /**
     * 需求编号
     */
    private String requirement_no;
    /**
     * 需求名称
     */
    private String requirement_name;
    /**
    * 需求优先级
    */
    private String priority;

    /**
     * 检核项ID
     */
    private Long check_id;
    /**
     * 检核类型(DOR/DOD)
     */
    private String check_type;
    /**
     * 检核项名称
     */
    private String check_item;
    /**
     * 检核执行类型
     */
    private String check_result_type;
    /**
     * 是否需要该类检核
     */
    private String need_check;
    /**
     * 检核结果
     */
    private String check_result;
    /**
     * 检查人id
     */
    private String checker_id;
    /**
     * 检查人名称
     */
    private String checker_name;

    /**
     * 创建时间
     */
    private Date create_time;
    /**
     * 更新时间
     */
    private Date update_time;
    /**
     * 检核状态
     */
    private String status;
    /**
    * 接口调用的traceId
    */
    private String trace_id;
    /**
     * These fields have no annotation, so, like the rest, they map by field name.
     */
    private String audit_status;
    private Date audit_time;

}
