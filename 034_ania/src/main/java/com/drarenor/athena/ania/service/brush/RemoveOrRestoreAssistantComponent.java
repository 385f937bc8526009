/*
 * Soft-removes and restores an assistant by flipping an availability flag on its own record and
 * then on its conversations. The assistant's type, read from the application-assistant relation,
 * decides which collection holds that record. Each method looks up the relation by assistantId and
 * branches on history or publish type. It then runs a conditional update that matches only records
 * in the opposite state, and touches conversations only when that update matched something. An id
 * with no relation, or with a type other than these two, is left unchanged; both methods run under
 * the @Lock aspect with a 30-second expiry.
 */
package com.drarenor.athena.ania.service.brush;

import com.drarenor.athena.ania.aspect.Lock;
import com.drarenor.athena.ania.common.enums.AssistantType;
import com.drarenor.athena.ania.mongo.domain.ApplicationAssistantRelation;
import com.drarenor.athena.ania.mongo.repository.AppAssistantRelationDao;
import com.drarenor.athena.ania.mongo.repository.AssistantMgDao;
import com.drarenor.athena.ania.mongo.repository.ConversationDao;
import com.drarenor.athena.ania.mongo.repository.FusionAssistantMgDao;
import com.mongodb.client.result.UpdateResult;

import java.util.Objects;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class RemoveOrRestoreAssistantComponent {

    @Resource
    private FusionAssistantMgDao fusionAssistantMgDao;
    @Resource
    private AssistantMgDao assistantMgDao;
    @Resource
    private ConversationDao conversationDao;
    @Resource
    private AppAssistantRelationDao appAssistantRelationDao;

    /**
     * 移除发布助理或历史助理
     * 发布助理：isAvailable置为false
     * 历史助理：status置为0
     * @param assistantId
     */
    @Lock(key = "", expire = 30_000)
    public void remove(String assistantId){
        // The relation is the only source of the assistant type, so with no relation found the
        // call returns without changing anything.
        ApplicationAssistantRelation assistantRelation = appAssistantRelationDao.findOne(new Query(Criteria.where("assistantId").is(assistantId)));
        if (Objects.isNull(assistantRelation)){
            return;
        }
        Integer assistantType = assistantRelation.getAssistantType();
        if (Objects.equals(AssistantType.HISTORY_ASSISTANT.getType(),assistantType)){
            // History assistants are matched on assistantCode and must currently have status 1, so
            // a repeated remove matches nothing and leaves conversations alone.
            UpdateResult updateResult = assistantMgDao.update(new Query(Criteria.where("assistantCode").is(assistantId).and("status").is(1)), new Update().set("status", 0));
            if (updateResult.getMatchedCount()>0L){
                // Conversations are linked through agentId; only those with status 1 are marked
                // unavailable, and their status field itself is not changed.
                conversationDao.update(new Query(Criteria.where("agentId").is(assistantId).and("status").is(1)), new Update().set("isAvailable",Boolean.FALSE));
            }
        }else if (Objects.equals(AssistantType.PUBLISH_ASSISTANT.getType(),assistantType)){
            // Publish assistants are matched on assistantId in the fusion assistant collection;
            // filtering on isAvailable true gives a matched count of zero when the assistant is
            // already removed.
            UpdateResult updateResult = fusionAssistantMgDao.update(new Query(Criteria.where("assistantId").is(assistantId).and("isAvailable").is(true)), new Update().set("isAvailable", Boolean.FALSE));
            if (updateResult.getMatchedCount()>0L){
                conversationDao.update(new Query(Criteria.where("agentId").is(assistantId).and("status").is(1)), new Update().set("isAvailable",Boolean.FALSE));
            }
        }
    }

    /**
     * 恢复发布助理或历史助理
     * 发布助理：isAvailable置为true
     * 历史助理：status置为1
     * @param assistantId
     */
    @Lock(key = "", expire = 30_000)
    public void restore(String assistantId){
        ApplicationAssistantRelation assistantRelation = appAssistantRelationDao.findOne(new Query(Criteria.where("assistantId").is(assistantId)));
        if (Objects.isNull(assistantRelation)){
            return;
        }
        Integer assistantType = assistantRelation.getAssistantType();
        if (Objects.equals(AssistantType.HISTORY_ASSISTANT.getType(),assistantType)){
            // Mirror of remove: only a history record at status 0 is flipped back to 1, so
            // restoring an active assistant is a no-op.
            UpdateResult updateResult = assistantMgDao.update(new Query(Criteria.where("assistantCode").is(assistantId).and("status").is(0)), new Update().set("status", 1));
            if (updateResult.getMatchedCount()>0L){
                // Unlike remove, there is no status filter here, so every conversation with this
                // agentId is set available again.
                conversationDao.update(new Query(Criteria.where("agentId").is(assistantId)), new Update().set("isAvailable",Boolean.TRUE));
            }
        }else if (Objects.equals(AssistantType.PUBLISH_ASSISTANT.getType(),assistantType)){
            // A publish assistant is restored only if it is currently unavailable; otherwise the
            // matched count is zero and conversations are untouched.
            UpdateResult updateResult = fusionAssistantMgDao.update(new Query(Criteria.where("assistantId").is(assistantId).and("isAvailable").is(false)), new Update().set("isAvailable", Boolean.TRUE));
            if (updateResult.getMatchedCount()>0L){
                conversationDao.update(new Query(Criteria.where("agentId").is(assistantId)), new Update().set("isAvailable",Boolean.TRUE));
            }
        }
    }

}
