/*
 * Stores and reads one appendix row per card, keyed by the card id, and turns the stored type into
 * a localized reply message. Both add methods write through the same save, so workflow workitem
 * ids and PTM backlog ids share one key space, and a later write replaces the earlier row. Reads
 * go by primary key, singly or in batch. translateReplyTaskMessage resolves the message text
 * through the Spring-managed MessageUtils.
 */
package com.drarenor.athena.atmc.common.service.bpmworkitemappendix.impl;

import com.drarenor.athena.atmc.common.domain.BpmWorkitemAppendix;
import com.drarenor.athena.atmc.common.enums.WorkitemAppendixType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import com.drarenor.athena.atmc.common.dao.BpmWorkitemAppendixMapper;
import com.drarenor.athena.atmc.common.service.bpmworkitemappendix.BpmWorkitemAppendixService;
import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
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

    @Autowired
    private BpmWorkitemAppendixMapper bpmWorkitemAppendixMapper;

    @Override
    public BpmWorkitemAppendix addReplyTaskByBpmWorkItemId(WorkitemAppendixType type, Long bpmWorkItemId, String message, String executor) {
        return save(type, bpmWorkItemId, message);
    }

    @Override
    public BpmWorkitemAppendix addReplyTaskByPtmBacklogId(WorkitemAppendixType type, Long ptmBacklogId, String message, String executor) {
        return save(type, ptmBacklogId, message);
    }

    /**
     * 附加信息以卡片id为主键：类型记在 error_code，联系人（邮箱）记在 email；同一卡片再次添加时更新
     */
    private BpmWorkitemAppendix save(WorkitemAppendixType type, Long id, String message) {
        BpmWorkitemAppendix appendix = new BpmWorkitemAppendix();
        appendix.setId(id);
        appendix.setErrorCode(type.getValue());
        appendix.setEmail(message);
        // The existence check decides between insert and updateById. The update rewrites the
        // existing row's error code and email with the new values.
        if (bpmWorkitemAppendixMapper.selectById(id) == null) {
            bpmWorkitemAppendixMapper.insert(appendix);
        } else {
            bpmWorkitemAppendixMapper.updateById(appendix);
        }
        return appendix;
    }

    @Override
    public BpmWorkitemAppendix getByBacklogId(Long backlogId) {
        return bpmWorkitemAppendixMapper.selectById(backlogId);
    }

    @Override
    public BpmWorkitemAppendix getByPtmBacklogId(Long ptmBacklogId) {
        return bpmWorkitemAppendixMapper.selectById(ptmBacklogId);
    }

    @Override
    public ReplyTaskMessageDTO getReplyTaskMessage(Long backlogId) {
        BpmWorkitemAppendix appendix = getByBacklogId(backlogId);
        // A card with no appendix gives null rather than a message, so callers must handle a
        // missing reply.
        return appendix == null ? null : translateReplyTaskMessage(appendix.getErrorCode());
    }

    @Override
    public List<BpmWorkitemAppendix> getByBacklogIdBatch(List<Long> ids) {
        // A null or empty id list returns a new empty list without querying the database.
        return CollectionUtils.isEmpty(ids) ? new ArrayList<>() : bpmWorkitemAppendixMapper.selectBatchIds(ids);
    }

    @Override
    public Map<Long, String> getTaskCardAppendixMessage(List<Long> ids) {
        // Maps each found appendix id to its translated message; ids that have no row are simply
        // absent from the map.
        return getByBacklogIdBatch(ids).stream().collect(Collectors.toMap(BpmWorkitemAppendix::getId,
                appendix -> translateReplyTaskMessage(appendix.getErrorCode()).getMessage()));
    }
}
