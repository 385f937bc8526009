package com.drarenor.athena.semc.event.dto;

import com.drarenor.athena.semc.common.enums.DataChangeTypeEnum;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 数据改变 事件 详情
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class NewsChangeEventDTO {

    /**
     * 数据改变类型
     */
    private DataChangeTypeEnum dataChangeType;
    /**
     * 历史消息公告主数据类型ID
     */
    private List<Long> oldNewsTypeIdList;
    /**
     * 最新的消息公告类型ID
     */
    private Long currentNewsTypeId;

}
