package com.drarenor.athena.atmc.common.service.bpmworkitemappendix.impl;

import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.atmc.common.domain.backlog.ReplyTaskMessageDTO;

/**
 * BpmWorkitemAppendixServiceImpl
 */
public class BpmWorkitemAppendixServiceImpl {

    private static final String REPLY_TASK_MESSAGE_PREFIX = "reply.task.message.";

    /**
     * The message of an appendix type comes from the i18n key reply.task.message.&lt;type&gt;.
     */
    public static ReplyTaskMessageDTO translateReplyTaskMessage(String type) {
        MessageUtils messageUtils = SpringUtil.getBean(MessageUtils.class);
        return new ReplyTaskMessageDTO(type, messageUtils.getMessage(REPLY_TASK_MESSAGE_PREFIX + type));
    }
}
