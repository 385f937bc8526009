/*
 * Writes and reads IM message logs in the ania_message collection through the
 * semcMessageMongoTemplate bean, which @Resource looks up by that field name. Most reads select
 * one conversation: the user account and the assistant account must each appear as either
 * fromAccount or toAccount, so messages in both directions are returned, newest first on
 * msgTimestamp. Other reads page backwards in time with a strict msgTimestamp upper bound. The
 * updates find a document by msgidServer and change a single field.
 */
package com.drarenor.athena.ania.mapper.mongo;

import com.drarenor.athena.ania.entity.ImMessageLog;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.BulkOperations;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.aggregation.AggregationOperation;
import org.springframework.data.mongodb.core.aggregation.AggregationResults;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

@Repository
public class MessageMongoMapper {
    @Resource
    private MongoTemplate semcMessageMongoTemplate;
    private static final String COLLECTION_NAME = "ania_message";

    public void message(ImMessageLog imMessageLog){
        // An unordered bulk holding a single insert; nothing is written until execute runs.
        BulkOperations operations = this.semcMessageMongoTemplate.bulkOps(BulkOperations.BulkMode.UNORDERED, COLLECTION_NAME);
            operations.insert(imMessageLog);
        operations.execute();
    }

    /**
     * 查询用户最新的消息
     * @param userId 用户ID
     * @param num 条数
     * @param assistantAccount 助手账号
     * @param sessionId 会话ID，为空时不按会话过滤
     * @return 按消息时间倒序的消息列表
     */
    public List<ImMessageLog> getLatestMessages(String userId, Integer num, String assistantAccount,String sessionId) {
        Query query = new Query();
        Criteria criteria = new Criteria();
        Criteria userCriteria = new Criteria();
        // Either side of the message may be the user. The assistant criteria below work the same
        // way, and the two are ANDed, so only messages between this user and this assistant pass.
        userCriteria.orOperator(Criteria.where("fromAccount").is(userId), Criteria.where("toAccount").is(userId));
        Criteria assistantCriteria = new Criteria();
        assistantCriteria.orOperator(Criteria.where("fromAccount").is(assistantAccount), Criteria.where("toAccount").is(assistantAccount));
        if (StringUtils.isNotBlank(sessionId)){
            Criteria sessionCriteria = new Criteria();
            // Filters on the sessionId nested inside msgExt. When sessionId is blank the session
            // is ignored and messages from every session of the pair are returned.
            sessionCriteria.and("msgExt.sessionId").is(sessionId);
            criteria.andOperator(userCriteria, assistantCriteria,sessionCriteria);
        }else {
            criteria.andOperator(userCriteria, assistantCriteria);
        }
        query.addCriteria(criteria);
        query.with(Sort.by(Sort.Order.desc("msgTimestamp")));
        // num is unboxed to int, so it must not be null. Because the sort comes first, the newest
        // num messages are kept.
        query.limit(num);

        List<ImMessageLog> mapList = this.semcMessageMongoTemplate.find(query, ImMessageLog.class, COLLECTION_NAME);
        return mapList;
    }

    public List<ImMessageLog> getLatestMessages(String from ,String to,Integer limit) {
        Query query = new Query();
        // Unlike the overload above, only messages sent from from to to are returned; replies in
        // the other direction are left out.
        query.addCriteria(Criteria.where("fromAccount").is(from));
        query.addCriteria(Criteria.where("toAccount").is(to));
        query.with(Sort.by(Sort.Order.desc("msgTimestamp")));
        query.limit(limit);
        return this.semcMessageMongoTemplate.find(query, ImMessageLog.class, COLLECTION_NAME);
    }
    /**
     * Same pairing as the four-argument getLatestMessages with no session filter: the newest limit
     * messages between the user and the assistant, in either direction.
     */
    public List<ImMessageLog> get2WayLatestMessages(String userId, String assistantAccount, Integer limit) {
        Query query = new Query();
        Criteria criteria = new Criteria();
        Criteria userCriteria = new Criteria();
        userCriteria.orOperator(Criteria.where("fromAccount").is(userId), Criteria.where("toAccount").is(userId));
        Criteria assistantCriteria = new Criteria();
        assistantCriteria.orOperator(Criteria.where("fromAccount").is(assistantAccount), Criteria.where("toAccount").is(assistantAccount));
        criteria.andOperator(userCriteria, assistantCriteria);
        query.addCriteria(criteria);
        query.with(Sort.by(Sort.Order.desc("msgTimestamp")));
        query.limit(limit);

        List<ImMessageLog> mapList = this.semcMessageMongoTemplate.find(query, ImMessageLog.class, COLLECTION_NAME);
        return mapList;
    }
    /**
     * Takes a raw list of msgidServer values. There is no limit, so every matching message is
     * returned, newest first.
     */
    public List<ImMessageLog> queryMessageByIds(List msgidServers) {
        Query query = new Query();
        Criteria criteria = new Criteria();
        criteria.andOperator(Criteria.where("msgidServer").in(msgidServers));
        query.addCriteria(criteria);
        query.with(Sort.by(Sort.Order.desc("msgTimestamp")));

        List<ImMessageLog> mapList = this.semcMessageMongoTemplate.find(query, ImMessageLog.class, COLLECTION_NAME);
        return mapList;
    }

    public ImMessageLog queryMessageById(String msgidServer) {
        Query query = new Query();
        Criteria criteria = new Criteria();
        criteria.andOperator(Criteria.where("msgidServer").is(msgidServer));
        query.addCriteria(criteria);
        // No sort is applied, so if several documents share msgidServer, any one of them may be
        // returned. Returns null when none match.
        ImMessageLog imMessageLog = semcMessageMongoTemplate.findOne(query, ImMessageLog.class, COLLECTION_NAME);
        return imMessageLog;
    }

    public Set<String> getAllAccid() {
        // 构建聚合操作
        Aggregation agg = Aggregation.newAggregation(
                Aggregation.group("fromAccount", "toAccount"), // 按 fromAccount 和 toAccount 分组
                Aggregation.project("fromAccount", "toAccount") // 选择要返回的字段
        );

        // 执行聚合查询
        AggregationResults<Document> results = semcMessageMongoTemplate.aggregate(agg, COLLECTION_NAME, Document.class);

        // 处理查询结果
        List<String> aacids = new ArrayList<>();
        Set setAccid = new HashSet();
        // Each result is one distinct fromAccount/toAccount pair. The project stage exposes the
        // grouped keys as top-level fields, so they can be read by name.
        for (Document doc : results) {
            String fromAccount = doc.getString("fromAccount");
            String toAccount = doc.getString("toAccount");
            // A blank or missing account is skipped, so a pair with one empty side adds only the
            // other account.
            if(StringUtils.isNotBlank(fromAccount)){
                aacids.add(fromAccount);
            }
            if(StringUtils.isNotBlank(toAccount)){
                aacids.add(toAccount);
            }
        }
        // The set removes accounts that occur in several pairs: pairs (u1,a1), (a1,u1) and (u2,a1)
        // yield {u1, a1, u2}.
        setAccid.addAll(aacids);
        return setAccid;
    }

    public List<ImMessageLog> getMessageByAccId(String serviceAccId, String userAccId, int pageNum, int num) {
        Query query = new Query();
        Criteria criteria = new Criteria();
        Criteria userCriteria = new Criteria();
        userCriteria.orOperator(Criteria.where("fromAccount").is(userAccId), Criteria.where("toAccount").is(userAccId));
        Criteria assistantCriteria = new Criteria();
        assistantCriteria.orOperator(Criteria.where("fromAccount").is(serviceAccId), Criteria.where("toAccount").is(serviceAccId));
        criteria.andOperator(userCriteria, assistantCriteria);
        query.addCriteria(criteria);
        // pageNum is zero-based: pageNum 2 with num 10 skips the 20 newest messages and returns
        // the next 10. PageRequest.of throws unless pageNum is at least 0 and num is at least 1.
        Pageable pageable = PageRequest.of(pageNum, num, Sort.by(Sort.Direction.DESC, "msgTimestamp"));
        query.with(pageable);

        List<ImMessageLog> mapList = this.semcMessageMongoTemplate.find(query, ImMessageLog.class, COLLECTION_NAME);

        // 该账号不返回系统错误提示消息
        if ( userAccId.equals("test_account_0001")){
            return mapList.stream().filter(item-> !"发生系统错误-501，请稍后重试".equals(item.getMsgBody().getString("prompt"))).collect(Collectors.toList());
        }
        return mapList;
    }

    public List<ImMessageLog> getAllMessageByAccId(String serviceAccId, String userAccid) {
        Query query = new Query();
        Criteria criteria = new Criteria();
        Criteria userCriteria = new Criteria();
        userCriteria.orOperator(Criteria.where("fromAccount").is(userAccid), Criteria.where("toAccount").is(userAccid));
        Criteria assistantCriteria = new Criteria();
        assistantCriteria.orOperator(Criteria.where("fromAccount").is(serviceAccId), Criteria.where("toAccount").is(serviceAccId));
        criteria.andOperator(userCriteria, assistantCriteria);
        query.addCriteria(criteria);
        // No limit is set, so the whole conversation is loaded into one list.
        query.with(Sort.by(Sort.Order.desc("msgTimestamp")));

        List<ImMessageLog> mapList = this.semcMessageMongoTemplate.find(query, ImMessageLog.class, COLLECTION_NAME);

        // 该账号不返回系统错误提示消息
        if ( userAccid.equals("test_account_0001")){
            return mapList.stream().filter(item-> !"发生系统错误-501，请稍后重试".equals(item.getMsgBody().getString("prompt"))).collect(Collectors.toList());
        }
        return mapList;
    }
    /**
     * 更新fromAccount，fromAccount为空时更新toAccount
     * @param imMessageLog 消息
     */
    public void updateMessage(ImMessageLog imMessageLog){
        // Only the first matching document changes, and only one field. fromAccount wins when both
        // accounts are set, and nothing is written when both are blank.
        if(StringUtils.isNotBlank(imMessageLog.getFromAccount())){
            Query query = new Query(Criteria.where("msgidServer").is(imMessageLog.getMsgidServer()));
            Update update = new Update().set("fromAccount", imMessageLog.getFromAccount());
            semcMessageMongoTemplate.updateFirst(query, update, COLLECTION_NAME);

        }else if(StringUtils.isNotBlank(imMessageLog.getToAccount())){
            Query query = new Query(Criteria.where("msgidServer").is(imMessageLog.getMsgidServer()));
            Update update = new Update().set("toAccount", imMessageLog.getToAccount());
            semcMessageMongoTemplate.updateFirst(query, update, COLLECTION_NAME);
        }
    }
    public long count(String serviceAccId, String userAccid) {
        Query query = new Query();
        Criteria criteria = new Criteria();
        Criteria userCriteria = new Criteria();
        userCriteria.orOperator(Criteria.where("fromAccount").is(userAccid), Criteria.where("toAccount").is(userAccid));
        Criteria assistantCriteria = new Criteria();
        assistantCriteria.orOperator(Criteria.where("fromAccount").is(serviceAccId), Criteria.where("toAccount").is(serviceAccId));
        criteria.andOperator(userCriteria, assistantCriteria);
        query.addCriteria(criteria);

        // Counts with the same conversation filter as getAllMessageByAccId but without its
        // per-account message filter, so for that account the count can exceed the list size.
        long count = this.semcMessageMongoTemplate.count(query, COLLECTION_NAME);
        return count;
    }

    /**
     * 更新消息的服务端消息id
     * @param messageLog 消息
     * @param agoraMsgId 新的服务端消息id，为空时不更新
     */
    public void updateMessageServerId(ImMessageLog messageLog, String agoraMsgId) {
        if(StringUtils.isNotBlank(agoraMsgId)){
            // The lookup uses the log's current msgidServer, which is then overwritten with
            // agoraMsgId. Only the stored document changes; the messageLog object keeps the old
            // id.
            Query query = new Query(Criteria.where("msgidServer").is(messageLog.getMsgidServer()));
            Update update = new Update().set("msgidServer", agoraMsgId);
            semcMessageMongoTemplate.updateFirst(query, update, COLLECTION_NAME);

        }
    }


    public List<ImMessageLog> queryMessage(Long msgTimestamp, int pageSize, String fromAccount) {
        Criteria criteria = new Criteria();
        if(StringUtils.isNotEmpty(fromAccount)) {
            // Strictly earlier than msgTimestamp, so callers page backwards by passing the oldest
            // timestamp of the previous page: a page ending at 1700 is followed by a call with
            // 1700, which returns messages below 1700. When fromAccount is empty, only the time
            // bound applies.
            criteria.andOperator(Criteria.where("msgTimestamp").lt(msgTimestamp), Criteria.where("fromAccount").is(fromAccount));
        }else {
            criteria.andOperator(Criteria.where("msgTimestamp").lt(msgTimestamp));
        }
        Query query = new Query(criteria);
        query.with(Sort.by(Sort.Order.desc("msgTimestamp")));
        query.limit(pageSize);
        return this.semcMessageMongoTemplate.find(query,ImMessageLog.class,COLLECTION_NAME);
    }


    public long queryMessageCount(Long msgTimestamp, String fromAccount) {
        Criteria criteria = new Criteria();
        if(StringUtils.isNotEmpty(fromAccount)) {
            // Same filter as queryMessage, so this counts the messages that query can page through
            // from this timestamp.
            criteria.andOperator(Criteria.where("msgTimestamp").lt(msgTimestamp), Criteria.where("fromAccount").is(fromAccount));
        }else {
            criteria.andOperator(Criteria.where("msgTimestamp").lt(msgTimestamp));
        }
        Query query = new Query(criteria);
        return this.semcMessageMongoTemplate.count(query,COLLECTION_NAME);
    }

    public long count(long msgTimestamp,String assistantAccid) {
        Query query = new Query();
        LocalDateTime oneYearNow = LocalDateTime.now().minusYears(1L);
        oneYearNow.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Counts every message before msgTimestamp in which the assistant is sender or receiver.
        // The two criteria use different keys, so both must hold.
        Criteria time = Criteria.where("msgTimestamp").lt(msgTimestamp);
        query.addCriteria(time);

        Criteria assistantCriteria = new Criteria();
        assistantCriteria.orOperator(Criteria.where("fromAccount").is(assistantAccid), Criteria.where("toAccount").is(assistantAccid));
        query.addCriteria(assistantCriteria);

        long count = this.semcMessageMongoTemplate.count(query, COLLECTION_NAME);
        return count;
    }

    public List<ImMessageLog> findAll(long msgTimestamp, String assistantAccid) {
        Query query = new Query();
        LocalDateTime oneYearNow = LocalDateTime.now().minusYears(1L);
        oneYearNow.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        Criteria time = Criteria.where("msgTimestamp").lt(msgTimestamp);
        query.addCriteria(time);

        Criteria assistantCriteria = new Criteria();
        assistantCriteria.orOperator(Criteria.where("fromAccount").is(assistantAccid), Criteria.where("toAccount").is(assistantAccid));
        query.addCriteria(assistantCriteria);

        query.with(Sort.by(Sort.Direction.DESC, "msgTimestamp"));
        // At most the 100 newest messages before msgTimestamp for this assistant are returned.
        // Older ones are reached by calling again with the oldest returned timestamp.
        query.limit(100);
        List<ImMessageLog> imMessageLogList = this.semcMessageMongoTemplate.find(query, ImMessageLog.class, COLLECTION_NAME);
        return  imMessageLogList;
    }

    public List<ImMessageLog> getMessageByMsgId(String msgId) {
        Query query = new Query();
        // Matches the msgId nested inside msgExt. There is no sort, and several messages may be
        // returned.
        query.addCriteria(Criteria.where("msgExt.msgId").is(msgId));
        return this.semcMessageMongoTemplate.find(query,ImMessageLog.class,COLLECTION_NAME);
    }
}
