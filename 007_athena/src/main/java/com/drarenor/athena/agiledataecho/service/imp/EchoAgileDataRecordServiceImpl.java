package com.drarenor.athena.agiledataecho.service.imp;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;

import com.drarenor.athena.agiledataecho.mongodb.domain.EchoAgileDataRecord;
import com.drarenor.athena.agiledataecho.service.EchoAgileDataRecordService;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service
public class EchoAgileDataRecordServiceImpl implements EchoAgileDataRecordService {
    @Autowired
    @Qualifier("mongoTemplate")
    private MongoTemplate mongoTemplate;

    @Override
    public Boolean add(EchoAgileDataRecord record, AuthoredUser user) {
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
        EchoAgileDataRecord stored = get(record.getMessageId(), record.getClass(), user);
        if (stored == null) {
            return false;
        }
        BeanUtil.copyProperties(record, stored, CopyOptions.create().setIgnoreNullValue(true).setIgnoreProperties("id", "tenantId", "questionInfo"));
        if (record.getQuestionInfo() != null) {
            List<Map<String, Object>> questions = stored.getQuestionInfo() == null ? new ArrayList<>() : stored.getQuestionInfo();
            for (Map<String, Object> question : record.getQuestionInfo()) {
                Map<String, Object> same = questions.stream()
                        .filter(q -> Objects.equals(String.valueOf(q.get("questionId")), String.valueOf(question.get("questionId"))))
                        .findFirst().orElse(null);
                if (same == null) {
                    questions.add(question);
                } else {
                    question.forEach((key, value) -> {
                        if (value != null) {
                            same.put(key, value);
                        }
                    });
                }
            }
            stored.setQuestionInfo(questions);
        }
        mongoTemplate.save(stored);
        return true;
    }

    @Override
    public Boolean delete(Object messageId, Class<? extends EchoAgileDataRecord> type, AuthoredUser user) {
        return messageId != null && mongoTemplate.remove(buildQuery(messageId, user), type).getDeletedCount() > 0;
    }

    private Query buildQuery(Object messageId, AuthoredUser user) {
        return Query.query(Criteria.where("tenantId").is(user.getTenantId())
                .and("messageId").is(Long.valueOf(String.valueOf(messageId))));
    }
}
