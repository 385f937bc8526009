/*
 * Stores EchoAgileDataRecord documents in MongoDB, filtering every read and write by the caller's
 * tenantId and a numeric messageId built in buildQuery. add stamps the tenant and lets MongoDB
 * assign the id. update first sets the record's non-null scalar properties in one updateFirst,
 * then merges each questionInfo entry by questionId with separate atomic updates. get and delete
 * return null or false for a null messageId without querying.
 */
package com.drarenor.athena.agiledataecho.service.imp;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;
import cn.hutool.core.util.NumberUtil;

import com.drarenor.athena.agiledataecho.mongodb.domain.EchoAgileDataRecord;
import com.drarenor.athena.agiledataecho.service.EchoAgileDataRecordService;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;

@Service
public class EchoAgileDataRecordServiceImpl implements EchoAgileDataRecordService {
    @Autowired
    @Qualifier("mongoTemplate")
    private MongoTemplate mongoTemplate;

    @Override
    public Boolean add(EchoAgileDataRecord record, AuthoredUser user) {
        // Clearing id makes insert create a new document instead of clashing with an existing _id.
        // tenantId is always overwritten from the user, whatever the record held.
        record.setId(null);
        record.setTenantId(user.getTenantId());
        mongoTemplate.insert(record);
        return true;
    }

    @Override
    public <T extends EchoAgileDataRecord> T get(Object messageId, Class<T> type, AuthoredUser user) {
        return messageId == null ? null : mongoTemplate.findOne(buildQuery(messageId, user), type);
    }

    @Override
    public Boolean update(EchoAgileDataRecord record, AuthoredUser user) {
        Update update = new Update();
        // Non-null bean properties become $set entries. id and tenantId are excluded so the match
        // keys are never rewritten. questionInfo is excluded because it is merged entry by entry
        // below.
        BeanUtil.beanToMap(record, new HashMap<>(), CopyOptions.create().setIgnoreNullValue(true).setIgnoreProperties("id", "tenantId", "questionInfo")).forEach(update::set);
        // A null messageId or an unmatched record returns false before any question is written, so
        // questions are never pushed onto a record that does not exist.
        if (record.getMessageId() == null || mongoTemplate.updateFirst(buildQuery(record.getMessageId(), user), update, record.getClass()).getMatchedCount() == 0) {
            return false;
        }
        if (record.getQuestionInfo() != null) {
            // 问句逐条在库中原子更新(同 questionId 的写入非空字段，没有的追加)，同时完成的问句不互相覆盖
            for (Map<String, Object> question : record.getQuestionInfo()) {
                // Nulls are stripped from the caller's question map itself, so a null never
                // overwrites a stored value and is never pushed.
                question.values().removeIf(Objects::isNull);
                Update set = new Update();
                // The positional $ writes into the first array element matched by the
                // questionInfo.questionId condition of the query it runs with.
                question.forEach((key, value) -> set.set("questionInfo.$." + key, value));
                String text = String.valueOf(question.get("questionId"));
                // questionId may be stored as a number or as text, so all three forms are matched.
                // For example "12" gives {"12", "12", 12L}, and 1.5 gives {1.5, "1.5", 1.5}.
                Object[] questionId = {question.get("questionId"), text, NumberUtil.isLong(text) ? Long.valueOf(text) : NumberUtil.isDouble(text) ? Double.valueOf(text) : text};
                Query same = buildQuery(record.getMessageId(), user).addCriteria(Criteria.where("questionInfo.questionId").in(questionId));
                // This matches the record only while no element carries any of those ids, so the
                // push below cannot add a duplicate question.
                Query absent = buildQuery(record.getMessageId(), user).addCriteria(Criteria.where("questionInfo.questionId").nin(questionId));
                // Set is tried first, and push runs only if set missed. If both miss, either a
                // concurrent write added this id between them, so the retried set now hits it, or
                // the record was removed, so the retry matches nothing.
                if (mongoTemplate.updateFirst(same, set, record.getClass()).getMatchedCount() == 0
                        && mongoTemplate.updateFirst(absent, new Update().push("questionInfo", question), record.getClass()).getMatchedCount() == 0) {
                    mongoTemplate.updateFirst(same, set, record.getClass());
                }
            }
        }
        // Returns true even when individual question writes matched nothing.
        return true;
    }

    @Override
    public Boolean delete(Object messageId, Class<? extends EchoAgileDataRecord> type, AuthoredUser user) {
        // True only when a document was actually removed.
        return messageId != null && mongoTemplate.remove(buildQuery(messageId, user), type).getDeletedCount() > 0;
    }

    /**
     * messageId goes through its text to Long, so 42, 42L and "42" all query 42L. Non-numeric text
     * throws NumberFormatException.
     */
    private Query buildQuery(Object messageId, AuthoredUser user) {
        return Query.query(Criteria.where("tenantId").is(user.getTenantId())
                .and("messageId").is(Long.valueOf(String.valueOf(messageId))));
    }
}
