package com.drarenor.athena.athenadeployer.domain.pageView.work;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 项目明细信息
 */
@Data
@Accessors(chain = true)
public class ProjectDetailWork {
    /**
     * 启动数据收集
     */
    private Boolean enableDataState;

    /**
     * 标的物
     */
    private List<String> subjectMatter;

    /**
     * 标的物属性
     */
    private List<String> subjectMatterProperties;

    /**
     * 角色焦點
     */
    private List<String> roleAttention;

    /**
     * 前置作业人员(含变革)
     */
    private List<String> prePerformer;

    /**
     * 采集数据状态
     */
    private List<ProjectDetailDataStateWork> dataStates;
}
