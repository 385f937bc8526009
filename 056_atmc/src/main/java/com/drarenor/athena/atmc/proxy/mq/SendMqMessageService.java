/*
 * Contract for sending a task-activity MQ message under an operator type, for a user.
 */
package com.drarenor.athena.atmc.proxy.mq;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.enentbus.subscriber.TaskActivityMqDTO;

/**
 * SendMqMessageService
 */
public interface SendMqMessageService {
    void send(String operatorType, TaskActivityMqDTO taskActivityMqDTO, AuthoredUser authoredUser);
}
