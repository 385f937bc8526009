package com.drarenor.athena.dtdapp.pojo.dto.ztkanban;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * <p> 任务查询条件 </p>
 **/
@Data
public class queryTaskReq implements Serializable {
    private Integer deptId; // 部门id
    private Integer programId; // 项目集id
    private Integer projectId; // 项目id
    private List<Integer> projectIdList; // 项目id列表
    /**
     * yyyy-MM-dd strings sort and compare correctly as plain text.
     */
    private String startTime; // 开始日期 yyyy-MM-dd
    private String endTime; // 结束日期 yyyy-MM-dd
}
