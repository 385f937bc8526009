package com.galritor.agile.framework.meta.dto;

import lombok.Data;

/**
 * 分页请求
 */
@Data
public class JaPageReqDTO {

    /**
     * 页码
     */
    private int pageNumber = 1;

    /**
     * 每页条数
     */
    private int pageSize = 10;
}
