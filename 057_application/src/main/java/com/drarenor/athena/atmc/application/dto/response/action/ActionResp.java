package com.drarenor.athena.atmc.application.dto.response.action;

import lombok.Data;

/**
 * ActionResp
 */
@Data
public class ActionResp {

}
