package com.drarenor.athena.apimgmt.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * The maintained sample texts of an API: request and response texts as JSON (sample type -> format -> text).
 */
@Data
@TableName("api_param_text")
public class ApiParamText implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Generated by the database on insert.
     */
    @TableId(value = "text_id", type = IdType.AUTO)
    private Long textId;

    /**
     * JSON kept as a string column; the DTOs carry it as a parsed JSON object.
     */
    @TableField("request_text")
    private String requestText;

    @TableField("response_text")
    private String responseText;

    @TableField("create_by")
    private String createBy;

    @TableField("create_time")
    private LocalDateTime createTime;
}
