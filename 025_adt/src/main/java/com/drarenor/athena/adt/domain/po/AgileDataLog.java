/*
 * Maps one row of agile_data_log through MyBatis-Plus. Each row records who asked (user and
 * tenant), from which terminal, source and application, the question and its outcome, its timing
 * and the product version. Lombok @Data generates the accessors, equals/hashCode and toString.
 */
package com.drarenor.athena.adt.domain.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * Row of agile_data_log: one question and how it was answered.
 */
@Data
@TableName(value = "agile_data_log")
public class AgileDataLog {

    /**
     * IdType.AUTO leaves the key to the table's auto-increment column, and MyBatis-Plus writes the
     * generated id back onto the object after an insert.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    private String userId;

    private String userName;

    private String tenantId;

    private String tenantName;

    private String terminal;

    private Long generateSerialNo;

    private String snapshotId;

    private String question;

    /**
     * 1 answered, 2 failed
     */
    private int success;

    private String sourceCode;

    private String sourceName;

    private String applicationCode;

    private String applicationName;

    private String logSaveSuccess;

    private String errorAnswer;

    private LocalDateTime createTime;

    private LocalDateTime answerTime;

    private Long resSecTime;

    private String productVersion;
}
