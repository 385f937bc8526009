package com.drarenor.athena.atmc.application.dto.response.action;

import lombok.Data;

/**
 * ExecuteResultResp
 */
@Data
public class ExecuteResultResp {

}
