package com.drarenor.athena.atmc.message.eventbus.subscriber;

import lombok.Data;

/**
 * AbstractRecordMsgSubscriber
 */
@Data
public class AbstractRecordMsgSubscriber {

}
