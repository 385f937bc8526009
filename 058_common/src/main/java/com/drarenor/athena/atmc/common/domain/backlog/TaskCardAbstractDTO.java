package com.drarenor.athena.atmc.common.domain.backlog;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.List;
import java.util.Map;

/**
 * <p>Description: 需求单列表数据返回通用结构</p>
 */
@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class TaskCardAbstractDTO {

    /**
     * Primitive long, so it is 0, not null, when never set.
     */
    private long backlogId;

    private List<Map<String,Object>> checkItems;

    private Map<String,Object> summaryLayout;

    private Map<String,Object> error;

    private List<Map<String,Object>> todoItems;

    private String operation;

    private String summaryLayoutStr;

    private String historyMessage;

}
