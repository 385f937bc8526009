/*
 * Represents one person's row on the task board: account, name and role, that person's
 * ZtTaskTotalVO totals and a list of ZtTaskProjectVO task details.
 */
package com.drarenor.athena.dtdapp.pojo.vo.ztkanban;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <p> 任务看板 </p>
 **/
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ZtTaskVO implements Serializable {
    /**
     * Default Java serialization also writes the nested totals and list elements, so those types
     * must be Serializable as well.
     */
    private static final long serialVersionUID = 7828354838600128306L;
    /**
     * 人员唯一标识
     */
    private String account;
    /**
     * 人员姓名
     */
    private String realname;
    /**
     * 人员角色
     */
    private String role;
    /**
     * 任务汇总
     */
    private ZtTaskTotalVO taskTotal;
    /**
     * 任务明细
     */
    private List<ZtTaskProjectVO> userTaskList;

}
