package com.drarenor.athena.atmc.constant;

import lombok.Data;

/**
 * EventFlowMqTypeEnum
 */
@Data
public class EventFlowMqTypeEnum {

}
