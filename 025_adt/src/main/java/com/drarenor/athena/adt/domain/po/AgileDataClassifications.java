package com.drarenor.athena.adt.domain.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

/**
 * Row of agile_data_classifications: one suggested question class of an answer, in sort order.
 */
@Data
@TableName(value = "agile_data_classifications")
public class AgileDataClassifications {

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    /**
     * Stored as a Long, while request DTOs carry messageId as a String.
     */
    private Long messageId;

    private String tenantId;

    private String userId;

    private String classCode;

    private String className;

    /**
     * sort is primitive, so an unset sort is inserted as 0.
     */
    private int sort;

    private Date createDate;
}
