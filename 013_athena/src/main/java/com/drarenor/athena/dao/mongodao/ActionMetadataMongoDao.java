/*
 * Reads and writes action metadata documents through the multi-repository decorator, building
 * Spring Data MongoDB queries on actionId, application, adpApplication, label and response field
 * names. Several searches come in pairs: a paged select and a count built from the same criteria,
 * so a caller can show one page plus a total. The filters inside each pair must be kept identical,
 * or totals and pages disagree. Free-text input goes through escapeRegex before it is wrapped in a
 * contains pattern, and paged lists sort by _id first so page boundaries repeat between calls.
 */
package com.drarenor.athena.dao.mongodao;

import com.drarenor.athena.mongodb.domain.action.ActionMetaData;
import com.drarenor.athena.mongodb.repository.MongoMultiRepositoryDecorator;
import com.drarenor.athena.utils.QueryUtils;
import com.drarenor.athena.utils.UpdateUtils;

import jakarta.annotation.Resource;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Field;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
@Slf4j
public class ActionMetadataMongoDao {


    /**
     * Injected by Spring; every method in this class delegates to this decorator, passing
     * ActionMetaData.class as the mapped entity type.
     */
    @Resource
    private MongoMultiRepositoryDecorator mongoMultiRepositoryDecorator;

    public Long count(Query query) {
        return mongoMultiRepositoryDecorator.count(query, ActionMetaData.class);
    }

    public List<ActionMetaData> find(Query query) {
        return mongoMultiRepositoryDecorator.find(query, ActionMetaData.class);
    }

    public ActionMetaData findByActionId(String actionId) {
        Query query = new Query(Criteria.where("actionId").is(actionId));
        return mongoMultiRepositoryDecorator.findOne(query, ActionMetaData.class);
    }

    public List<ActionMetaData> findList(Collection<String> actionIds) {
        // An empty collection produces an $in with no values, which in MongoDB matches no
        // document, so the result is an empty list.
        Query query = new Query(Criteria.where("actionId").in(actionIds));
        return this.find(query);
    }

    public void insert(ActionMetaData insertResult) {
        mongoMultiRepositoryDecorator.insert(insertResult);
    }

    public void delete(String actionId) {
        mongoMultiRepositoryDecorator.delete(QueryUtils.findByActionId(actionId), ActionMetaData.class);
    }

    public void updateById(ActionMetaData actionMetaData) {
        // The document is located by its object id, not by actionId, so the entity must already
        // carry the id it was loaded with; the update body is built by UpdateUtils from the same
        // entity.
        mongoMultiRepositoryDecorator.updateFirst(QueryUtils.findById(actionMetaData.getObjectId()), UpdateUtils.getUpdate(actionMetaData), ActionMetaData.class);
    }

    public void delete(Query query) {
        mongoMultiRepositoryDecorator.delete(query, ActionMetaData.class);
    }

    public List<ActionMetaData> findByAdpApplication(String adpApplication) {
        // Filters on adpApplication only; records whose application field equals the argument are
        // not included unless adpApplication also matches.
        Query query = new Query(Criteria.where("adpApplication").is(adpApplication));
        return mongoMultiRepositoryDecorator.find(query, ActionMetaData.class);
    }

    public ActionMetaData selectByActionId(String actionId) {
        Query query = new Query(Criteria.where("actionId").is(actionId));
        return mongoMultiRepositoryDecorator.findOne(query, ActionMetaData.class);
    }

    public ActionMetaData selectByActionIdOrServiceName(String actionId) {
        Criteria criteria = new Criteria();
        // Matches a document whose actionId or whose serviceName equals the argument. For example,
        // passing a service name finds its action even when the actionId is different.
        criteria.orOperator(Criteria.where("actionId").is(actionId), Criteria.where("serviceName").is(actionId));
        return mongoMultiRepositoryDecorator.findOne(new Query(criteria), ActionMetaData.class);
    }

    /**
     * 分页-根据应用code查询所有actionID
     * @param application   应用APPCode
     * @param pageable
     * @return
     */
    public List<String> selectActionIdByApplicationAndPageable(String application, Pageable pageable) {
        Criteria criteria = Criteria.where("application").is(application);
        Query query = new Query(criteria);
        // Sorting by _id before applying the page keeps page boundaries stable; any sort carried
        // by pageable is appended after _id, so _id stays the primary order.
        query.with(Sort.by(Sort.Direction.ASC,"_id"));
        query.with(pageable);
        Field fields = query.fields();
        // Only actionId (plus _id, which MongoDB returns unless excluded) is loaded, so the mapped
        // objects are partial and only their actionId is read.
        fields.include("actionId");
        return mongoMultiRepositoryDecorator.find(query, ActionMetaData.class).stream().map(ActionMetaData::getActionId).collect(Collectors.toList());
    }

    /**
     * 根据actionID和应用ID查询唯一确定的一条action数据
     * @param actionId
     * @param application   应用APPCode
     * @return
     */
    public ActionMetaData selectByActionIdAndApplication(String actionId,String application) {
        // Both conditions apply to the same document, so an actionId reused under another
        // application does not match.
        Criteria criteria = Criteria.where("actionId").is(actionId)
                .and("application").is(application);
        return mongoMultiRepositoryDecorator.findOne(new Query(criteria), ActionMetaData.class);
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
        // A null or empty value leaves the Criteria blank, so the caller's other filters alone
        // decide the result.
        if (StringUtils.isNotEmpty(value)) {
            // Builds a contains pattern, e.g. "a.b" becomes ".*a\.b.*". The option s lets . cross
            // newlines and i ignores case.
            value = ".*" + escapeRegex(value) + ".*";
            criteria.orOperator(Criteria.where("actionId").regex(value, "si"), Criteria.where("actionName").regex(value, "si"));
        }
        return criteria;
    }

    private static String escapeRegex(String value) {
        StringBuilder sb = new StringBuilder(value.length() * 2);
        for (char c : value.toCharArray()) {
            // Each ASCII character that is not a letter or digit gets a backslash, so regex
            // symbols in user input match literally; characters at or above 128, such as Chinese
            // text, pass through unchanged. The builder capacity is twice the length because at
            // most one backslash is added per character.
            if (c < 128 && !Character.isLetterOrDigit(c)) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * 分页查询action基本信息
     *
     * @param value
     * @param applications
     * @param needEspAction
     * @param label
     * @param pageable
     * @return
     */
    public List<ActionMetaData> selectBasicInfoByPageable(String value, List<String> applications, Boolean needEspAction, String label, Pageable pageable) {
        /**
         * 拼接actionId,actionName为模糊查询语句
         */
        Criteria criteria = getActionIdOrActionNameCriteria(value);
        /**
         * 查询属于改流程Application或者AdpApplication
         */
        criteria.andOperator(new Criteria().orOperator(
                Criteria.where("application").in(applications),
                Criteria.where("adpApplication").in(applications))
        );

        // Records whose application is espCommon are dropped. This condition sits beside the $and
        // clause, so a record that qualifies only through adpApplication is still excluded if its
        // application is espCommon.
        if (!needEspAction) {
            /**
             * 如果只需要自定义API的数据
             */
            criteria.and("application").ne("espCommon");
        }

        // The label filter is added only for a non-empty label; null or "" means any label.
        if (!StringUtils.isEmpty(label)) {
            criteria.and("label").is(label);
        }
        Query query = new Query(criteria);
        query.with(Sort.by(Sort.Direction.ASC,"_id"));
        query.with(pageable);
        Field fields = query.fields();
        // The two large nested fields are left out of the listing, so the returned objects lack
        // them.
        fields.exclude("response_object").exclude("request_parameters");
        List<ActionMetaData> basicInfoByPageable = mongoMultiRepositoryDecorator.find(query, ActionMetaData.class);
        return basicInfoByPageable;
    }

    /**
     * This is the total for the five-argument selectBasicInfoByPageable. It applies the same
     * filters without sort, paging or projection.
     */
    public Long countBasicInfoByPageable(String value, List<String> applications, Boolean needEspAction, String label) {
        /**
         * 拼接actionId,actionName为模糊查询语句
         */
        Criteria criteria = getActionIdOrActionNameCriteria(value);
        /**
         * 查询属于改流程Application或者AdpApplication
         */
        criteria.andOperator(new Criteria().orOperator(
                Criteria.where("application").in(applications),
                Criteria.where("adpApplication").in(applications))
        );

        if (!needEspAction) {
            /**
             * 如果只需要自定义API的数据
             */
            criteria.and("application").ne("espCommon");
        }
        if(!StringUtils.isEmpty(label)){
            criteria.and("label").is(label);
        }
        return mongoMultiRepositoryDecorator.count(new Query(criteria), ActionMetaData.class);
    }

    /**
     * Works like the four-argument count, but also drops actions whose id is in actionIds; an
     * empty list adds no exclusion. It is the total for the six-argument
     * selectBasicInfoByPageable.
     */
    public <T> Long countBasicInfoByPageable(String value, List<String> actionIds, List<String> applications, Boolean needEspAction, String label) {
        /**
         * 拼接actionId,actionName为模糊查询语句
         */
        Criteria criteria = getActionIdOrActionNameCriteria(value);
        /**
         * 查询属于改流程Application或者AdpApplication
         */
        criteria.andOperator(new Criteria().orOperator(
                Criteria.where("application").in(applications),
                Criteria.where("adpApplication").in(applications))
        );
        // actionIds must not be null, since isEmpty is called on it; callers pass an empty list to
        // skip the exclusion.
        if (!actionIds.isEmpty()) {
            criteria.and("actionId").not().in(actionIds);
        }
        if (!needEspAction) {
            /**
             * 如果只需要自定义API的数据
             */
            criteria.and("application").ne("espCommon");
        }
        if(!StringUtils.isEmpty(label)){
            criteria.and("label").is(label);
        }
        return mongoMultiRepositoryDecorator.count(new Query(criteria), ActionMetaData.class);
    }

    /**
     * This is the paged counterpart of the five-argument count; keep its filters in step with that
     * method so totals match pages.
     */
    public <T> List<ActionMetaData> selectBasicInfoByPageable(String value, List<String> actionIds, List<String> applications, Boolean needEspAction, String label, Pageable pageable) {
        /**
         * 拼接actionId,actionName为模糊查询语句
         */
        Criteria criteria = getActionIdOrActionNameCriteria(value);
        /**
         * 查询属于改流程Application或者AdpApplication
         */
        criteria.andOperator(new Criteria().orOperator(
                Criteria.where("application").in(applications),
                Criteria.where("adpApplication").in(applications))
        );
        if (!actionIds.isEmpty()) {
            criteria.and("actionId").not().in(actionIds);
        }
        if (!needEspAction) {
            /**
             * 如果只需要自定义API的数据
             */
            criteria.and("application").ne("espCommon");
        }
        if(!StringUtils.isEmpty(label)){
            criteria.and("label").is(label);
        }
        Query query = new Query(criteria);
        query.with(Sort.by(Sort.Direction.ASC,"_id"));
        query.with(pageable);
        Field fields = query.fields();
        fields.exclude("response_object").exclude("request_parameters");
        List<ActionMetaData> basicInfoByPageable = mongoMultiRepositoryDecorator.find(query, ActionMetaData.class);
        return basicInfoByPageable;
    }

    /**
     * 根据条件查询action基本信息
     *
     * @param value
     * @param application
     * @return
     */
    public List<ActionMetaData> selectBasicInfoByApplication(String value, String application) {
        /**
         * 返回的Action Criteria
         */
        Criteria criteria = getActionIdOrActionNameCriteria(value);
        // Only an exact application match is applied here, with no adpApplication alternative and
        // no paging, so every matching record is returned in _id order.
        criteria.and("application").is(application);
        Query query = new Query(criteria);
        query.with(Sort.by(Sort.Direction.ASC,"_id"));
        Field fields = query.fields();
        fields.exclude("response_object").exclude("request_parameters");
        return mongoMultiRepositoryDecorator.find(query, ActionMetaData.class);
    }

    /**
     * Matches a contains pattern in three places: an element of response_object.field whose
     * data_name matches, the actionId, or response_object.data_name. Option x ignores unescaped
     * whitespace in the pattern; escapeRegex backslashes spaces, so they still match literally.
     * There is no empty check: an empty value gives .*.*, and String.valueOf turns null into the
     * text "null".
     */
    private Criteria matchDataName(String value) {
        value = ".*" + escapeRegex(String.valueOf(value)) + ".*";
        Criteria criteria = new Criteria();
        // Used inside elemMatch, so the data_name test applies to each element of the
        // response_object.field array.
        Criteria cri = Criteria.where("data_name").regex(value, "six");
        criteria.orOperator(
                Criteria.where("response_object.field").elemMatch(cri),
                Criteria.where("actionId").regex(value, "six"),
                Criteria.where("response_object.data_name").regex(value, "six"));
        return criteria;
    }

    public List<ActionMetaData> selectActionByDataNamePageable(String value, List<String> excludeActionIds, Pageable pageable) {
        /**
         * 排除安装过的action
         */
        Criteria criteria = matchDataName(value);
        // Skipped for an empty list; countActionByDataName repeats the same exclusion so its total
        // matches these pages.
        if (!excludeActionIds.isEmpty()) {
            criteria.and("actionId").nin(excludeActionIds);
        }
        Query query = new Query(criteria);
        query.with(Sort.by(Sort.Direction.ASC,"_id"));
        query.with(pageable);
        return mongoMultiRepositoryDecorator.find(query, ActionMetaData.class);
    }

    /**
     * Same criteria as selectActionByDataNamePageable without sort or paging, giving the total for
     * its pages.
     */
    public Long countActionByDataName(String value, List<String> excludeActionIds) {
        /**
         * 排除安装过的action
         */
        Criteria criteria = matchDataName(value);
        if (!excludeActionIds.isEmpty()) {
            criteria.and("actionId").nin(excludeActionIds);
        }
        Query query = new Query(criteria);
        return mongoMultiRepositoryDecorator.count(query, ActionMetaData.class);
    }

    public List<ActionMetaData> selectBasicInfoByActionIds(List<String> actionIds) {
        // An empty list matches nothing; the two bulky nested fields are excluded as in the paged
        // listings.
        Criteria criteria = Criteria.where("actionId").in(actionIds);
        Query query = new Query(criteria);
        Field fields = query.fields();
        fields.exclude("response_object").exclude("request_parameters");
        return mongoMultiRepositoryDecorator.find(query,ActionMetaData.class);
    }

    public void delete(ActionMetaData actionMetaData) {
        mongoMultiRepositoryDecorator.delete(actionMetaData);
    }

    /**
     * 根据应用code查询所有actionID
     *
     * @param application
     * @return
     */
    public List<String> selectAllActionIdByApplication(String application) {
        // Returns every actionId of one application, with no paging, loading only actionId (and
        // _id) per document.
        Criteria criteria = Criteria.where("application").is(application);
        Query query = new Query(criteria);
        Field fields = query.fields();
        fields.include("actionId");
        return mongoMultiRepositoryDecorator.find(query, ActionMetaData.class).stream().map(ActionMetaData::getActionId).collect(Collectors.toList());
    }

    public List<ActionMetaData> selectActionByDataNameAndApplication(String value,String application) {
        Criteria criteria = matchDataName(value);
        // The application equality is added next to the $or built by matchDataName, so all three
        // data-name alternatives are limited to that application.
        criteria.and("application").is(application);
        return mongoMultiRepositoryDecorator.find(new Query(criteria), ActionMetaData.class);
    }

    public void save(ActionMetaData resActionMetaData) {
        mongoMultiRepositoryDecorator.save(resActionMetaData);
    }

    public void remove(ActionMetaData actionMetaData) {
        mongoMultiRepositoryDecorator.delete(actionMetaData);
    }

    public ActionMetaData findByActionIdAndAdpApplication(String actionId) {
        Criteria criteria = new Criteria();
        // The first branch needs the actionId and a label other than EspAction; MongoDB $ne also
        // matches documents with no label. The second branch needs the actionId and any
        // adpApplication value. As a result, an EspAction record is returned only when it carries
        // adpApplication.
        Criteria criteria1 = Criteria.where("actionId").is(actionId).and("label").ne("EspAction");
        Criteria criteria2 = Criteria.where("actionId").is(actionId).and("adpApplication").exists(true);
        criteria.orOperator(criteria1,criteria2);
        Query query = new Query(criteria);
        return mongoMultiRepositoryDecorator.findOne(query,ActionMetaData.class);
    }

    public List<ActionMetaData> selectActionIdByActionsExcludeEsp(Collection<String> actionIds) {
        // Returns the given ids that are not labelled EspAction, loading only actionId and
        // application for each.
        Criteria criteria = Criteria.where("actionId").in(actionIds).and("label").ne("EspAction");
        Query query = new Query(criteria);
        query.fields().include("actionId").include("application");
        return mongoMultiRepositoryDecorator.find(query,ActionMetaData.class);
    }

    public Set<String> selectActionIdByActionIds(List<String> actionIds) {
        // Reports which of the given ids exist; the Set drops repeats when several documents share
        // one actionId.
        Criteria criteria = Criteria.where("actionId").in(actionIds);
        Query query = new Query(criteria);
        query.fields().include("actionId");
        return mongoMultiRepositoryDecorator.find(query,ActionMetaData.class).stream()
                .map(ActionMetaData::getActionId).collect(Collectors.toSet());
    }
}
