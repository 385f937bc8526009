/*
 * Request to withdraw a backlog entry: the backlog and performer, a comment, business document
 * keys, and per work item parameters held in nested ParamReqDTO entries; Lombok @Data gives both
 * classes accessors, equals, hashCode and toString.
 */
package com.drarenor.athena.atdm.action.dto.ptm;

import lombok.Data;

import java.util.List;
import java.util.Map;
import java.util.Set;

@Data
public class PtmWithdrawReqDTO {

    /**
     * 代办ID
     */
    private Long backlogId;

    /**
     * 执行者ID
     */
    private String performerId;

    /**
     * 执行者类型
     */
    private Integer performerType;

    /**
     * 批注
     */
    private String comment;

    /**
     * 业务单据唯一键
     */
    private List<String> uniKeys;

    /**
     * 参数相关信息[工作项Id、最新数据]
     */
    private List<ParamReqDTO> parameter;

    /**
     * 工作流数据变量key
     */
    private String dataVariableKey;

    /**
     * Each entry pairs one work item ID with its data rows and the IDs of following work items;
     * being a Set, repeated IDs collapse into one.
     */
    @Data
    public static class ParamReqDTO {
        /**
         * 工作项ID
         */
        private Long workItemId;

        /**
         * 數據
         */
        private List<Map<String, Object>> data;

        /**
         * 节点工作项ID
         */
        private Set<Long> nextWorkItemIdList;
    }
}
