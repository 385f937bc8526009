/*
 * Reads and writes system-level action metadata through the system repository decorator; several
 * queries limit results to application espCommon. The search helpers build case-insensitive
 * contains patterns from escaped user text. Each paged select has a count method built from the
 * same criteria, so totals match pages, and paged results sort by _id before the page is applied.
 */
package com.drarenor.athena.dao.mongodao;

import com.drarenor.athena.mongodb.domain.action.ActionMetaData;
import com.drarenor.athena.mongodb.domain.action.SysActionMetaData;
import com.drarenor.athena.mongodb.repository.MongoSystemRepositoryDecorator;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Field;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

@Repository
@Slf4j
public class SysActionMetaDataMongoDao {

    private MongoSystemRepositoryDecorator mongoSystemRepositoryDecorator;

    public List<SysActionMetaData> find(Query query) {
        return mongoSystemRepositoryDecorator.find(query, SysActionMetaData.class);
    }

    @Autowired
    public void setMongoSystemRepositoryDecorator(MongoSystemRepositoryDecorator mongoSystemRepositoryDecorator) {
        this.mongoSystemRepositoryDecorator = mongoSystemRepositoryDecorator;
    }

    public List<SysActionMetaData> selectPlatformApiByActionIdOrNamePageable(String value, Pageable pageable) {
        Criteria criteria = getActionIdOrActionNameCriteria(value);
        // In MongoDB, is(null) matches both a null and a missing adpApplication, so only espCommon
        // records without an adpApplication value remain.
        criteria.and("adpApplication").is(null);
        criteria.and("application").is("espCommon");
        Query query = new Query(criteria);
        query.with(Sort.by(Sort.Direction.ASC,"_id"));
        query.with(pageable);
        return mongoSystemRepositoryDecorator.find(query,SysActionMetaData.class);
    }

    /**
     * Unlike the method above, this has no adpApplication condition, so espCommon records tied to
     * an ADP application are included too.
     */
    public List<SysActionMetaData> selectByActionIdOrNamePageable(String value, Pageable pageable) {
        Criteria criteria = getActionIdOrActionNameCriteria(value);
        criteria.and("application").is("espCommon");
        Query query = new Query(criteria);
        query.with(Sort.by(Sort.Direction.ASC,"_id"));
        query.with(pageable);
        return mongoSystemRepositoryDecorator.find(query,SysActionMetaData.class);
    }

    /**
     * Total for selectPlatformApiByActionIdOrNamePageable, using the same two conditions without
     * paging.
     */
    public Long countPlatformApiByActionIdOrName(String value) {
        Criteria criteria = getActionIdOrActionNameCriteria(value);
        criteria.and("adpApplication").is(null);
        criteria.and("application").is("espCommon");
        return mongoSystemRepositoryDecorator.count(new Query(criteria),SysActionMetaData.class);
    }

    /**
     * Total for selectByActionIdOrNamePageable, using the same espCommon condition.
     */
    public Long countByActionIdOrName(String value) {
        Criteria criteria = getActionIdOrActionNameCriteria(value);
        criteria.and("application").is("espCommon");
        return mongoSystemRepositoryDecorator.count(new Query(criteria),SysActionMetaData.class);
    }
    /**
     * 生成actionId或actionName的查询条件
     * 拼接actionId,actionName为模糊查询语句，进行条件赋值
     *
     * @param value 查询涉及的条件查询的字段值
     * @return 生成好的actionId、actionName查询条件
     */
    private static Criteria getActionIdOrActionNameCriteria(String value) {
        Criteria criteria = new Criteria();
        if (StringUtils.isNotEmpty(value)) {
            // Example: "a b" becomes ".*a\ b.*". The option i ignores case and s lets . cross
            // newlines.
            value = ".*" + escapeRegex(value) + ".*";
            criteria.orOperator(Criteria.where("actionId").regex(value, "si"), Criteria.where("actionName").regex(value, "si"));
        }
        return criteria;
    }

    private static String escapeRegex(String value) {
        StringBuilder sb = new StringBuilder(value.length() * 2);
        for (char c : value.toCharArray()) {
            // Escapes each ASCII symbol, including spaces, so user input matches literally;
            // non-ASCII characters are kept as they are.
            if (c < 128 && !Character.isLetterOrDigit(c)) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Unlike countByActionIdOrName, no application filter is added, so matches are counted across
     * every record; an empty value counts the whole collection.
     */
    public Long countByActionIdOrNamePageable(String value){
        Criteria criteria = getActionIdOrActionNameCriteria(value);
        return mongoSystemRepositoryDecorator.count(new Query(criteria),SysActionMetaData.class);
    }

    public SysActionMetaData selectByActionId(String actionId) {
        Query query = new Query(Criteria.where("actionId").is(actionId));
        return mongoSystemRepositoryDecorator.findOne(query, SysActionMetaData.class);
    }

    public List<SysActionMetaData> selectByActionIds(List<String> actionIds){
        Criteria criteria = Criteria.where("actionId").in(actionIds);
        Query query = new Query(criteria);
        return mongoSystemRepositoryDecorator.find(query,SysActionMetaData.class);
    }

    public void removeByActionId(String actionId) {
        Query query = new Query(Criteria.where("actionId").is(actionId));
        mongoSystemRepositoryDecorator.remove(query, SysActionMetaData.class);
    }

    /**
     * Accepts any ActionMetaData, and the decorator decides where the entity is stored.
     */
    public void save(ActionMetaData actionMetaData) {
        mongoSystemRepositoryDecorator.save(actionMetaData);
    }

    public List<SysActionMetaData> selectBasicInfoLimit(String value,int limit) {
        /**
         * 拼接actionId,actionName为模糊查询语句
         */
        Criteria criteria = getActionIdOrActionNameCriteria(value);
        // Only EspAction records are kept; the limit caps the rows after the _id sort, so the
        // first matches by _id are returned. In MongoDB a limit of 0 means no cap.
        criteria.and("label").is("EspAction");
        Query query = new Query(criteria);
        query.limit(limit);
        query.with(Sort.by(Sort.Direction.ASC,"_id"));
        Field fields = query.fields();
        fields.exclude("response_object").exclude("request_parameters");
        List<SysActionMetaData> basicInfoByPageable = mongoSystemRepositoryDecorator.find(query, SysActionMetaData.class);
        return basicInfoByPageable;
    }

    private Criteria matchDataName(String value) {
        Criteria criteria = new Criteria();
        // An empty or null value leaves the Criteria blank, so selectEspActionByDataNamePageable
        // and countEspActionByDataName then match every document.
        if (StringUtils.isNotEmpty(value)) {
            value = ".*" + escapeRegex(value) + ".*";
            Criteria cri = Criteria.where("data_name").regex(value, "six");
            criteria.orOperator(
                    Criteria.where("response_object.field").elemMatch(cri),
                    Criteria.where("actionId").regex(value, "six"),
                    Criteria.where("response_object.data_name").regex(value, "six"));
        }
        return criteria;
    }

    public List<SysActionMetaData> selectEspActionByDataNamePageable(String value, Pageable pageable) {
        Criteria criteria = matchDataName(value);
        Query query = new Query(criteria);
        query.with(Sort.by(Sort.Direction.ASC, "_id"));
        query.with(pageable);
        return mongoSystemRepositoryDecorator.find(query, SysActionMetaData.class);
    }

    public Long countEspActionByDataName(String value) {
        Criteria criteria = matchDataName(value);

        Query query = new Query(criteria);
        return mongoSystemRepositoryDecorator.count(query, SysActionMetaData.class);
    }

    public void updateByActionId(Update update,String actionId) {
        Query query = new Query(Criteria.where("actionId").is(actionId));
        // Upserts by collection name rather than by entity class: the first document with this
        // actionId is updated, or a new one is created from the actionId and the update when none
        // exists.
        mongoSystemRepositoryDecorator.upsert(query,update,"sys_actionMetadata");
    }

    public SysActionMetaData selectPlatformApiByActionId(String actionId) {
        // Requires the actionId and a null or missing adpApplication; application is not checked.
        Criteria criteria = Criteria.where("actionId").is(actionId).and("adpApplication").is(null);
        return mongoSystemRepositoryDecorator.findOne(new Query(criteria),SysActionMetaData.class);
    }

    public List<SysActionMetaData> selectBasicInfoPlatformApiByActionIds(List<String> actionIds) {
        // Matches on actionId only, with no espCommon or adpApplication condition, and drops the
        // two bulky nested fields.
        Criteria criteria = Criteria.where("actionId").in(actionIds);
        Query query = new Query(criteria);
        Field fields = query.fields();
        fields.exclude("response_object").exclude("request_parameters");
        return mongoSystemRepositoryDecorator.find(query,SysActionMetaData.class);
    }

    public void deleteByAdpApplication(String code) {
        // Removes every record with this adpApplication code.
        Criteria criteria = new Criteria().and("adpApplication").is(code);
        Query query = new Query(criteria);
        mongoSystemRepositoryDecorator.remove(query, SysActionMetaData.class);
    }

    public Set<String> selectActionIdByActionIds(List<String> actionIds) {
        Criteria criteria = Criteria.where("actionId").in(actionIds);
        Query query = new Query(criteria);
        query.fields().include("actionId");
        // The ActionMetaData method reference compiles because SysActionMetaData is a subtype of
        // ActionMetaData.
        return mongoSystemRepositoryDecorator.find(query,SysActionMetaData.class).stream()
                .map(ActionMetaData::getActionId).collect(Collectors.toSet());
    }
}
