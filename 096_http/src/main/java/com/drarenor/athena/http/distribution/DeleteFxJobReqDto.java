/*
 * Request body for deleting a job: aah001 plus a lock flag.
 */
package com.drarenor.athena.http.distribution;

import lombok.Data;

/**
 * 删除任务请求参数
 */
@Data
public class DeleteFxJobReqDto {
    private String aah001;

    /** 锁标志 */
    private Integer aahlock;
}
