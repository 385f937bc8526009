/*
 * Interprets the metric and dataset parts of a schema response for the routing in
 * AbsSchemaDataProcess. checkMetricResponseData and checkDatasetResponseData copy shared fields
 * onto the event and then act on the part's code. Only code "0" counts as success; it fills lists,
 * app identity and message type. Codes "1" and "2" forward the part's reply through SemcService
 * when the event permits, and "2" first submits application guidance through EchoService. The
 * SchemaDataProcessService entry points return failure or an empty map, so this bean serves as a
 * checker for other processors.
 */
package com.drarenor.athena.adt.agileReport.service.impl.process.schema;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.adt.agileReport.constant.SchemaDataEnum;
import com.drarenor.athena.adt.agileReport.constant.TroubleToolCodeEnum;
import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.agileReport.interfaces.SchemaDataType;
import com.drarenor.athena.adt.agileReport.service.SchemaDataProcessService;
import com.drarenor.athena.adt.domain.dto.echo.EchoSubmitReq;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaDatasetDTO;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaMetricDTO;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaResDTO;
import com.drarenor.athena.adt.domain.echo.EchoService;
import com.drarenor.athena.adt.domain.semc.SemcService;
import com.drarenor.athena.adt.util.LogUtils;
import com.drarenor.athena.appcore.util.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@SchemaDataType(SchemaDataEnum.METRIC)
@Slf4j
public class SchemaDataProcessMetricServiceImpl extends AbsSchemaDataProcess  implements SchemaDataProcessService {

    @Autowired
    private SemcService semcService;

    /**
     * Submits application guidance for code "2" in both check methods.
     */
    @Autowired
    private EchoService echoService;

    public SchemaDataProcessMetricServiceImpl() {
    }

    @Override
    public Pair<Boolean, QuerySchemaResDTO> process(AthenaMessageEvent event) {
        // Always reports failure; metric handling runs through checkMetricResponseData instead.
        return Pair.of(false, null);
    }

    @Override
    public Map<String, Object> getQuerySchemaReq(AthenaMessageEvent event) {
        return new HashMap<>();
    }

    /**
     * Returns true only for code "0"; every other code, a null code or any exception gives false,
     * so the caller pairs the DTO with false.
     */
    public boolean checkMetricResponseData(QuerySchemaResDTO querySchemaResDTO, AthenaMessageEvent event) {
        QuerySchemaMetricDTO metric = querySchemaResDTO.getData().getMetric();
        boolean isCheck = false;
        try {
            // A null metric throws here and lands in the outer catch, which yields false.
            Object code = metric.getCode();
            if (Objects.isNull(code)) {
                return isCheck;
            }
            // These fields are copied before the code is examined, so they reach the event for
            // every non-null code, failures included.
            event.setCombinationQuestion(metric.getCombinationQuestion());
            event.setProductLineInfo(metric.getProductLineInfo());

            event.setAnswerResult(metric.getSentenceType());
            event.setSentences(metric.getSentences());

            List<Map<String, Object>> metricList;
            // Matching on toString lets a numeric 0 and the string "0" take the same branch.
            switch (code.toString()) {
                case "0":
                    metricList = metric.getMetricList();
                    // A missing or empty list leaves any metric list already on the event as it
                    // was.
                    if (CollectionUtils.isNotEmpty(metricList)) {
                        event.setMetricList(metricList);
                    }
                    this.setAthenaEventAppCodeAndName(event,metric.getApplicationList());
                    this.setAthenaEventMessageType(event, SchemaDataEnum.METRIC.getValue());
                    isCheck = true;

                    break;
                case "1":
                    this.sendMessageAndSaveLogReply(event, metric);
                    break;
                case "2":
                    // This inner try keeps a guidance failure away from the outer catch, so it is
                    // logged as ADT_901_0114 and false is returned; if the echo submit throws, the
                    // reply is not forwarded.
                    try {
                        this.setAthenaEventMessageType(event, SchemaDataEnum.METRIC_APP.getValue());
                        echoService.echoMongodbSubmit(EchoSubmitReq.builderSchemaGuidance(event, metric.getApplicationList()), event.getUser().getToken(), event.getUser().getTenantId());
                        this.sendMessageAndSaveLogReply(event, metric);
                        LogUtils.buildAgileLog("adt", "moreApplication", "1", JsonUtils.objectToString(metric.getApplicationList()), "", "");
                    }catch (Exception e) {
                        LogUtils.buildAgileLog("adt", "moreApplication", TroubleToolCodeEnum.ADT_901_0114.getErrCode(), JsonUtils.objectToString(metric.getApplicationList()), TroubleToolCodeEnum.ADT_901_0114.getErrMsg(), TroubleToolCodeEnum.ADT_901_0114.getSuggestion());
                    }
                    break;
                case "3":
                    // Only the message type is set; the result stays false.
                    this.setAthenaEventMessageType(event, SchemaDataEnum.METRIC.getValue());
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtils.buildAgileLog("adt", "metricAnalysis", TroubleToolCodeEnum.ADT_901_0112.getErrCode(), JsonUtils.objectToString(querySchemaResDTO), TroubleToolCodeEnum.ADT_901_0112.getErrMsg(), TroubleToolCodeEnum.ADT_901_0112.getSuggestion());

        }

        return isCheck;
    }

    /**
     * Reads appCode and appName from the first application only; null values become empty strings
     * and others are stringified, so an appCode of 12 gives "12". A null or empty list leaves the
     * event unchanged.
     */
    public void setAthenaEventAppCodeAndName(AthenaMessageEvent event, List<Map<String, Object>> applicationList) {
        if(CollectionUtils.isNotEmpty(applicationList)){
            Map<String, Object> appData = applicationList.get(0);
            Object appCode = appData.get("appCode");
            Object appName = appData.get("appName");
            event.setAppCode(Objects.isNull(appCode) ? "" : String.valueOf(appCode));
            event.setAppName(Objects.isNull(appName) ? "" : String.valueOf(appName));
        }
    }

    /**
     * Builds a body holding the reply as "prompt" and the event's question as "scrumbiQuestion",
     * sends it, and then records the reply through the inherited saveAbnormalLog.
     */
    public void sendMessageAndSaveLogReply(AthenaMessageEvent event, QuerySchemaMetricDTO schemaData) {
        // the reply is only forwarded when the event allows sending
        String reply = schemaData.getReply();
        Map<String, Object> msgBody = new HashMap<>();
        msgBody.put("prompt", reply);
        msgBody.put("scrumbiQuestion", event.getQuestion());
        if(event.isSendNana()) {
            semcService.sendMessageToGpt(event, msgBody);
            this.saveAbnormalLog(event,reply,1,0);
        }
    }



    @Override
    public Pair<Boolean, QuerySchemaResDTO> sseProcess(AthenaMessageEvent message,JSONObject dataJson) {
        return Pair.of(false, null);
    }

    public boolean checkDatasetResponseData(QuerySchemaResDTO querySchemaResDTO, AthenaMessageEvent event) {
        // Mirrors checkMetricResponseData for the dataset part, using the DATASET message type and
        // error code ADT_901_0129, and copying two extra fields on success.
        QuerySchemaDatasetDTO dataset = querySchemaResDTO.getData().getDataset();
        boolean isCheck = false;
        try {
            Object code = dataset.getCode();
            if (Objects.isNull(code)) {
                return isCheck;
            }
            event.setCombinationQuestion(dataset.getCombinationQuestion());
            event.setProductLineInfo(dataset.getProductLineInfo());

            event.setAnswerResult(dataset.getSentenceType());
            event.setSentences(dataset.getSentences());

            List<Map<String, Object>> datasetList;
            switch (code.toString()) {
                case "0":
                    datasetList = dataset.getDatasetList();
                    if (CollectionUtils.isNotEmpty(datasetList)) {
                        event.setDatasetList(datasetList);
                    }
                    this.setAthenaEventAppCodeAndName(event,dataset.getApplicationList());
                    this.setAthenaEventMessageType(event, SchemaDataEnum.DATASET.getValue());

                    // 资料查询结果
                    event.setProcessStreamData(dataset.getProcessStreamData());
                    // The process stream data and the original SQL are stored on the event only in
                    // the success branch.
                    event.setOrgOutPutSql(dataset.getOrgOutPutSql());
                    isCheck = true;
                    break;
                case "1":
                    this.sendMessageAndSaveLogReplyByDataset(event, dataset);
                    break;
                case "2":
                    try {
                        // Application guidance for datasets sets the same METRIC_APP message type
                        // as the metric path.
                        this.setAthenaEventMessageType(event, SchemaDataEnum.METRIC_APP.getValue());
                        echoService.echoMongodbSubmit(EchoSubmitReq.builderSchemaGuidance(event, dataset.getApplicationList()), event.getUser().getToken(), event.getUser().getTenantId());
                        this.sendMessageAndSaveLogReplyByDataset(event, dataset);
                        LogUtils.buildAgileLog("adt", "moreApplication", "1", JsonUtils.objectToString(dataset.getApplicationList()), "", "");
                    }catch (Exception e) {
                        LogUtils.buildAgileLog("adt", "moreApplication", TroubleToolCodeEnum.ADT_901_0114.getErrCode(), JsonUtils.objectToString(dataset.getApplicationList()), TroubleToolCodeEnum.ADT_901_0114.getErrMsg(), TroubleToolCodeEnum.ADT_901_0114.getSuggestion());
                    }
                    break;
                case "3":
                    this.setAthenaEventMessageType(event, SchemaDataEnum.DATASET.getValue());
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtils.buildAgileLog("adt", "datasetAnalysis", TroubleToolCodeEnum.ADT_901_0129.getErrCode(), JsonUtils.objectToString(querySchemaResDTO), TroubleToolCodeEnum.ADT_901_0129.getErrMsg(), TroubleToolCodeEnum.ADT_901_0129.getSuggestion());

        }

        return isCheck;
    }

    /**
     * Same as sendMessageAndSaveLogReply, but reads the reply from the dataset part.
     */
    public void sendMessageAndSaveLogReplyByDataset(AthenaMessageEvent event, QuerySchemaDatasetDTO schemaData) {
        // the reply is only forwarded when the event allows sending
        String reply = schemaData.getReply();
        Map<String, Object> msgBody = new HashMap<>();
        msgBody.put("prompt", reply);
        msgBody.put("scrumbiQuestion", event.getQuestion());
        if(event.isSendNana()) {
            semcService.sendMessageToGpt(event, msgBody);
            this.saveAbnormalLog(event,reply,1,0);
        }
    }


}
