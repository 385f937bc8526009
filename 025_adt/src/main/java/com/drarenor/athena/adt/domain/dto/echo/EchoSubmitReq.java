/*
 * Builds feedback-submission payloads from an AthenaMessageEvent, with appCode and appName fixed
 * for this module. Every factory follows the same path: it sets the event's getMessageInfo flag to
 * true, serializes the user's userId and tenantId (plus extra keys for the cost alarm) into JSON
 * for extend, and delegates the common fields to init. Each factory then adds its one
 * scenario-specific field. Because each factory changes the caller's event, it has side effects
 * beyond returning the request.
 */
package com.drarenor.athena.adt.domain.dto.echo;

import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.util.MessageUtil;
import com.drarenor.athena.appcore.util.JsonUtils;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotBlank;

/**
 * Define: 反馈提交请求
 */
@Data
public class EchoSubmitReq implements Serializable {
    /**
     * 应用ID
     */
    @NotBlank
    private String appCode;
    /**
     * 应用名称
     */
    @NotBlank
    private String appName;
    /**
     * 消息ID
     */
    private long messageId;
    /**
     * 后端Ptx ID
     */
    private String pixBackendId;
    /**
     * 前端Ptx ID
     */
    private String pixFrontId;
    /**
     * 描述
     */
    private String description;
    /**
     * 内容
     */
    private String content;
    /**
     * 扩展字段
     */
    private String extend;
    /**
     * 信息类型
     */
    private String informationType;
    /**
     * 创建时间
     */
    private Date createTime;
    /**
     * 多选字段
     */
    private List<Map<String,Object>> selectMultiple;

    /**
     * Localized tip text; in this class only builderInterception fills it.
     */
    private String dataTipMessage;

    /**
     * Element-parsing steps; in this class only builderStepAnalysis sets it.
     */
    private List<Map<String,Object>> stepAnalysis;

    /**
     * Filter-condition steps; in this class only builderStepFilterAnalysis sets it.
     */
    private List<Map<String,Object>> stepFilterAnalysis;

    /**
     * Fills the fields shared by all scenarios, leaving pixFrontId and the three list and tip
     * fields null; createTime is taken at build time, not from the event.
     */
    public static EchoSubmitReq init(AthenaMessageEvent athenaMessageEvent, String description, String content, String extend, String informationType) {
        EchoSubmitReq echoSubmitReq = new EchoSubmitReq();
        echoSubmitReq.setAppCode("adt");
        echoSubmitReq.setAppName("敏捷数据入口");
        // The event's generated serial number becomes the long messageId.
        echoSubmitReq.setMessageId(athenaMessageEvent.getGenerateSerialNo());
        // The backend id is stored as text, so whatever getPtxId returns is turned into its string
        // form.
        echoSubmitReq.setPixBackendId(String.valueOf(athenaMessageEvent.getPtxId()));
        echoSubmitReq.setCreateTime(new Date());
        echoSubmitReq.setDescription(description);
        echoSubmitReq.setContent(content);
        echoSubmitReq.setExtend(extend);
        echoSubmitReq.setInformationType(informationType);
        return echoSubmitReq;
    }

    public static EchoSubmitReq builderSchemaGuidance(AthenaMessageEvent athenaMessageEvent, List<Map<String,Object>> selectMultiple) {
        // This mutates the passed-in event, so callers see the flag set after building.
        athenaMessageEvent.setGetMessageInfo(true);
        Map<String,Object> kv = new HashMap<>();
        kv.put("userId",athenaMessageEvent.getUser().getUserId());
        kv.put("tenantId",athenaMessageEvent.getUser().getTenantId());

        EchoSubmitReq echoSubmitReq = init(athenaMessageEvent, "多场景/多目标/多应用/多指标/多sheet",athenaMessageEvent.getQuestion(), JsonUtils.objectToString(kv), "0");
        // These setters store the same values already passed to init, so a changed literal in the
        // init call alone would be overwritten here.
        echoSubmitReq.setExtend(JsonUtils.objectToString(kv));
        echoSubmitReq.setContent(athenaMessageEvent.getQuestion());
        echoSubmitReq.setDescription("多场景/多目标/多应用/多指标/多sheet");
        echoSubmitReq.setSelectMultiple(selectMultiple);
        return echoSubmitReq;
    }

    /**
     * The extend JSON carries six keys; the appCode inside it comes from the event, while the
     * request's own appCode stays "adt".
     */
    public static EchoSubmitReq builderCostAlarm(AthenaMessageEvent athenaMessageEvent, int remainingUsage, int thresholdNum) {
        athenaMessageEvent.setGetMessageInfo(true);
        Map<String,Object> kv = new HashMap<>();
        kv.put("goodsCode",athenaMessageEvent.getGoodsCode());
        kv.put("appCode",athenaMessageEvent.getAppCode());
        kv.put("userId",athenaMessageEvent.getUser().getUserId());
        kv.put("tenantId",athenaMessageEvent.getUser().getTenantId());
        // The two usage numbers go into extend as JSON numbers; for example, 20 and 100 appear as
        // "remainingUsage":20 and "thresholdNum":100, with key order set by the HashMap.
        kv.put("remainingUsage",remainingUsage);
        kv.put("thresholdNum",thresholdNum);
        EchoSubmitReq echoSubmitReq = EchoSubmitReq.init(athenaMessageEvent, "达到告警阈值需要提示流量告警",athenaMessageEvent.getQuestion(), JsonUtils.objectToString(kv), "0");
        echoSubmitReq.setExtend(JsonUtils.objectToString(kv));
        echoSubmitReq.setInformationType("0");
        echoSubmitReq.setContent(athenaMessageEvent.getQuestion());
        echoSubmitReq.setDescription("达到告警阈值需要提示流量告警");

        return echoSubmitReq;
    }

    /**
     * The only factory that needs a MessageUtil, because only this scenario produces user-facing
     * text.
     */
    public static EchoSubmitReq builderInterception(AthenaMessageEvent athenaMessageEvent, MessageUtil messageUtil, Integer interceptionSize) {
        athenaMessageEvent.setGetMessageInfo(true);
        Map<String,Object> kv = new HashMap<>();
        kv.put("userId",athenaMessageEvent.getUser().getUserId());
        kv.put("tenantId",athenaMessageEvent.getUser().getTenantId());
        EchoSubmitReq echoSubmitReq = EchoSubmitReq.init(athenaMessageEvent, "数据截取",athenaMessageEvent.getQuestion(), JsonUtils.objectToString(kv), "0");
        echoSubmitReq.setExtend(JsonUtils.objectToString(kv));
        echoSubmitReq.setInformationType("0");
        echoSubmitReq.setContent(athenaMessageEvent.getQuestion());
        echoSubmitReq.setDescription("数据截取");
        // Looks up the page-truncation message in the event's language and formats
        // interceptionSize into it; a null interceptionSize is passed through to the formatter as
        // is.
        String dataTipMessage = messageUtil.getMessageByLangNameWithFormat("message.adt.message.page", athenaMessageEvent.getLang(), interceptionSize);
        echoSubmitReq.setDataTipMessage(dataTipMessage);
        return echoSubmitReq;
    }

    /**
     * The steps list is stored by reference, so later changes to it by the caller show up in the
     * request.
     */
    public static EchoSubmitReq builderStepAnalysis(AthenaMessageEvent athenaMessageEvent, List<Map<String,Object>> steps) {
        athenaMessageEvent.setGetMessageInfo(true);
        Map<String,Object> kv = new HashMap<>();
        kv.put("userId",athenaMessageEvent.getUser().getUserId());
        kv.put("tenantId",athenaMessageEvent.getUser().getTenantId());

        EchoSubmitReq echoSubmitReq = init(athenaMessageEvent, "要素解析",athenaMessageEvent.getQuestion(), JsonUtils.objectToString(kv), "0");
        echoSubmitReq.setExtend(JsonUtils.objectToString(kv));
        echoSubmitReq.setContent(athenaMessageEvent.getQuestion());
        echoSubmitReq.setDescription("要素解析");
        echoSubmitReq.setStepAnalysis(steps);
        return echoSubmitReq;
    }

    /**
     * Same as builderStepAnalysis, but the list goes to stepFilterAnalysis under the description
     * "筛选条件".
     */
    public static EchoSubmitReq builderStepFilterAnalysis(AthenaMessageEvent athenaMessageEvent, List<Map<String,Object>> steps) {
        athenaMessageEvent.setGetMessageInfo(true);
        Map<String,Object> kv = new HashMap<>();
        kv.put("userId",athenaMessageEvent.getUser().getUserId());
        kv.put("tenantId",athenaMessageEvent.getUser().getTenantId());

        EchoSubmitReq echoSubmitReq = init(athenaMessageEvent, "筛选条件",athenaMessageEvent.getQuestion(), JsonUtils.objectToString(kv), "0");
        echoSubmitReq.setExtend(JsonUtils.objectToString(kv));
        echoSubmitReq.setContent(athenaMessageEvent.getQuestion());
        echoSubmitReq.setDescription("筛选条件");
        echoSubmitReq.setStepFilterAnalysis(steps);
        return echoSubmitReq;
    }


}
