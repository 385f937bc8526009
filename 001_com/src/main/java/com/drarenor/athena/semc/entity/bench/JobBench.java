/*
 * MyBatis-Plus entity for t_job_bench with an auto-increment id, tenant, name, label index,
 * template id, audit strings, delete flag and delete time.
 */
package com.drarenor.athena.semc.entity.bench;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

@TableName("t_job_bench")
@Data
public class JobBench implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;

    private Long parentId;

    private Boolean needDetermineHidden;

    /**
     * Self-typed list, so a JobBench can hold nested JobBench entries alongside its jobList of
     * JobBenchCustom items.
     */
    private List<JobBench> laneList;

    private List<JobBenchCustom> jobList;

    private String tenantId;

    private Integer labelIndex;

    private String name;

    private String createTime;

    private String modifyTime;

    private String createUserId;

    private String modifyUserId;

    private String delTime;

    private Integer delFlag;

    private String delUserId;

    private Long templateId;
}
