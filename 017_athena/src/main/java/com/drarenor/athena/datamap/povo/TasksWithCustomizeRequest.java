/*
 * Serializable request that selects tasks by application and a list of execution types; Lombok
 * generates the accessors.
 */
package com.drarenor.athena.datamap.povo;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 获取任务请求,支持application
 */
@Data
public class TasksWithCustomizeRequest implements Serializable {

    /**
     * A fixed id keeps serialized instances readable after the class changes.
     */
    private static final long serialVersionUID = 8813173028300425737L;
    //应用
    private String application;
    //类型
    private List<String> executeTypeList;
}
