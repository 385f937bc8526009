/*
 * MyBatis-Plus entity for table bpm_workitem_appendix that holds an error code and an email per
 * id.
 */
package com.drarenor.athena.atmc.common.domain;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * BpmWorkitemAppendix
 */
@Data
@TableName("bpm_workitem_appendix")
public class BpmWorkitemAppendix {
    private Long id;
    private String errorCode;
    private String email;
}
