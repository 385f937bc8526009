package com.drarenor.athena.semc.dto.portal;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 查询告警标签列表
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class QueryLabelReq implements Serializable {
    /**
     * 查询主键
     */
    private List<Long> labelIdList;
    /**
     * 系统标记，0是用户自定义标签，1是系统内置标签
     */
    private List<Integer> systemFlag;
    /**
     * 生效状态
     */
    private Integer validStatus;
    /**
     * 标签key，模糊匹配
     */
    private String labelKey;
}
