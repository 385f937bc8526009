/*
 * Turns stored question items into view objects for output, copying the id, assistant id, question
 * text and creation time field by field.
 */
package com.drarenor.athena.ania.dto.assistant;

import com.drarenor.athena.ania.mongo.domain.FusionAssistantQuestionItem;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

/**
 * A frequent question that a user saved for an assistant.
 */
@Data
public class FusionAssistantQuestionVo {

    private String id;

    private String assistantId;

    private String question;

    private Date createTime;

    /**
     * Maps each item in order, so the result has the input's size and order. An empty list gives
     * an empty list, and a null list throws NullPointerException.
     */
    public static List<FusionAssistantQuestionVo> map(List<FusionAssistantQuestionItem> items) {
        return items.stream().map(item -> {
            FusionAssistantQuestionVo vo = new FusionAssistantQuestionVo();
            vo.setId(item.getId());
            vo.setAssistantId(item.getAssistantId());
            vo.setQuestion(item.getQuestion());
            vo.setCreateTime(item.getCreateTime());
            return vo;
        }).collect(Collectors.toList());
    }
}
