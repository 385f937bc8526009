package com.drarenor.athena.atmc.application.dto.response.backlog;

import lombok.Data;

/**
 * PtmWorkItemDetailResp
 */
@Data
public class PtmWorkItemDetailResp {

}
