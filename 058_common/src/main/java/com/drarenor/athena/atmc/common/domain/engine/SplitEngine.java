package com.drarenor.athena.atmc.common.domain.engine;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 上游拆单子流程返回结果对象
 *
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class SplitEngine {

    /**
     * 上游拆单返回 流程引擎流程ID 集合
     */
    @Builder.Default
    private List<Long> flowEngineIds = new ArrayList<>();

    /**
     * 上游拆单返回 流程引擎 项目任务ID 集合
     */
    @Builder.Default
    private List<Long> ptmIds = new ArrayList<>();

}
