/*
 * Holds one scoring factor's settings for a decision model: whether it is active, its scoring
 * direction, its set and AI-changed weights, whether a person must answer it, who answers and
 * within what time limit, and the APIs it uses.
 */
package com.drarenor.athena.knowledgegraph.domain.decisionmodel;

import com.drarenor.athena.domain.common.BaseObject;
import com.drarenor.athena.knowledgegraph.domain.UserIdentity;
import lombok.Data;

import java.util.List;

/**
 * Lombok generates getters, setters, equals, hashCode and toString from the fields declared in
 * this class.
 */
@Data
public class SchemeFactor extends BaseObject {
    /**
     * Factor code; no format or uniqueness rule is checked here.
     */
    private String code;
    /**
     * 因子名称
     */
    private String name;
    /**
     * 是否启用
     */
    private Boolean ifActive;
    /**
     * 趋分方向
     */
    private String direction;
    /**
     * 全力计分 权重分
     */
    private Integer weight;
    /**
     * 全力计分 ai变更_权重
     */
    private Integer aiWeight;
    /**
     * 趋分 是否包含回复信息
     */
    private Boolean containsReply;
    /**
     * 定性评估因子对应的评估方式 是否需要人工答题
     */
    private Boolean ifNeedAnswer;
    /**
     * 答题方式
     */
    private String answerType;
    /**
     * ai定分 答题人员
     */
    private UserIdentity answerPerson;
    /**
     * 全力计分 ai定分回复 回复时效
     */
    private Integer answerTimeLimit;
    /**
     * api列表
     */
    private List<Api> apis;
}
