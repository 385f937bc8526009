package com.drarenor.athena.atmc.event;

import lombok.Data;

/**
 * EventFlowMqDTO
 */
@Data
public class EventFlowMqDTO {

}
