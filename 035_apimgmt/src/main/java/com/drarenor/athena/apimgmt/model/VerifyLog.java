package com.drarenor.athena.apimgmt.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * One review step of an API version: who did it, the status it led to, the comment.
 */
@Data
@TableName("verify_log")
public class VerifyLog implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * Id of the StandardApiVersion this review step belongs to.
     */
    @TableField("api_ver_id")
    private Long apiVerId;

    /**
     * Long here, while StandardApiVersion keeps the status code as Integer; convert before
     * comparing the two.
     */
    @TableField("approved_status")
    private Long approvedStatus;

    @TableField("verify_acct")
    private String verifyAcct;

    @TableField("comment")
    private String comment;

    @TableField("verify_time")
    private LocalDateTime verifyTime;
}
