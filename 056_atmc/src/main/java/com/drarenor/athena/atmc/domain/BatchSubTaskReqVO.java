package com.drarenor.athena.atmc.domain;

import lombok.Data;

/**
 * BatchSubTaskReqVO
 */
@Data
public class BatchSubTaskReqVO {

}
