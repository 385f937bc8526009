/*
 * Records that a user in a tenant has read the bulletin identified by sid; MyBatis-Plus derives
 * the table name from the class.
 */
package com.drarenor.athena.agiledataecho.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;

@Data
public class EchoBulletinReadRecord {

    @TableId(type = IdType.AUTO)
    private Long id;

    private String userId;

    private String tenantId;

    /**
     * 已读公告的sid
     */
    private String sid;
}
