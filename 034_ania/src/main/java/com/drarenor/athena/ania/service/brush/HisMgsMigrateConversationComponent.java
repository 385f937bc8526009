/*
 * Migrates historical chat messages between each active assistant account and each peer account
 * from the ania_message collection into per-user conversations, giving them descending indexes.
 * migrate picks the assistants. assistantMigrateConversationMessage finds each assistant's peers
 * and counts their messages in the time window. syncMigrateConversationMessage resolves or creates
 * the conversation, reserves an index range, then pulls pages newest-first through
 * syncMigrateMessage, which writes each message via saveHisConversationMessage. Afterwards the
 * conversation's max and read index are set to the stored message count, and resetMessageIndex
 * renumbers stored messages when needed, while a Redis key marks a run as in progress.
 */
package com.drarenor.athena.ania.service.brush;

import cn.hutool.json.JSONUtil;

import com.drarenor.athena.ania.aspect.Lock;
import com.drarenor.athena.ania.common.ImConstants;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.entity.ImMessageLog;
import com.drarenor.athena.ania.mongo.domain.AgileDataResultLog;
import com.drarenor.athena.ania.mongo.domain.AsaKnowledgeMessage;
import com.drarenor.athena.ania.mongo.domain.Assistant;
import com.drarenor.athena.ania.mongo.domain.Conversation;
import com.drarenor.athena.ania.mongo.domain.ConversationMessage;
import com.drarenor.athena.ania.mongo.domain.MessageFeedback;
import com.drarenor.athena.ania.mongo.repository.AgileDataResultLogMgDao;
import com.drarenor.athena.ania.mongo.repository.AsaKnowledgeMessageDao;
import com.drarenor.athena.ania.mongo.repository.AssistantDao;
import com.drarenor.athena.ania.mongo.repository.ConversationMessageDao;
import com.drarenor.athena.ania.mongo.repository.ConversationMessageSearchMgDao;
import com.drarenor.athena.ania.mongo.repository.MessageFeedbackMgDao;
import com.drarenor.athena.ania.service.conversation.ConversationIndexService;
import com.drarenor.athena.ania.service.conversation.ConversationMessageService;
import com.drarenor.athena.ania.service.message.HisConversationMessageService;
import com.drarenor.athena.ania.util.BaseUseUtils;
import com.drarenor.athena.ania.util.EventMessageUtils;
import com.drarenor.athena.ania.util.RedisUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.aggregation.AggregationOperation;
import org.springframework.data.mongodb.core.aggregation.AggregationResults;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Component;

@Component
public class HisMgsMigrateConversationComponent {
    private static final Logger log = LoggerFactory.getLogger(HisMgsMigrateConversationComponent.class);
    private static final String COLLECTION_NAME = "ania_message";
    private static final String MSG_TIMES_TAMP = "msgTimestamp";
    /**
     * Set to "1" with a two-hour expiry while migrate runs and deleted in its finally block; the
     * expiry bounds how long the flag survives if that delete is never reached.
     */
    public static final String HIS_MGS_MIGRATE_KEY = "ANIA:MessageMigrateAgoraService:Migrate:STATUS";
    @Resource
    private AssistantDao assistantDao;
    /**
     * Source of the raw IM records: every aggregation and find against ania_message goes through
     * this template, while conversation data goes through the DAOs.
     */
    @Resource
    private MongoTemplate semcMessageMongoTemplate;
    @Resource
    private ConversationMessageDao conversationMessageDao;
    @Resource
    private ConversationMessageService conversationMessageService;
    @Resource
    private HisConversationMessageService hisConversationMessageService;
    @Resource
    private ConversationIndexService conversationIndexService;
    @Resource
    private ConversationMessageSearchMgDao conversationMessageSearchMgDao;
    @Resource
    private AgileDataResultLogMgDao agileDataResultLogMgDao;
    @Resource
    private MessageFeedbackMgDao messageFeedbackMgDao;
    @Resource
    private AsaKnowledgeMessageDao asaKnowledgeMessageDao;
    /**
     * Assistant code that migrate skips, alongside the literal code "asadatest".
     */
    @Value("${assistant.designerLegworkCode}")
    private String legworkCode;
    /**
     * Batch size for reading source messages and for renumbering; page counts are derived as n /
     * 200 + 1, so 450 messages give 3 pages and exactly 400 also give 3, the last one empty.
     */
    private static final int PAGE_SIZE = 200;

    /**
     * Migrates one assistant code, or every assistant when the code is blank, covering messages
     * stamped strictly after startTimestamp (0 when null) and strictly before the moment the run
     * starts. Any exception is logged and swallowed, so callers never see a failure, and the
     * in-progress key is removed in every case.
     */
    @Lock(key = "MessageMigrateAgoraService:Migrate", expire = 300000L)
    public void migrate(String assistantCode, Long startTimestamp) {
        try {
            RedisUtils.cacheStrData(HIS_MGS_MIGRATE_KEY, "1", 2L, TimeUnit.HOURS);
            // The window's upper bound is fixed once here, so every assistant and peer in this run
            // shares the same end time.
            long timestamp = System.currentTimeMillis();
            List<Assistant> assistantList = StringUtils.isNotBlank(assistantCode) ? this.assistantDao.findAllByAssistantCode(assistantCode) : this.assistantDao.findAll();
            // Only assistants with a non-blank accid and status 1 are kept; when two share an
            // assistant code, the later one in the list replaces the earlier.
            Map<String, Assistant> assistantMap = assistantList.stream().filter(item -> StringUtils.isNotBlank(item.getAccid()) && Objects.equals(1, item.getStatus())).collect(Collectors.toMap(Assistant::getAssistantCode, Function.identity(), (existing, replacement) -> replacement));
            log.info("migrate start assistantMap:{}", assistantMap);
            long totalCount = 0L;
            for (Assistant assistant : assistantMap.values()) {
                if (!Objects.equals(this.legworkCode, assistant.getAssistantCode()) && !"asadatest".equals(assistant.getAssistantCode())) {
                    long migrateNum = this.assistantMigrateConversationMessage(assistant, startTimestamp, timestamp);
                    totalCount += migrateNum;
                }
            }
            log.info("HisMgsMigrateConversationComponent.migrate end totalCount:{}", totalCount);
        } catch (Exception e) {
            log.error("HisMgsMigrateConversationComponent.migrate is error", e);
        } finally {
            RedisUtils.deleteCacheStrData(HIS_MGS_MIGRATE_KEY);
        }

    }

    /**
     * Processes every peer account that ever exchanged messages with this assistant and returns
     * the number of messages inserted for all of them. A peer is only synced when it has at least
     * one message in the window, and a start after endTime skips every peer.
     */
    private long assistantMigrateConversationMessage(Assistant assistant, Long startTimestamp, long endTime) {
        Set<String> assistantAllAccId = this.getAssistantAllAccId(assistant);
        long totalCount = 0L;
        if (CollectionUtils.isNotEmpty(assistantAllAccId)) {
            for (String userAccount : assistantAllAccId) {
                long startTime = 0L;
                if (Objects.nonNull(startTimestamp)) {
                    startTime = startTimestamp;
                }

                if (startTime <= endTime) {
                    long count = this.count(assistant.getAccid(), userAccount, startTime, endTime);
                    log.info("migrate ing assistantCode:{},userAccount:{}, serviceAccId:{},count:{}", new Object[]{assistant.getAssistantCode(), userAccount, assistant.getAccid(), count});
                    if (count > 0L) {
                        long migrateNum = this.syncMigrateConversationMessage(assistant, userAccount, count, startTime, endTime);
                        totalCount += migrateNum;
                    }
                }
            }
        }

        return totalCount;
    }

    /**
     * Returns the msgidServer values carried by more than one source message between the two
     * accounts in the window; two records both holding id X yield {X}. Both time bounds are
     * exclusive, matching count and syncMigrateMessage, and an empty set comes back when nothing
     * repeats.
     */
    public Set<String> findDuplicateMessageIds(String serviceAccId, String userAccId, long startTime, long endTime) {
        Criteria timeCriteria = Criteria.where("msgTimestamp").lt(endTime).gt(startTime);
        Criteria userCriteria = new Criteria();
        userCriteria.orOperator(new Criteria[]{Criteria.where("fromAccount").is(userAccId), Criteria.where("toAccount").is(userAccId)});
        Criteria serviceCriteria = new Criteria();
        serviceCriteria.orOperator(new Criteria[]{Criteria.where("fromAccount").is(serviceAccId), Criteria.where("toAccount").is(serviceAccId)});
        timeCriteria.andOperator(new Criteria[]{userCriteria, serviceCriteria});
        // Pipeline: filter by window and accounts, group by msgidServer counting rows, keep groups
        // with count above 1, and project the group key back out as msgidServer.
        Aggregation aggregation = Aggregation.newAggregation(new AggregationOperation[]{Aggregation.match(timeCriteria), Aggregation.group(new String[]{"msgidServer"}).count().as("count"), Aggregation.match(Criteria.where("count").gt(1)), Aggregation.project(new String[0]).and("_id").as("msgidServer")});
        AggregationResults<Document> results = this.semcMessageMongoTemplate.aggregate(aggregation, "ania_message", Document.class);
        return CollectionUtils.isNotEmpty(results.getMappedResults()) ? (Set)results.getMappedResults().stream().map((doc) -> {
            return doc.getString("msgidServer");
        }).collect(Collectors.toSet()) : new HashSet();
    }

    /**
     * Copies one user's history with the assistant into that user's conversation and returns how
     * many messages were inserted. count is the number of source messages in the window, and
     * nothing is written when no conversation can be resolved.
     */
    private long syncMigrateConversationMessage(Assistant assistant, String userAccount, long count, long startTime, long endTime) {
        Conversation conversation = getConversation(assistant, userAccount);
        if (Objects.isNull(conversation)) {
            return 0L;
        }
        long num = this.conversationMessageDao.countMessageByConversationId(conversation.getConversationId());
        boolean existMessage = num > 0L;
        // Migrated messages take indexes from maxIndex downward, newest first, above the num
        // already stored; 10 existing and 450 incoming give maxIndex 460, so the newest migrated
        // message gets 460 and, if all are inserted, the oldest gets 11.
        long maxIndex = count + num;
        // The conversation's max index is set to the reserved top before any message is written.
        conversationIndexService.resetMaxIndex(conversation.getUserId(), new Long(maxIndex).intValue(), conversation.getConversationId());
        boolean repeatedMigration = false;
        if (existMessage){
            // Migrated messages are written with source 1, so finding any such message means the
            // conversation was migrated before, which switches syncMigrateMessage to its
            // update-or-insert mode.
            long source = this.conversationMessageDao.count(new Query(Criteria.where("source").is(1).and("conversationId").is(conversation.getConversationId())));
            repeatedMigration = source > 0;
        }

        Set<String> duplicateMessageIds = this.findDuplicateMessageIds(assistant.getAccid(), userAccount, startTime, endTime);
        // page only bounds the loop: a page can hold more than PAGE_SIZE messages because of the
        // boundary handling, and when a page comes back empty, -1 becomes the next upper bound.
        long page = count / PAGE_SIZE + 1L;
        long runMaxIndex = maxIndex;
        long queryEndTime = endTime;
        // each page continues below the oldest timestamp of the previous page
        for(int i = 0; i < page; ++i) {
            Pair<Long, Long> lastMessage = this.syncMigrateMessage(duplicateMessageIds, assistant, conversation, runMaxIndex, repeatedMigration, userAccount, startTime,  queryEndTime);
            // The next window's upper bound is this page's oldest timestamp, and the bound is
            // exclusive. A full page also takes every message stamped at that exact millisecond,
            // so none of them is left out of the next window.
            queryEndTime = lastMessage.getKey();
            // runMaxIndex ends one below the last index inserted, so maxIndex - runMaxIndex counts
            // inserted messages; existing ones that were only updated are not counted.
            runMaxIndex = lastMessage.getValue();
        }

        long migrateNum = maxIndex - runMaxIndex;
        log.info("syncMigrateConversationMessage end assistantCode:{},userAccount:{}, serviceAccId:{},count:{},migrateCount:{}", new Object[]{assistant.getAssistantCode(), userAccount, assistant.getAccid(), count, migrateNum});
        Query query = new Query(Criteria.where("conversationId").is(conversation.getConversationId()));
        // The total is read again from storage because duplicates may have been deleted or
        // skipped, and the max and read index are then set to that actual total.
        num = this.conversationMessageDao.count(query);
        if (num > 0L) {
            conversationIndexService.resetMaxIndex(conversation.getUserId(), new Long(num).intValue(), conversation.getConversationId());
            conversationIndexService.resetReadIndex(conversation.getUserId(), conversation.getConversationId(), new Long(num).intValue());
        }
        // Renumbering runs when older messages already existed or when the stored total differs
        // from the source count, since then the indexes no longer run 1..num; 450 source rows with
        // 2 skipped duplicates leave indexes 450..3 and num 448, which get renumbered to 448..1.
        if (existMessage || count != num) {
            this.resetMessageIndex(conversation, maxIndex, num);
        }
        return migrateNum;
    }

    /**
     * Renumbers the conversation's messages from num down to 1 in descending createTime order,
     * considering only those with index at most maxIndex. Paging uses a createTime cursor, each
     * page reading the next PAGE_SIZE messages strictly older than the last one seen. Only changed
     * messages are saved and mirrored to the search collection by messageId; three messages
     * created at 30, 20 and 10 get 3, 2 and 1.
     */
    private void resetMessageIndex(Conversation conversation, long maxIndex, long num) {
        long page = num / PAGE_SIZE + 1L;
        long currentTimeMillis = System.currentTimeMillis();
        long index = num;
        for(int i = 0; i < page; ++i) {
            Query query = new Query(Criteria.where("conversationId").is(conversation.getConversationId()).and("createTime").lt(currentTimeMillis).and("index").lte(maxIndex));
            query.with(Sort.by(new Sort.Order[]{Sort.Order.desc("createTime")}));
            query.limit(PAGE_SIZE);
            List<ConversationMessage> conversationMessages = this.conversationMessageDao.findList(query);

            for (ConversationMessage message : conversationMessages) {
                // Moving the cursor to each message's createTime makes the next page start
                // strictly below the oldest message of this one.
                currentTimeMillis = message.getCreateTime();
                // Messages already at the right index are not written, so running this over an
                // already contiguous conversation saves nothing.
                if ((int)index != message.getIndex()) {
                    message.setIndex((int)index);
                    this.conversationMessageDao.save(message);
                    this.conversationMessageSearchMgDao.update(new Query(Criteria.where("messageId").is(message.getMessageId())), (new Update()).set("index", message.getIndex()));
                }

                --index;
            }
        }

    }

    /**
     * Collects every account that appears opposite the assistant in any source message, by
     * grouping distinct fromAccount/toAccount pairs where the assistant is on either side. The
     * assistant's own accid is removed at the end, which drops messages it sent to itself, and an
     * empty set comes back when it has no messages.
     */
    private Set<String> getAssistantAllAccId(Assistant assistant) {
        Aggregation agg = Aggregation.newAggregation(new AggregationOperation[]{Aggregation.match((new Criteria()).orOperator(new Criteria[]{Criteria.where("fromAccount").is(assistant.getAccid()), Criteria.where("toAccount").is(assistant.getAccid())})), Aggregation.group(new String[]{"fromAccount", "toAccount"}), Aggregation.project(new String[]{"fromAccount", "toAccount"})});
        AggregationResults<Document> results = this.semcMessageMongoTemplate.aggregate(agg, "ania_message", Document.class);
        Set<String> allAccIds = new HashSet();
        if (CollectionUtils.isNotEmpty(results.getMappedResults())) {
            for (Document doc : results) {
                String fromAccount = doc.getString("fromAccount");
                String toAccount = doc.getString("toAccount");
                // Whichever side of the pair is not the assistant is the peer.
                if (assistant.getAccid().equals(fromAccount)) {
                    allAccIds.add(toAccount);
                } else {
                    allAccIds.add(fromAccount);
                }
            }

            allAccIds.remove(assistant.getAccid());
        }

        return allAccIds;
    }

    /**
     * Resolves the target conversation from one source message between the two accounts whose ext
     * has a userId other than "integration" and at least one of tenantId, targetTenantId or
     * routerKey. The tenant comes from tenantId, falling back to targetTenantId and then routerKey
     * when blank. When both user and tenant are present, an existing conversation for the
     * assistant code is reused or a new one is created; otherwise null is returned and the peer is
     * skipped.
     */
    private Conversation getConversation(Assistant assistant, String userAccount) {
        Criteria criteria = Criteria.where("msgExt.userId").exists(true).ne("integration");
        Criteria userCriteria = new Criteria();
        userCriteria.orOperator(new Criteria[]{Criteria.where("fromAccount").is(userAccount), Criteria.where("toAccount").is(userAccount)});
        Criteria serviceCriteria = new Criteria();
        serviceCriteria.orOperator(new Criteria[]{Criteria.where("fromAccount").is(assistant.getAccid()), Criteria.where("toAccount").is(assistant.getAccid())});
        Criteria tenant = new Criteria();
        tenant.orOperator(new Criteria[]{Criteria.where("msgExt.tenantId").exists(true), Criteria.where("msgExt.targetTenantId").exists(true), Criteria.where("msgExt.routerKey").exists(true)});
        criteria.andOperator(new Criteria[]{userCriteria, serviceCriteria, tenant});
        Query query = new Query(criteria);
        ImMessageLog messageLog = this.semcMessageMongoTemplate.findOne(query, ImMessageLog.class, "ania_message");
        String finaUserId = null;
        String finaTenantId = null;
        if (Objects.nonNull(messageLog)) {
            finaUserId = MapUtils.getString(messageLog.getMsgExt(), "userId");
            finaTenantId = MapUtils.getString(messageLog.getMsgExt(), "tenantId");
            if (StringUtils.isBlank(finaTenantId)) {
                finaTenantId = MapUtils.getString(messageLog.getMsgExt(), "targetTenantId");
            }

            if (StringUtils.isBlank(finaTenantId)) {
                finaTenantId = MapUtils.getString(messageLog.getMsgExt(), "routerKey");
            }
        }

        if (StringUtils.isNotBlank(finaUserId) && StringUtils.isNotBlank(finaTenantId)) {
            Conversation conversation = this.hisConversationMessageService.queryConversation(assistant.getAssistantCode(), finaUserId, finaTenantId);
            if (Objects.isNull(conversation)) {
                conversation = this.hisConversationMessageService.creatConversation(assistant, finaUserId, finaTenantId);
            }

            return conversation;
        } else {
            return null;
        }
    }

    /**
     * Counts source messages between the two accounts with msgTimestamp strictly inside
     * (startTime, endTime); the filter is the same as syncMigrateMessage's, so it counts the rows
     * the paging loop walks.
     */
    private long count(String serviceAccId, String userAccId, long startTime, long endTime) {
        Criteria criteria = new Criteria();
        Criteria userCriteria = new Criteria();
        userCriteria.orOperator(new Criteria[]{Criteria.where("fromAccount").is(userAccId), Criteria.where("toAccount").is(userAccId)});
        Criteria serviceCriteria = new Criteria();
        serviceCriteria.orOperator(new Criteria[]{Criteria.where("fromAccount").is(serviceAccId), Criteria.where("toAccount").is(serviceAccId)});
        criteria.andOperator(new Criteria[]{userCriteria, serviceCriteria});
        Query query = new Query(criteria);
        query.addCriteria(Criteria.where("msgTimestamp").lt(endTime).gt(startTime));
        return this.semcMessageMongoTemplate.count(query, "ania_message");
    }

    /**
     * Reads the next page of source messages newest-first below endTime and writes them into the
     * conversation with descending indexes starting at maxIndex. Returns the page's oldest
     * msgTimestamp, or -1 when the page is empty, paired with the next free index, which stays
     * maxIndex when nothing was inserted.
     */
    private Pair<Long,Long> syncMigrateMessage(Set<String> duplicateMessageIds, Assistant assistant, Conversation conversation, long maxIndex,boolean repeatedMigration, String userAccount, long startTime, long endTime) {
        Criteria criteria = new Criteria();
        Criteria userCriteria = new Criteria();
        userCriteria.orOperator(new Criteria[]{Criteria.where("fromAccount").is(userAccount), Criteria.where("toAccount").is(userAccount)});
        Criteria serviceCriteria = new Criteria();
        serviceCriteria.orOperator(new Criteria[]{Criteria.where("fromAccount").is(assistant.getAccid()), Criteria.where("toAccount").is(assistant.getAccid())});
        criteria.andOperator(new Criteria[]{userCriteria, serviceCriteria});
        Query query = new Query(criteria);
        query.addCriteria(Criteria.where("msgTimestamp").lt(endTime).gt(startTime));
        query.with(Sort.by(Sort.Direction.DESC, new String[]{"msgTimestamp"}));
        query.limit(PAGE_SIZE);
        List<ImMessageLog> messageLogList = this.semcMessageMongoTemplate.find(query, ImMessageLog.class, "ania_message");
        long indexTime = -1L;
        long index = maxIndex;
        if (CollectionUtils.isNotEmpty(messageLogList)) {
            // The last element is the oldest because of the descending sort.
            indexTime = messageLogList.get(messageLogList.size() - 1).getMsgTimestamp();
            if (messageLogList.size() >= PAGE_SIZE) {
                // Replacing the rows at the boundary timestamp with a query for all of them can
                // push the page past PAGE_SIZE: 200 rows whose last three share timestamp T, with
                // five rows at T in all, become 197 plus 5, giving 202.
                long boundaryTime = indexTime;
                // The result is copied into an ArrayList before removeIf, so the removal does not
                // depend on which list type the template returned.
                messageLogList = new ArrayList<>(messageLogList);
                messageLogList.removeIf(item -> Objects.equals(boundaryTime, item.getMsgTimestamp()));
                Query boundaryQuery = new Query(criteria);
                boundaryQuery.addCriteria(Criteria.where("msgTimestamp").is(boundaryTime));
                messageLogList.addAll(this.semcMessageMongoTemplate.find(boundaryQuery, ImMessageLog.class, "ania_message"));
            }
            // In a repeat run, an id known to be duplicated in the source has every stored message
            // with that messageId deleted, not only in this conversation, and is reinserted. Other
            // ids are looked up in this conversation and either refreshed in place, keeping their
            // index, or inserted when absent.
            if (repeatedMigration){
                for (ImMessageLog imMessageLog : messageLogList) {
                    ConversationMessage conversationMessage = null;
                    if (CollectionUtils.isNotEmpty(duplicateMessageIds) && duplicateMessageIds.contains(imMessageLog.getMsgidServer())) {
                        this.conversationMessageDao.delete(new Query(Criteria.where("messageId").is(imMessageLog.getMsgidServer())));
                    } else {
                        conversationMessage = this.conversationMessageDao.findByMessageId(conversation.getConversationId(), imMessageLog.getMsgidServer());
                    }
                    if (Objects.isNull(conversationMessage)){
                        conversationMessage = saveHisConversationMessage(assistant, conversation, imMessageLog, index);
                        // The next index comes from the saved message, so an insert at 460 leaves
                        // 459 for the next one.
                        index = conversationMessage.getIndex() - 1;
                    }else{
                        buildStreamContent(conversationMessage);
                        this.conversationMessageService.updateMessage(conversationMessage);
                    }
                }
            }else{
                // On a first run, a duplicated id is skipped when findByMessageId already finds it
                // in the conversation, and every other id is inserted without a lookup.
                for (ImMessageLog imMessageLog : messageLogList) {
                    if (CollectionUtils.isNotEmpty(duplicateMessageIds) && duplicateMessageIds.contains(imMessageLog.getMsgidServer())) {
                        ConversationMessage conversationMessage = this.conversationMessageDao.findByMessageId(conversation.getConversationId(), imMessageLog.getMsgidServer());
                        if (Objects.nonNull(conversationMessage)) {
                            continue;
                        }
                    }

                    ConversationMessage conversationMessage = this.saveHisConversationMessage(assistant, conversation, imMessageLog, index);
                    index = conversationMessage.getIndex() - 1;
                }
            }
        }

        return Pair.of(indexTime, index);
    }

    /**
     * Builds a conversation message from one source record and passes it to
     * hisConversationMessageService.sendMessage. userType is 2 when the assistant sent it and 1
     * otherwise, and createTime is the source msgTimestamp. source 1 marks it as migrated, which
     * syncMigrateConversationMessage checks to detect repeat runs, and the returned object carries
     * the index it was given.
     */
    private ConversationMessage saveHisConversationMessage(Assistant assistant, Conversation conversation, ImMessageLog imMessageLog, Long index) {
        ConversationMessage conversationMessage = ConversationMessage.builder().conversationId(conversation.getConversationId()).agentId(conversation.getAgentId()).messageId(imMessageLog.getMsgidServer()).userId(conversation.getUserId()).tenantId(conversation.getTenantId()).userType(imMessageLog.getFromAccount().equals(assistant.getAccid()) ? 2 : 1).msgType(imMessageLog.getMsgType()).msgBody(imMessageLog.getMsgBody()).ext(imMessageLog.getMsgExt()).msgExt(JSONUtil.toJsonStr(imMessageLog.getMsgExt())).status(1).sectionId(conversation.getSectionId()).source(1).index(index.intValue()).createTime(imMessageLog.getMsgTimestamp()).build();
        buildStreamContent(conversationMessage);
        hisConversationMessageService.sendMessage(conversationMessage);
        return conversationMessage;
    }


    /**
     * Fills an empty content list and leaves existing content alone. Custom messages load the
     * knowledge record named by contentId in the body and let EventMessageUtils build the content.
     * Text messages get one map whose "type" entry is the TEXT message type and whose entry under
     * that same type name holds the text. Other types, blank ids or text, and a missing record
     * leave content unset, and any exception is logged and swallowed so the caller still saves or
     * updates the message.
     */
    private void buildStreamContent(ConversationMessage conversationMessage){
        try {
            if (CollectionUtils.isNotEmpty(conversationMessage.getContent())){
                return;
            }
            if (ImConstants.ImMsgTypeEnum.CUSTOM.getTypeChar().equalsIgnoreCase(conversationMessage.getMsgType())){
                String contentId = MapUtils.getString(conversationMessage.getMsgBody(),"contentId");
                if (StringUtils.isNotBlank(contentId)){
                    Optional<AsaKnowledgeMessage> knowledgeMessage = asaKnowledgeMessageDao.findById(contentId);
                    knowledgeMessage.ifPresent(message -> EventMessageUtils.buildStreamContent(conversationMessage,message));
                }
            }else if (ImConstants.ImMsgTypeEnum.TEXT.getTypeChar().equalsIgnoreCase(conversationMessage.getMsgType())){
                String text = MapUtils.getString(conversationMessage.getMsgBody(), "text");
                if (StringUtils.isNotBlank(text)){
                    Map<String,Object> textContent = new HashMap<>(2);
                    textContent.put("type",SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType());
                    textContent.put(SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType(),text);
                    conversationMessage.setContent(Lists.newArrayList(textContent));
                }
            }
        }catch (Exception e){
           log.error("buildStreamContent is error",e);
        }
    }


    /**
     * Copies the feedback held in the AgileDataResultLog entry whose msgidServer equals this
     * message's id. Feedback type 0 becomes 1 and type 1 becomes 2; any other type, or no entry,
     * writes nothing. Failures are logged with the message as JSON and swallowed.
     */
    public void migrateFeedBack(ConversationMessage hisConversationMessage) {
        try {
            Query query = Query.query(Criteria.where("msgidServer").is(hisConversationMessage.getMessageId()));
            AgileDataResultLog dataResultLog = this.agileDataResultLogMgDao.findOne(query);
            if (Objects.nonNull(dataResultLog)) {
                MessageFeedback messageFeedback = MessageFeedback.builder().conversationId(hisConversationMessage.getConversationId()).messageId(hisConversationMessage.getMessageId()).build();
                if (Objects.equals(0, dataResultLog.getFeedbackType())) {
                    messageFeedback.setFeedbackType(1);
                } else if (Objects.equals(1, dataResultLog.getFeedbackType())) {
                    messageFeedback.setFeedbackType(2);
                    String answerOpinion = dataResultLog.getAnswerOpinion();
                    String checkOpinions = dataResultLog.getCheckOpinions();
                    // Detail is built only for type 2 with non-blank checkOpinions: "3,5" becomes
                    // feedbackDetailTypes [3, 5], and answerOpinion is added as
                    // feedbackDetailContent only in this case. A non-numeric entry makes
                    // Integer.valueOf throw, which the outer catch logs, so nothing is saved for
                    // that message.
                    if (StringUtils.isNotBlank(checkOpinions)) {
                        String[] split = checkOpinions.split(",");
                        Map<String, Object> feedbackDetail = new HashMap<>();
                        if (ArrayUtils.isNotEmpty(split)) {
                            List<Integer> collect = Arrays.stream(split).map(Integer::valueOf).collect(Collectors.toList());
                            feedbackDetail.put("feedbackDetailTypes", collect);
                        }
                        if (StringUtils.isNotBlank(answerOpinion)) {
                            feedbackDetail.put("feedbackDetailContent", answerOpinion);
                        }
                        messageFeedback.setFeedbackDetail(feedbackDetail);
                    }
                }
                // The feedback type is stored on the message itself, while the separate
                // MessageFeedback record is saved only when it has detail.
                if (Objects.nonNull(messageFeedback.getFeedbackType())) {
                    hisConversationMessage.setFeedback(messageFeedback.getFeedbackType());
                    this.conversationMessageDao.save(hisConversationMessage);
                    if (MapUtils.isNotEmpty(messageFeedback.getFeedbackDetail())) {
                        this.messageFeedbackMgDao.save(messageFeedback);
                    }
                }
            }
        } catch (Exception e) {
            log.error("migrateFeedBack is error hisConversationMessage:{}", BaseUseUtils.toJsonString(hisConversationMessage),e);
        }
    }


}
