/*
 * MyBatis-Plus entity for table t_third_message_read_info, holding one record of a user reading a
 * message from a third-party application. Lombok generates the accessors, equals/hashCode, both
 * constructors and the builder. The all-args constructor takes its arguments in the order the
 * fields are declared.
 */
package com.drarenor.athena.semc.entity.message;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 第三方应用消息统计信息
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@TableName("t_third_message_read_info")
public class ThirdMessageReadInfo implements Serializable {

    /**
     * The fixed serial version lets instances serialized earlier still be read after fields
     * change; changing the number makes them unreadable.
     */
    private static final long serialVersionUID = 194751258793104874L;

    /**
     * With IdType.AUTO, leave id null on insert so the database's auto-increment column assigns
     * it.
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    /**
     * 消息唯一标识id
     */
    private String messageId;
    /**
     * 应用id(qc保存)
     */
    private String messageAppId;
    /**
     * 应用code(qc保存)
     */
    private String messageAppCode;
    /**
     * 阅读人
     */
    private String readUser;

    /**
     * 原始阅读人姓名
     */
    private String readSourceUser;

    /**
     * 保存时间
     */
    private String createTime;

    private String tenantId;

}
