/*
 * Provides shared helpers for schema processors that turn an intent-analysis response into state
 * on an AthenaMessageEvent. absCheckSchemaResponseData validates the response and copies its
 * method onto the event. It then hands the DTO to the designer or metric service according to that
 * method and tags the DTO with a route. The other helpers split '*'-delimited messages into
 * parameter lists, pull lists or strings out of the dataflow maps, and submit target or scene
 * guidance through the echo service, logging each outcome through LogUtils.
 */
package com.drarenor.athena.adt.agileReport.service.impl.process.schema;

import com.drarenor.athena.adt.agileReport.constant.SchemaDataEnum;
import com.drarenor.athena.adt.agileReport.constant.TroubleToolCodeEnum;
import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.agileReport.service.impl.process.agileData.AbsAgileDataProcess;
import com.drarenor.athena.adt.domain.dto.echo.EchoSubmitReq;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaDebugDTO;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaResDTO;
import com.drarenor.athena.adt.domain.echo.EchoService;
import com.drarenor.athena.adt.util.LogUtils;
import com.drarenor.athena.appcore.util.JsonUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.factory.annotation.Autowired;

/**
 *
 * 意图分析data返回的字段内容提取
 */
@Slf4j
public abstract class  AbsSchemaDataProcess extends AbsAgileDataProcess {

    @Autowired
    private EchoService echoService;

    /**
     * Delegates used by absCheckSchemaResponseData: the designer service checks the dataflow
     * method, and the metric service checks both the metric and dataset methods.
     */
    @Autowired
    private SchemaDataProcessDesignerServiceImpl schemaDataProcessDesignerService;

    @Autowired
    private SchemaDataProcessMetricServiceImpl schemaDataProcessMetricService;


    /**
     * Splits msg at every '*', trims each piece and drops blank ones, so "a * b ** c" becomes [a,
     * b, c] before it reaches the debug builder; msg must not be null.
     */
    public QuerySchemaDebugDTO assembleQuestionByMsg(String msg) {
        String[] parts = msg.split("\\*");

        // 去除前后空格并收集至列表
        List<String> partList = Arrays.stream(parts)
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .collect(Collectors.toList());

        return QuerySchemaDebugDTO.builderDebugByParams(partList);
    }

    /**
     * Same splitting as assembleQuestionByMsg; only the builder differs, here the parameter
     * variant.
     */
    public QuerySchemaDebugDTO paramQuestionByMsg(String msg) {
        String[] parts = msg.split("\\*");

        // 去除前后空格并收集至列表
        List<String> partList = Arrays.stream(parts)
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .collect(Collectors.toList());

        return QuerySchemaDebugDTO.builderParamByParams(partList);
    }

    /**
     * Flattens, in dataflow order, the lists stored under key enumStr in each dataflow entry into
     * one list; entries whose value is missing or empty are skipped, so no match gives an empty
     * list, not null.
     */
    public List<Map<String,Object>> getListBySchemaData(QuerySchemaResDTO querySchemaResDTO,String enumStr){
        List<Map<String, Object>> list = querySchemaResDTO.getData().getDataflow().stream()
                .map(data -> {
                    // The value is cast unchecked, so anything stored under enumStr is expected to
                    // be a list of maps.
                    List<Map<String, Object>> objects = (List<Map<String, Object>>) MapUtils.getObject(data,enumStr);
                    return objects;
                })
                .filter(CollectionUtils::isNotEmpty)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
        return list;
    }

    /**
     * Returns the first non-null value under enumStr, converted by MapUtils.getString, scanning
     * the dataflow entries in order, or an empty string if none has one.
     */
    public String getStringBySchemaData(QuerySchemaResDTO querySchemaResDTO,String enumStr){
        String suggestion = querySchemaResDTO.getData().getDataflow().stream()
                .map(data -> MapUtils.getString(data, enumStr))
                .filter(Objects::nonNull)
                .findFirst()
                .orElse("");
        return suggestion;
    }

    /**
     * specialMode "1" selects targets and message type "1"; any other value selects scenes and
     * type "3", including a missing key, which String.valueOf turns into "null".
     */
    public void sendSpecialMessage(Map<String, Object> data,AthenaMessageEvent event) {
        String specialMode = String.valueOf(data.get("specialMode"));
        try {
            this.setAthenaEventMessageType(event,"1".equals(specialMode) ? "1" : "3");

            echoService.echoMongodbSubmit(EchoSubmitReq.builderSchemaGuidance(event, "1".equals(specialMode) ? event.getTargets() : event.getScenes()), event.getUser().getToken(), event.getUser().getTenantId());
            if ("1".equals(specialMode)) {
                LogUtils.buildAgileLog("adt", "moreTarget", "1", JsonUtils.objectToString(data), JsonUtils.objectToString(event.getTargets()), "");
            } else {
                LogUtils.buildAgileLog("adt", "moreScene", "1", specialMode, JsonUtils.objectToString(event.getScenes()), "");
            }
        }catch (Exception e) {

            // Failures while setting the type, submitting or logging are swallowed and logged
            // under a target- or scene-specific error code; nothing is rethrown.
            if ("1".equals(specialMode)) {
                LogUtils.buildAgileLog("adt", "moreTarget", TroubleToolCodeEnum.ADT_901_0115.getErrCode(), specialMode, TroubleToolCodeEnum.ADT_901_0115.getErrMsg(), TroubleToolCodeEnum.ADT_901_0115.getSuggestion());
            } else {
                LogUtils.buildAgileLog("adt", "moreScene", TroubleToolCodeEnum.ADT_901_0116.getErrCode(), specialMode, TroubleToolCodeEnum.ADT_901_0116.getErrMsg(), TroubleToolCodeEnum.ADT_901_0116.getSuggestion());
            }
        }
    }

    /**
     * A null or empty schema method falls back to "dataflow".
     */
    public void setAthenaEventMethod(AthenaMessageEvent event,String schemaMethod){
        if(StringUtils.isEmpty(schemaMethod)){
            event.setMethod("dataflow");
        }else{
            event.setMethod(schemaMethod);
        }
    }

    /**
     * Returns (true, dto) only when the method-specific check passes; a failed check still returns
     * the DTO paired with false, while an unusable response or unknown method gives (false, null).
     */
    public Pair<Boolean, QuerySchemaResDTO> absCheckSchemaResponseData(AthenaMessageEvent event, QuerySchemaResDTO querySchemaResDTO){

        // Usable means non-null, naming a method, and carrying a non-empty dataflow or a non-null
        // metric or dataset; which payload is present is not matched against the method here.
        if(null!=querySchemaResDTO&&!StringUtils.isEmpty(querySchemaResDTO.getData().getMethod()) && (!CollectionUtils.isEmpty(querySchemaResDTO.getData().getDataflow()) || !Objects.isNull(querySchemaResDTO.getData().getMetric()) || !Objects.isNull(querySchemaResDTO.getData().getDataset()))) {

            String method = querySchemaResDTO.getData().getMethod();
            // The method is set on the event before the switch, so even an unrecognised method is
            // recorded.
            this.setAthenaEventMethod(event, method);
            Pair<Boolean, QuerySchemaResDTO> result;
            boolean check = false;
            switch (method) {
                case "dataflow":
                    check = schemaDataProcessDesignerService.checkDataFlowResponseData(querySchemaResDTO, event);
                    result = check ? Pair.of(true, querySchemaResDTO) : Pair.of(false, querySchemaResDTO);
                    // The route is set whatever the check returned.
                    querySchemaResDTO.setRoute(SchemaDataEnum.DESIGNER.getCode());
                    LogUtils.buildAgileLog("adt", "sceneAnalysis", "1", JsonUtils.objectToString(querySchemaResDTO), JsonUtils.objectToString(result), "");
                    break;
                case "metric":
                    check = schemaDataProcessMetricService.checkMetricResponseData(querySchemaResDTO, event);
                    result = check ? Pair.of(true, querySchemaResDTO) : Pair.of(false, querySchemaResDTO);
                    querySchemaResDTO.setRoute(SchemaDataEnum.METRIC.getCode());
                    LogUtils.buildAgileLog("adt", "metricAnalysis", "1", JsonUtils.objectToString(querySchemaResDTO), JsonUtils.objectToString(result), "");
                    break;
                case "dataset":
                    check = schemaDataProcessMetricService.checkDatasetResponseData(querySchemaResDTO, event);
                    result = check ? Pair.of(true, querySchemaResDTO) : Pair.of(false, querySchemaResDTO);
                    querySchemaResDTO.setRoute(SchemaDataEnum.DATASET.getCode());
                    LogUtils.buildAgileLog("adt", "datasetAnalysis", "1", JsonUtils.objectToString(querySchemaResDTO), JsonUtils.objectToString(result), "");
                    break;
                default:
                    // Unknown methods leave the route unset.
                    result = Pair.of(false, null);
                    break;
            }
            return result;
        }
        return Pair.of(false, null);
    }

}
