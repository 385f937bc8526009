/*
 * Response data that holds only a list of task DTOs.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.Data;

import java.util.List;

/**
 * 返回实体
 */
@Data
public class PtmCheckSupportCrossBkWithdrawRespDTO {
    private List<PtmTaskDTO> taskList;
}
