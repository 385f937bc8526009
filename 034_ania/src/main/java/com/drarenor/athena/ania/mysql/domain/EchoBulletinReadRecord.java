/*
 * MyBatis-Plus row of echo_bulletin_read_record with a database-generated id (IdType.AUTO);
 * EchoGmcServiceImpl reads these rows by user and tenant to get the set of sids already read.
 */
package com.drarenor.athena.ania.mysql.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@TableName("echo_bulletin_read_record")
public class EchoBulletinReadRecord {

    @TableId(type = IdType.AUTO)
    private Long id;

    private String userId;

    private String tenantId;

    private String sid;
}
