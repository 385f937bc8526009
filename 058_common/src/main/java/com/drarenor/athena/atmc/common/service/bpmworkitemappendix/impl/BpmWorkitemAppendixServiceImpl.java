package com.drarenor.athena.atmc.common.service.bpmworkitemappendix.impl;

import com.drarenor.athena.atmc.common.domain.BpmWorkitemAppendix;
import com.drarenor.athena.atmc.common.enums.WorkitemAppendixType;
import java.util.List;
import java.util.Map;
import com.drarenor.athena.atmc.common.service.bpmworkitemappendix.BpmWorkitemAppendixService;
import org.springframework.stereotype.Service;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.atmc.common.domain.backlog.ReplyTaskMessageDTO;

/**
 * BpmWorkitemAppendixServiceImpl
 */
@Service
public class BpmWorkitemAppendixServiceImpl implements BpmWorkitemAppendixService {

    private static final String REPLY_TASK_MESSAGE_PREFIX = "reply.task.message.";

    /**
     * The message of an appendix type comes from the i18n key reply.task.message.&lt;type&gt;.
     */
    public static ReplyTaskMessageDTO translateReplyTaskMessage(String type) {
        MessageUtils messageUtils = SpringUtil.getBean(MessageUtils.class);
        return new ReplyTaskMessageDTO(type, messageUtils.getMessage(REPLY_TASK_MESSAGE_PREFIX + type));
    }

    @Override
    public BpmWorkitemAppendix addReplyTaskByBpmWorkItemId(WorkitemAppendixType type, Long bpmWorkItemId, String message, String executor) {
        throw new UnsupportedOperationException("BpmWorkitemAppendixService.addReplyTaskByBpmWorkItemId");
    }

    @Override
    public BpmWorkitemAppendix addReplyTaskByPtmBacklogId(WorkitemAppendixType type, Long ptmBacklogId, String message, String executor) {
        throw new UnsupportedOperationException("BpmWorkitemAppendixService.addReplyTaskByPtmBacklogId");
    }

    @Override
    public BpmWorkitemAppendix getByBacklogId(Long backlogId) {
        throw new UnsupportedOperationException("BpmWorkitemAppendixService.getByBacklogId");
    }

    @Override
    public BpmWorkitemAppendix getByPtmBacklogId(Long ptmBacklogId) {
        throw new UnsupportedOperationException("BpmWorkitemAppendixService.getByPtmBacklogId");
    }

    @Override
    public ReplyTaskMessageDTO getReplyTaskMessage(Long backlogId) {
        throw new UnsupportedOperationException("BpmWorkitemAppendixService.getReplyTaskMessage");
    }

    @Override
    public List<BpmWorkitemAppendix> getByBacklogIdBatch(List<Long> ids) {
        throw new UnsupportedOperationException("BpmWorkitemAppendixService.getByBacklogIdBatch");
    }

    @Override
    public Map<Long, String> getTaskCardAppendixMessage(List<Long> ids) {
        throw new UnsupportedOperationException("BpmWorkitemAppendixService.getTaskCardAppendixMessage");
    }
}
