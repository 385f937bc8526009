/*
 * Counts the pages in one paged execution: total, succeeded and failed.
 */
package com.drarenor.athena.cdme.pojo.dto;

import lombok.Data;

/**
 * 分页发起执行的结果: 总页数、成功与失败页数
 */
@Data
public class ProcessPageDto {

    private int total;

    private int success;

    private int fail;
}
