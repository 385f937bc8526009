/*
 * Stores searchable message entries in the message_search collection and finds them by keyword.
 * countMessage and searchMessage build the same three filters from the parameter map. The first is
 * a conversation between accid and assistantAccount in either direction. The second is a time
 * window starting one year back. The third is a case-insensitive substring match on keyword, so
 * the count can drive the paging of the search. findOne fetches a single entry by msgidServer.
 */
package com.drarenor.athena.ania.mapper.mongo;

import com.drarenor.athena.ania.entity.MessageSearch;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.apache.commons.collections.MapUtils;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.BulkOperations;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;

@Component
public class MessageSearchMongoMapper {
    @Resource
    private MongoTemplate semcMessageMongoTemplate;
    private static final String COLLECTION_NAME = "message_search";

    public void message(MessageSearch messageSearch){
        BulkOperations operations = this.semcMessageMongoTemplate.bulkOps(BulkOperations.BulkMode.UNORDERED, COLLECTION_NAME);
            // A single insert sent as an unordered bulk; execute performs the write.
            operations.insert(messageSearch);
        operations.execute();
    }

    public Long countMessage(Map mapParam, String accid) {
        Query query = new Query();
        Criteria criteria = new Criteria();
        Criteria userCriteria = new Criteria();
        userCriteria.orOperator(Criteria.where("fromAccount").is(accid), Criteria.where("toAccount").is(accid));
        Criteria assistantCriteria = new Criteria();
        assistantCriteria.orOperator(Criteria.where("fromAccount").is(MapUtils.getString(mapParam,"assistantAccount")), Criteria.where("toAccount").is(MapUtils.getString(mapParam,"assistantAccount")));
        // Both account conditions must hold, so only entries between accid and the assistant, sent
        // either way, are counted.
        criteria.andOperator(userCriteria, assistantCriteria);
        query.addCriteria(criteria);

        LocalDateTime oneYearNow = LocalDateTime.now().minusYears(1L);
        long oneYearNowMillis = oneYearNow.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // The window starts one year before now, in the system default time zone. Chaining lte
        // onto the same Criteria puts both bounds on msgTimestamp. Here the upper bound is
        // inclusive, so an entry exactly at lastMsgTimestamp is counted.
        Criteria time = Criteria.where("msgTimestamp").gte(oneYearNowMillis);
        if(Objects.nonNull(MapUtils.getLong(mapParam,"lastMsgTimestamp"))){
            time.lte(MapUtils.getLong(mapParam,"lastMsgTimestamp"));
        }else{
            time.lte(System.currentTimeMillis());
        }
        query.addCriteria(time);

        // 关键字按字面匹配，不作为正则解析
        Pattern pattern = Pattern.compile("^.*" + Pattern.quote(String.valueOf(MapUtils.getString(mapParam,"keyword"))) + ".*$", Pattern.CASE_INSENSITIVE);
        // The ^.* and .*$ around the quoted keyword make this a substring test: keyword "a.b"
        // matches "xa.by" but not "axb". A missing keyword becomes the text "null" through
        // String.valueOf and is searched for literally.
        query.addCriteria(Criteria.where("keyword").regex(pattern));




        Long num = this.semcMessageMongoTemplate.count(query, COLLECTION_NAME);

        return num;
    }


    public List<MessageSearch> searchMessage(Map mapParam, String accid) {
        Query query = new Query();
        Criteria criteria = new Criteria();
        Criteria userCriteria = new Criteria();
        userCriteria.orOperator(Criteria.where("fromAccount").is(accid), Criteria.where("toAccount").is(accid));
        Criteria assistantCriteria = new Criteria();
        assistantCriteria.orOperator(Criteria.where("fromAccount").is(MapUtils.getString(mapParam,"assistantAccount")), Criteria.where("toAccount").is(MapUtils.getString(mapParam,"assistantAccount")));
        criteria.andOperator(userCriteria, assistantCriteria);
        query.addCriteria(criteria);

        LocalDateTime oneYearNow = LocalDateTime.now().minusYears(1L);
        long oneYearNowMillis = oneYearNow.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Same window as countMessage, but the upper bound is strict, so an entry exactly at
        // lastMsgTimestamp is left out. Passing the oldest timestamp of a page therefore fetches
        // only older entries.
        Criteria time = Criteria.where("msgTimestamp").gte(oneYearNowMillis);
        if(Objects.nonNull(MapUtils.getLong(mapParam,"lastMsgTimestamp"))){
            time.lt(MapUtils.getLong(mapParam,"lastMsgTimestamp"));
        }else{
            time.lt(System.currentTimeMillis());
        }
        query.addCriteria(time);

        // 关键字按字面匹配，不作为正则解析
        Pattern pattern = Pattern.compile("^.*" + Pattern.quote(String.valueOf(MapUtils.getString(mapParam,"keyword"))) + ".*$", Pattern.CASE_INSENSITIVE);
        query.addCriteria(Criteria.where("keyword").regex(pattern));



        Sort sort = Sort.by(Sort.Direction.DESC, "msgTimestamp");
        // page is one-based and rows is the page size: page 3 with rows 20 skips 40 entries. A
        // missing page becomes -1 and a missing rows becomes 0, and PageRequest.of throws for
        // either.
        Pageable pageable = PageRequest.of(MapUtils.getIntValue(mapParam,"page") - 1, MapUtils.getIntValue(mapParam,"rows"), sort);
        query.with(pageable);

        List<MessageSearch> messageSearchList = this.semcMessageMongoTemplate.find(query, MessageSearch.class, COLLECTION_NAME);

        return messageSearchList;
    }

    public MessageSearch findOne(String msgidServer) {
        Query query = new Query();
        Criteria criteria = new Criteria();
        criteria.andOperator(Criteria.where("msgidServer").is(msgidServer));
        query.addCriteria(criteria);
        // No sort is applied, so when several entries share msgidServer, any one of them may come
        // back. Returns null when none match.
        MessageSearch one = this.semcMessageMongoTemplate.findOne(query, MessageSearch.class, COLLECTION_NAME);
        return one;
    }
}
