/*
 * MyBatis-Plus entity for t_sync_job_history: an auto-increment id plus appId, an integer
 * syncType, a content string and a string createTime.
 */
package com.drarenor.athena.semc.entity.bench;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

@TableName("t_sync_job_history")
@Data
public class SyncJobHistory implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;

    private String appId;

    private Integer syncType;

    private String content;

    private String createTime;
}
