/*
 * Groups one composition id with a list of composition codes and a list of ActivityCompositionVO
 * entries; Lombok generates the accessors.
 */
package com.drarenor.athena.knowledgegraph.task.model;

import lombok.Data;

import java.util.List;

@Data
public class ActivityCompositionData {
    /**
     * 组合id
     */
    private String compositionId;
    /**
     * 组合code
     */
    private List<String> compositionCodes;

    /**
     * 组合列表
     */
    private List<ActivityCompositionVO> compositions;
}
