package com.drarenor.athena.adt.domain.dto;

import lombok.Data;

import java.util.List;

/**
 * 同步消息运算所需过滤资料
 */
@Data
public class AgileDatFilterDTO {
    /**
     * 消息运算回传结果
     */
    private SnapDataInfoDTO snapDataDTO;
    /**
     * 快照：代表多轮关系中会拿到不同问题的结果
     */
    private String orgSnapshotId;
    /**
     * Id of this round's snapshot. orgSnapshotId links the rounds of one multi-round conversation,
     * and this id marks a single result within it.
     */
    private String snapshotId;
    /**
     * 错误码
     */
    private String message;
    /**
     * 流程代码
     */
    private List<String> transIds;
    /**
     * normal : push deliver
     * ppt : please generate ppt
     * 展示类型
     */
    private String showType;
}
