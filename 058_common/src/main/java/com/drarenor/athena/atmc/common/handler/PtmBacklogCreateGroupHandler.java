package com.drarenor.athena.atmc.common.handler;

import lombok.Data;

/**
 * PtmBacklogCreateGroupHandler
 */
@Data
public class PtmBacklogCreateGroupHandler {

}
