package com.drarenor.athena.athenadeployer.domain.pageView.design;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 项目页面设定
 */
@Data
@Accessors(chain = true)
public class ProjectDetailDesign {

    /**
     * 状态选择启用
     */
    private Boolean enableDataState = false;

    /**
     * 相关状态列表
     */
    private List<ProjectDetailDataStateDesign> dataStates;

}
