package com.drarenor.athena.dtdapp.pojo.vo.ztkanban;

import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtProject;
import lombok.Data;

import java.util.List;

/**
 * <p>
 * 禅道项目表 ZtProjectVO
 */
@Data
public class ZtProjectVO extends ZtProject {

    /**
     * 总需求数
     */
    private Integer total_demand;

    /**
     * 已完成需求数
     */
    private Integer completed_demand;

    /**
     * 剩余需求数
     */
    private Integer residue;

    /**
     * 冲刺列表
     */
    private List<ZtProject> sprint_list;
}
