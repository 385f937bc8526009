/*
 * Runs attribution analysis in two calls through AdtService. The first is a fluctuation summary
 * that reports current, previous and growth values. The second is a dimension attribution that
 * lists forward and reverse contributors for each dimension. Each public method turns the request
 * into a parameter map, calls the service, logs the response as JSON, and returns a DTO. That DTO
 * has dataResult false and a message when the response is null, carries a msg, or yields nothing
 * usable. Both parsers share one pipeline: convert the raw metadata, flatten it, pick the fields
 * under "data", convert the rows, patch formatting from the dataTag, then build a format for each
 * value.
 */
package com.drarenor.athena.show.service.impl;

import com.drarenor.athena.agiledataecho.proxy.adt.AdtService;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.show.assistant.EchoShowConstants;
import com.drarenor.athena.show.component.ComponentFormat;
import com.drarenor.athena.show.domain.agileDataDTO.AgileDataTag;
import com.drarenor.athena.show.domain.agileDataDTO.ConvertAgileDataUtils;
import com.drarenor.athena.show.domain.agileDataDTO.ConvertGetAgileData;
import com.drarenor.athena.show.domain.analysis.AnalysisDataDimensionDTO;
import com.drarenor.athena.show.domain.analysis.AnalysisDataSummaryDTO;
import com.drarenor.athena.show.domain.analysis.AnalysisDimensionRes;
import com.drarenor.athena.show.domain.analysis.AnalysisFluctuateReq;
import com.drarenor.athena.show.domain.analysis.AnalysisFluctuateRes;
import com.drarenor.athena.show.domain.analysis.AnalysisMetric;
import com.drarenor.athena.show.metadata.ApiMetadata;
import com.drarenor.athena.show.metadata.MetadataField;
import com.drarenor.athena.show.service.AgileDataAnalysisService;
import com.drarenor.athena.show.util.ApiMetadataUtil;
import com.github.houbb.heaven.util.lang.BeanUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AgileDataAnalysisServiceImpl implements AgileDataAnalysisService {
    private static final Logger log = LoggerFactory.getLogger(AgileDataAnalysisServiceImpl.class);
    /**
     * One remote proxy serves both the fluctuation call and the dimension attribution call.
     */
    @Autowired
    private AdtService adtService;
    /**
     * The order here is the order in which each data row is checked: DimensionValue fills
     * description, ValueChange fills fieldValue and GrowthRate fills account.
     */
    private static final List<String> DIMENSION_METADATA_FIELD_NAME = Arrays.asList("DimensionValue", "ValueChange", "GrowthRate");
    /**
     * Only metadata fields with these names produce fluctuation entries; every other field under
     * "data" is dropped.
     */
    private static final List<String> DIMENSION_QOQ_METADATA_FIELD_NAME = Arrays.asList("CurrentValue", "PreValue", "GrowthRate");

    @Override
    public AnalysisDataSummaryDTO getAnalysisDataSummary(AnalysisFluctuateReq analysisFluctuateReq, String local) {
        Objects.requireNonNull(analysisFluctuateReq, "数据波动入参为空！");
        AnalysisDataSummaryDTO analysisDataSummaryDTO = new AnalysisDataSummaryDTO();
        Map<String, Object> fluctuateParams = buildParams(analysisFluctuateReq, local);
        // 调用数据波动接口
        AnalysisFluctuateRes analysisFluctuateRes = adtService.getAnalysisFluctuateData(fluctuateParams, local);
        log.info("归因分析-数据波动，返回结果：{}", JsonUtils.objectToString(analysisFluctuateRes));
        // A null response gets the same localized "no previous period value" message as an empty
        // parse result, picked from the three language variants.
        if (analysisFluctuateRes == null) {
            analysisDataSummaryDTO.setDataResult(false);
            analysisDataSummaryDTO.setMessage(MessageUtils.getMessageByCurrentLanguage(
                    EchoShowConstants.getLanMap("无上期值，无法进行归因分析。","無上期值，無法進行歸因分析。","Without the previous period's value, attribution analysis cannot be conducted.")
            ));
            return analysisDataSummaryDTO;
        }
        // A service-side msg is passed through unchanged and takes priority over any pullData in
        // the same response.
        if (StringUtils.isNotEmpty(analysisFluctuateRes.getMsg())) {
            analysisDataSummaryDTO.setDataResult(false);
            analysisDataSummaryDTO.setMessage(analysisFluctuateRes.getMsg());
            return analysisDataSummaryDTO;
        }
        // 解析元数据
        List<AnalysisDataSummaryDTO.AnalysisDataFluctuate> analysisDataFluctuateList = parseAnalysisDataFluctuate(analysisFluctuateRes);
        // 全为空，返回无上期值提示
        if (CollectionUtils.isEmpty(analysisDataFluctuateList)) {
            analysisDataSummaryDTO.setDataResult(false);
            analysisDataSummaryDTO.setMessage(MessageUtils.getMessageByCurrentLanguage(
                    EchoShowConstants.getLanMap("无上期值，无法进行归因分析。","無上期值，無法進行歸因分析。","Without the previous period's value, attribution analysis cannot be conducted.")
            ));
            return analysisDataSummaryDTO;
        }
        analysisDataSummaryDTO.setFluctuateData(analysisDataFluctuateList);
        // buildAnalysisParams writes into fluctuateParams itself, so the returned analysisParams
        // holds the request fields plus the response fields.
        analysisDataSummaryDTO.setAnalysisParams(buildAnalysisParams(fluctuateParams, analysisFluctuateRes));
        analysisDataSummaryDTO.setDataResult(true);
        return analysisDataSummaryDTO;
    }

    @Override
    public AnalysisDataDimensionDTO getAnalysisDataDimension(AnalysisFluctuateReq analysisFluctuateReq, String local) {
        Objects.requireNonNull(analysisFluctuateReq, "数据波动入参为空！");
        AnalysisDataDimensionDTO analysisDataDimensionDTO = new AnalysisDataDimensionDTO();
        AnalysisDimensionRes analysisDimensionRes = adtService.getAnalysisDataDimension(buildDimensionParams(analysisFluctuateReq, local), local);
        log.info("归因分析-归因分析，返回结果：{}", JsonUtils.objectToString(analysisDimensionRes));
        // A response with neither steps nor msg gets the default message. A response with no steps
        // but a msg falls through to the next branch, so the service text is shown instead.
        if (analysisDimensionRes == null || (CollectionUtils.isEmpty(analysisDimensionRes.getGroupedSolutionSteps()) && StringUtils.isEmpty(analysisDimensionRes.getMsg()))) {
            analysisDataDimensionDTO.setDataResult(false);
            analysisDataDimensionDTO.setMessage(MessageUtils.getMessageByCurrentLanguage(
                    EchoShowConstants.getLanMap("无上期值，无法进行归因分析。","無上期值，無法進行歸因分析。","Without the previous period's value, attribution analysis cannot be conducted.")
            ));
            return analysisDataDimensionDTO;
        }
        // 如果报错，提前返回msg
        if (StringUtils.isNotEmpty(analysisDimensionRes.getMsg())) {
            analysisDataDimensionDTO.setDataResult(false);
            analysisDataDimensionDTO.setMessage(analysisDimensionRes.getMsg());
            return analysisDataDimensionDTO;
        }
        // 解析数据
        List<AnalysisDataDimensionDTO.AnalysisDataAscribe> analysisDataAscribeList = parseAnalysisDataDimension(analysisDimensionRes);
        // An entry may have empty forward or reverse lists when that side had no usable metadata
        // or data.
        analysisDataDimensionDTO.setAscribe(analysisDataAscribeList);
        analysisDataDimensionDTO.setDataResult(true);
        return analysisDataDimensionDTO;
    }

    /**
     * 构造维度归因请求参数
     */
    private Map<String, Object> buildDimensionParams(AnalysisFluctuateReq analysisFluctuateReq, String local) {
        Map<String, Object> params = Maps.newHashMap();
        params.put("snapshotId", analysisFluctuateReq.getSnapshotId());
        params.put("lang", local);
        if (MapUtils.isNotEmpty(analysisFluctuateReq.getAnalysisParams())) {
            analysisFluctuateReq.getAnalysisParams().forEach((key, value) -> params.put(key,value));
        }
        return params;
    }

    /**
     * 生成归因分析params
     */
    private Map<String, Object> buildAnalysisParams(Map<String, Object> fluctuateParams, AnalysisFluctuateRes analysisFluctuateRes) {
        fluctuateParams.put("step",analysisFluctuateRes.getStep());
        fluctuateParams.put("pullData",analysisFluctuateRes.getPullData());
        fluctuateParams.put("datasetIds",analysisFluctuateRes.getDatasetIds());
        fluctuateParams.put("question",analysisFluctuateRes.getQuestion());
        fluctuateParams.put("questionDate",analysisFluctuateRes.getQuestionDate());
        fluctuateParams.put("orgOutPutSql",analysisFluctuateRes.getOrgOutPutSql());
        return fluctuateParams;
    }

    /**
     * 数据波动入参
     */
    private Map<String, Object> buildParams(AnalysisFluctuateReq analysisFluctuateReq,String local) {
        Map<String, Object> params = BeanUtil.beanToMap(analysisFluctuateReq);
        if (CollectionUtils.isNotEmpty(analysisFluctuateReq.getMeasurementData())) {
            List<Map<String, Object>> dimensionData = transName(analysisFluctuateReq.getMeasurementData());
            if (CollectionUtils.isNotEmpty(dimensionData)) {
                // metric暂只支持一个
                params.put("metric", dimensionData.get(0));
            }
        }
        if (CollectionUtils.isNotEmpty(analysisFluctuateReq.getDimensionData())) {
            // Sent as a list of {field, value} maps, in the same order as the request.
            params.put("dimension", transName(analysisFluctuateReq.getDimensionData()));
        }
        Map<String, Object> processStreamData = analysisFluctuateReq.getProcessStreamData();
        if (MapUtils.isNotEmpty(processStreamData)) {
            // step is set only when processStreamData contains a non-empty questionWay map; its
            // content string may still be null.
            Map<String, Object> questionWay = MapUtils.getMap(processStreamData, "questionWay");
            if (MapUtils.isNotEmpty(questionWay)) {
                params.put("step", MapUtils.getString(questionWay, "content"));
            }
        }
        // Put last so that it overrides any lang entry that came from the request properties.
        params.put("lang",local);
        return params;
    }

    /**
     * Maps each metric to {field: name, value: value}, keeping order. Null or empty input yields
     * an empty list, not null.
     */
    private List<Map<String, Object>> transName(List<AnalysisMetric> data) {
        List<Map<String, Object>> dataList = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(data)) {
            data.stream().forEach(field -> {
                Map<String, Object> transField = Maps.newHashMap();
                transField.put("field", field.getName());
                transField.put("value", field.getValue());
                dataList.add(transField);
            });
        }
        return dataList;
    }

    /**
     * 解析数据波动
     */
    private List<AnalysisDataSummaryDTO.AnalysisDataFluctuate> parseAnalysisDataFluctuate(AnalysisFluctuateRes analysisFluctuateRes) {
        List<AnalysisDataSummaryDTO.AnalysisDataFluctuate> analysisDataFluctuateList = Lists.newArrayList();
        if (analysisFluctuateRes == null || CollectionUtils.isEmpty(analysisFluctuateRes.getPullData())) {
            return analysisDataFluctuateList;
        }
        analysisFluctuateRes.getPullData().stream().forEach(pullData -> {
            // Entries with no metadata or no data are skipped, as are those whose metadata cannot
            // be converted.
            if (MapUtils.isEmpty(pullData.getMetadata())) {
                return;
            }
            if (MapUtils.isEmpty(pullData.getData())) {
                return;
            }
            // 1、拿到metaData
            ApiMetadata apiMetadata = ConvertGetAgileData.transPullData(pullData.getMetadata(), pullData.getActionId());
            if (apiMetadata == null) {
                return;
            }
            // 元数据平铺
            ApiMetadataUtil.flatMetaData(apiMetadata);
            // 取目标元素
            List<MetadataField> responseFields = ConvertGetAgileData.getTargetFiled("data", apiMetadata);
            // 2、拿到了data数据
            List<Map<String, Object>> dataList = ConvertGetAgileData.trnasData(pullData.getData());
            // 数据本身为空，return
            if (CollectionUtils.isEmpty(dataList)) {
                return;
            }
            // 补全Tag信息
            completionDataTag(pullData.getDataTag(), apiMetadata);
            //  只保留与环比相关的字段
            responseFields = responseFields.stream().filter(metadataField -> DIMENSION_QOQ_METADATA_FIELD_NAME.contains(metadataField.getName())).collect(Collectors.toList());
            //  数据为空，return
            if (CollectionUtils.isEmpty(dataList)) {
                return;
            }
            // 构造AnalysisDataFluctuate实体类
            responseFields.stream().forEach(metadataField -> {
                dataList.stream().forEach(dataMap -> {
                    AnalysisDataSummaryDTO.AnalysisDataFluctuate fluctuate = new AnalysisDataSummaryDTO.AnalysisDataFluctuate();
                    fluctuate.setDescription(metadataField.getDescription());
                    fluctuate.setFormat(buildFormat(metadataField));
                    // The value is null when a row has no key for that field name.
                    fluctuate.setValue(dataMap.get(metadataField.getName()));
                    analysisDataFluctuateList.add(fluctuate);
                });
            });
        });
        return analysisDataFluctuateList;
    }

    /**
     * 补全DataTag信息
     */
    private void completionDataTag(Map<String, Object> dataTag, ApiMetadata apiMetadata) {
        if (MapUtils.isEmpty(dataTag)) {
            return;
        }
        // map转bean
        AgileDataTag agileDataTag = JsonUtils.jsonToObject(JsonUtils.objectToString(dataTag),AgileDataTag.class);
        // 补充小数单位千分位
        MetadataField rootMetadataField = ConvertGetAgileData.getRootMetadataField(apiMetadata);
        // 根节点层
        Map<String, MetadataField> metadataMap = ConvertGetAgileData.getAgileData(rootMetadataField.getName(),apiMetadata);
        agileDataTag.getFields().stream().forEach(valueField -> {
            // Tag entries whose "field" is missing or matches no metadata name are ignored.
            String field = MapUtils.getString(valueField, "field", "");
            MetadataField metadataField = metadataMap.get(field);
            if (metadataField != null) {
                // businessType and explanation default to an empty string. decimalRule and the
                // unit taken from "dataUnit" stay null when absent.
                metadataField.setBusinessType(MapUtils.getString(valueField,"businessType",""));
                metadataField.setDecimalRule(MapUtils.getString(valueField,"decimalRule"));
                metadataField.setExplanation(MapUtils.getString(valueField,"explanation",""));
                metadataField.setUnit(MapUtils.getString(valueField, "dataUnit"));
            }
        });
    }

    /**
     * 解析归因数据分析
     */
    private List<AnalysisDataDimensionDTO.AnalysisDataAscribe> parseAnalysisDataDimension(AnalysisDimensionRes analysisDimensionRes) {
        List<AnalysisDataDimensionDTO.AnalysisDataAscribe> analysisDataAscribes = Lists.newArrayList();
        if (analysisDimensionRes == null || CollectionUtils.isEmpty(analysisDimensionRes.getGroupedSolutionSteps())) {
            return analysisDataAscribes;
        }
        analysisDimensionRes.getGroupedSolutionSteps().stream().forEach(step -> {
            AnalysisDataDimensionDTO.AnalysisDataAscribe analysisDataAscribe = new AnalysisDataDimensionDTO.AnalysisDataAscribe();
            analysisDataAscribe.setDimensionName(MapUtils.getString(step,"dimension"));
            // 处理forward
            Map<String, Object> forwardMap = MapUtils.getMap(step, "forward", MapUtils.EMPTY_MAP);
            // 处理reverse
            Map<String, Object> reverseMap =  MapUtils.getMap(step, "reverse", MapUtils.EMPTY_MAP);
            // 封装结果
            analysisDataAscribe.setForward(parseAnalysisDataProgress(forwardMap));
            analysisDataAscribe.setReverse(parseAnalysisDataProgress(reverseMap));
            analysisDataAscribes.add(analysisDataAscribe);
        });
        return analysisDataAscribes;
    }

    /**
     * 解析正向/反向的归因数据
     */
    private List<AnalysisDataDimensionDTO.AnalysisDataProgress> parseAnalysisDataProgress(Map<String, Object> progressMap) {
        List<AnalysisDataDimensionDTO.AnalysisDataProgress> progressList = Lists.newArrayList();
        Map<String, Object> metadataMap = MapUtils.getMap(progressMap, "metadata", MapUtils.EMPTY_MAP);
        Map<String, Object> dataMap = MapUtils.getMap(progressMap, "data", MapUtils.EMPTY_MAP);
        Map<String, Object> dataTag = MapUtils.getMap(progressMap, "dataTag", MapUtils.EMPTY_MAP);
        if (MapUtils.isEmpty(metadataMap)) {
            return progressList;
        }
        if (MapUtils.isEmpty(dataMap)) {
            return progressList;
        }
        // 1、拿到metaData
        ApiMetadata apiMetadata = ConvertGetAgileData.transPullData(metadataMap, "");
        if (apiMetadata == null) {
            return progressList;
        }
        // 元数据打平
        ApiMetadataUtil.flatMetaData(apiMetadata);
        // 取目标元素
        List<MetadataField> responseFields = ConvertGetAgileData.getTargetFiled("data", apiMetadata);
        // 2、拿到了data数据
        List<Map<String, Object>> dataList = ConvertGetAgileData.trnasData(dataMap);
        // 数据本身为空，return
        if (CollectionUtils.isEmpty(dataList)) {
            return progressList;
        }
        // 补全dataTag信息
        completionDataTag(dataTag, apiMetadata);
        // For example, a row {DimensionValue: "East", ValueChange: 12, GrowthRate: 0.1} with all
        // three fields in the metadata becomes description "East", fieldValue 12 and account 0.1.
        dataList.stream().forEach(data -> {
            AnalysisDataDimensionDTO.AnalysisDataProgress progress = new AnalysisDataDimensionDTO.AnalysisDataProgress();
            DIMENSION_METADATA_FIELD_NAME.stream().forEach(metadataFieldName -> {
                // The first response field with the exact name is used. If the name is absent,
                // that progress property stays unset.
                MetadataField metadataField = responseFields.stream().filter(field -> StringUtils.equals(field.getName(), metadataFieldName)).findFirst().orElse(null);
                if (metadataField == null) {
                    return;
                }
                switch (metadataFieldName) {
                    case "DimensionValue":{
                        AnalysisDataDimensionDTO.AnalysisDataDimensionData description = new AnalysisDataDimensionDTO.AnalysisDataDimensionData();
                        // A row lacking the key yields an empty string rather than null.
                        description.setValue(MapUtils.getObject(data,metadataFieldName,""));
                        description.setFormat(buildFormat(metadataField));
                        progress.setDescription(description);
                        break;
                    }
                    case "ValueChange":{
                        AnalysisDataDimensionDTO.AnalysisDataDimensionData dimensionValue = new AnalysisDataDimensionDTO.AnalysisDataDimensionData();
                        dimensionValue.setValue(MapUtils.getObject(data,metadataFieldName,""));
                        dimensionValue.setFormat(buildFormat(metadataField));
                        progress.setFieldValue(dimensionValue);
                        break;
                    }
                    case "GrowthRate":{
                        AnalysisDataDimensionDTO.AnalysisDataDimensionData dimensionAccount = new AnalysisDataDimensionDTO.AnalysisDataDimensionData();
                        dimensionAccount.setValue(MapUtils.getObject(data,metadataFieldName,""));
                        dimensionAccount.setFormat(buildFormat(metadataField));
                        progress.setAccount(dimensionAccount);
                        break;
                    }
                }
            });
            progressList.add(progress);
        });
        return progressList;
    }

    /**
     * 构建format信息
     */
    private ComponentFormat buildFormat(MetadataField metadataField) {
        // Builds the display format for one field. It may change the field itself, so repeated
        // calls on the same field give the same result.
        ComponentFormat componentFormat = new ComponentFormat();
        // 如果小数位数为-1，说明是原数据本身，不设置小数位数
        if (metadataField.getDecimal() != null && metadataField.getDecimal() == -1) {
            metadataField.setDecimal(null);
        }
        componentFormat.setDecimal(metadataField.getDecimal());
        componentFormat.setPercent(metadataField.getPercent());
        componentFormat.setBusinessType(metadataField.getBusinessType());
        // 千分位、单位
        componentFormat.setDecimalRule(ConvertAgileDataUtils.getDecimalRule(metadataField.getDecimalRule()));
        componentFormat.setUnit(ConvertAgileDataUtils.getUnitRule(metadataField.getUnit()));
        return componentFormat;
    }


}
