/*
 * Pairs a task summary with a list of tasks as one serializable response; Lombok generates its
 * accessors and both constructors, and the fields stay null until they are set.
 */
package com.drarenor.athena.dtdapp.pojo.vo.ztkanban;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class ZtTaskRespVO implements Serializable {

    private static final long serialVersionUID = 7728293194657897109L;

    private ZtTaskSummaryVO taskSummary; // 任务概览

    private List<ZtTaskVO> taskList; // 任务列表
}
