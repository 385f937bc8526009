/*
 * A mutable carrier for one asked question and everything gathered while answering it: the asking
 * user, scene, language and terminal, the schema query request and its timing, the planning
 * result, the conversation history, the SSE emitter and callback id used for streaming, and the
 * per-tenant feature switches. Lombok generates getters, setters, a builder, no-args and all-args
 * constructors, and equals, hashCode and toString over every field. Because equals and hashCode
 * read mutable fields such as the maps, lists and emitter, an instance's hash changes whenever
 * those fields are changed. For the primitive boolean fields named with an is prefix, such as
 * isCost, Lombok names the getter isCost() and the setter setCost(). Only saveTransResult has a
 * builder default.
 */
package com.drarenor.athena.adt.agileReport.eventbus;

import com.drarenor.athena.adt.domain.dto.ade.ADEScencDTO;
import com.drarenor.athena.adt.domain.dto.agileReport.SceneDTO;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaPPTPlanningDTO;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaReqDTO;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * Athena消息事件模型
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
@ToString
public class AthenaMessageEvent{

    /**
     * 消息body
     */
    private Map<String, Object> msgBody;

    /**
     * 场景DTO
     */
    private SceneDTO sceneDTO;

    /**
     * 提问用户
     */
    private AuthoredUser user;

    /**
     * 消息ext
     */
    private Map<String, Object> msgExt;

    /**
     * 语系
     */
    private String lang;

    /**
     * 终端
     */
    private String terminal;

    /**
     * 提问时戳
     */
    private LocalDateTime askTime;

    /**
     * 消息类型
     */
    private String messageType;

    /**
     * 结合之前的对话历史的提问语句(已获取上下文)
     */
    private String combinationQuestion;

    /**
     * 流水号
     */
    private Long generateSerialNo;

    /**
     * 获取问题的 dto
     */
    private QuerySchemaReqDTO querySchemaReqDTO;

    /**
     * athena 消息对应的 question
     */
    private String question;

    /**
     * athena 消息对应的 version
     */
    private String version;

    /**
     * athena 消息对应的 scenes
     */
    private List<Map<String, Object>> scenes;

    /**
     * athena 消息对应的 targets
     */
    private List<Map<String, Object>> targets;

    /**
     * athena 消息对应的 applicationList
     */
    private List<Map<String, Object>> applicationList;

    /**
     * athena 消息对应的 metricList
     */
    private List<Map<String, Object>> metricList;

    /**
     * athena 消息对应的 datasetList
     */
    private List<Map<String, Object>> datasetList;

    /**
     * athena 消息对应的 appCode
     */
    private String appCode;

    /**
     * athena 消息对应的 appName
     */
    private String appName;

    /**
     * athena 消息对应的 goodsCode
     */
    private String goodsCode;

    /**
     * athena 消息对应的 isCost
     */
    private boolean isCost;

    /**
     * athena 消息对应的 isSubscribe
     */
    private boolean isSubscribe;

    /**
     * athena 消息对应的 isSendNana
     */
    private boolean isSendNana;

    /**
     * athena 消息对应的 ade dto
     */
    private ADEScencDTO adeScencDTO;

    /**
     * athena 消息对应的 ptxId
     */
    private String ptxId;

    /**
     * athena 消息对应的 问题理解
     */
    private String questionUnderstand;

    /**
     * sessionId
     */
    private String sessionId;

    /**
     * 是否debug模式
     */
    private boolean isDebug;

    /**
     * 方法
     */
    private String method;

    /**
     * ASA
     */
    private String asaCode;

    /**
     * 产品线信息
     */
    private List<Map<String,Object>> productLineInfo;

    /**
     * 看板是否不可删除
     */
    private boolean undeletable;

    /**
     * 来源code
     */
    private String sourceCode;

    /**
     * 来源名称
     */
    private String sourceName;

    /**
     * 此请求平台是否是获取问题信息
     */
    private boolean isGetMessageInfo;

    /**
     * 是否是sse消息
     */
    private boolean isSseMessage;

    /**
     * sse回调id
     */
    private String sseCallId;

    /**
     * sse对象
     */
    private SseEmitter sseEmitter;


    /**
     * query-schema 耗时
     */
    private long getQuerySchemaTook;

    /**
     * 对话历史
     */
    private Map<String,Object> historyData;

    /**
     * Token count kept as a boxed Integer, so it stays null until assigned; that is different from
     * zero, and unboxing it while null throws NullPointerException.
     */
    private Integer tokenSize;

    /**
     * Boxed flag that is null until assigned, so callers must check for null before using it as a
     * plain boolean; the same applies to probe and exceedSummarizeSize.
     */
    private Boolean exceedTokenThreshold;

    /**
     * Answer result code as a nullable Integer; it has no default value, so it stays null unless a
     * setter or the builder assigns it.
     */
    private Integer answerResult;

    /**
     * Holds null rather than an empty list until assigned, so code that loops over it must check
     * for null first.
     */
    private List<String> sentences;

    /**
     * 交互版本
     */
    private String productVersion;

    /**
     * 数据集ID列表
     */
    private List<String> datasetIdList;

    /**
     * 是否进行判问题得分
     */
    private Boolean probe;

    /**
     * 对话模式
     */
    private String conversationMode;

    /**
     * 数据是否超过总结的上限
     */
    private Boolean exceedSummarizeSize;

    /**
     * 处理过程的流数据
     */
    private Map<String,Object> processStreamData;

    /**
     * 原始sql命令
     */
    private Map<String,Object> orgOutPutSql;

    /**
     * sse推送的交互版本
     */
    private String sseProductVersion;

    /**
     * skill_type
     */
    private String skillType;

    /**
     * 动作
     */
    private String action;

    /**
     * 语句拆解结果
     */
    private QuerySchemaPPTPlanningDTO questionPlanningRes;

    /**
     * 功能开关
     */
    private TenantConfig tenantConfig;

    /**
     * 是否需要保留交易数据,默认false
     */
    @Builder.Default
    private Boolean saveTransResult = false;

    @Data
    @EqualsAndHashCode
    @ToString
    public static class TenantConfig{
        /**
         * 洞察
         */
        private Boolean enableDataInsights;

        /**
         * 智能分析推荐
         */
        private Boolean enableDataRecommend;

        /**
         * 数据查询
         */
        private Boolean enableDataSearch;
    }


}
