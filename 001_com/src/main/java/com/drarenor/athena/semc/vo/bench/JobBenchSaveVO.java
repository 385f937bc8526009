/*
 * Holds input for saving a workbench's lane links: a required benchId, an optional benchIdList for
 * several benches, a record id, lane ids and a label index.
 */
package com.drarenor.athena.semc.vo.bench;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * Only benchId is constrained, and only when validation runs; both lists may be null.
 */
@Data
public class JobBenchSaveVO implements Serializable {

    /**
     * 关联工作台ID
     */
    @NotNull(message = "benchId cannot be empty")
    private Long benchId;

    //关联工作台ID-多选
    private List<Long> benchIdList;

    /**
     * 主键
     */
    private Long id;

    /**
     * 泳道ID
     */
    private List<Long> systemIdList;

    /**
     * 标签索引
     */
    private Integer labelIndex;
    

}
