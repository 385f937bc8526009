/*
 * Derives chart-selection parameters for a report display. The scene node type comes from the
 * display type DTO, or else from the API metadata, and picks one of four builders. Each builder
 * writes "nodeType" and some of the "reportRelationFir" to "reportRelationFou" keys into the map
 * passed down from getChartParams. Values are fixed labels or are copied from the first chart
 * definition's show params. Several builders look up the x-axis field's data type in the metadata
 * response fields. When a date axis has no explicit second relation, they collect the x-axis
 * values from the result rows.
 */
package com.drarenor.athena.show.service.impl;

import com.drarenor.athena.show.domain.agileDataDTO.AgileReportDataFindDTO;
import com.drarenor.athena.show.domain.agileDataDTO.AgileReportEChartDefineDTO;
import com.drarenor.athena.show.domain.agileDataDTO.AgileReportEChartParamsDTO;
import com.drarenor.athena.show.domain.agileDataDTO.AgileReportShow;
import com.drarenor.athena.show.domain.agileDataDTO.AgileReportShowTypeDTO;
import com.drarenor.athena.show.domain.agileDataDTO.ConvertGetAgileData;
import com.drarenor.athena.show.metadata.ApiMetadata;
import com.drarenor.athena.show.metadata.MetadataField;
import com.drarenor.athena.show.service.AgileReportEChartBuildService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class AgileReportEChartBuildServiceImpl implements AgileReportEChartBuildService {

    /**
     * An empty or unrecognised node type returns the map holding only the four empty relation
     * keys, with no "nodeType" entry. The distribute and contact builders can return null instead
     * of a map, and that null is passed straight back to the caller.
     */
    @Override
    public Map<String, Object> getChartParams(AgileReportShow agileReportShow, AgileReportShowTypeDTO agileReportShowTypeDTO, ApiMetadata apiMetadata, List<Map<String, Object>> data) {
        // The four relation keys are pre-filled with empty strings, so a builder that sets only
        // some of them still leaves the others present.
        Map<String, Object> chartTypeMap = Maps.newHashMap();
        chartTypeMap.put("reportRelationFir", "");
        chartTypeMap.put("reportRelationSec", "");
        chartTypeMap.put("reportRelationThi", "");
        chartTypeMap.put("reportRelationFou", "");
        String nodeType = agileReportShowTypeDTO.getSceneNodeType();
        if (StringUtils.isEmpty(nodeType)) {
            nodeType = apiMetadata.getSceneNodeType();
        }
        if (StringUtils.isNotEmpty(nodeType)){
            switch (nodeType) {
                case "1":  //对比 compare
                    chartTypeMap = getCompareChartParams(chartTypeMap, nodeType, agileReportShow, apiMetadata, data);
                    break;
                case "2":  //分布 distribute
                    chartTypeMap = getDistributeChartParams(chartTypeMap, nodeType, agileReportShow);
                    break;
                case "3":  //构成 constitute
                    chartTypeMap = getConstituteChartParams(chartTypeMap, nodeType, agileReportShow, apiMetadata, data);
                    break;
                case "4":  //联系 contact
                    chartTypeMap = getContactChartParams(chartTypeMap, nodeType, agileReportShow);
                    break;
                default:
                    break;
            }
        }
        return chartTypeMap;
    }

    /**
     * Returns null when the show has no chart definitions. Otherwise a non-empty first relation in
     * the show params wins. Failing that, a non-empty series list picks the label by count: 3
     * series give the label starting with "3", and 1 or 2 series give the label starting with "2".
     * With neither, the key keeps its empty string.
     */
    private Map<String, Object> getContactChartParams(Map<String, Object> chartTypeMap, String sceneNodeType, AgileReportShow agileReportShow) {
        AgileReportEChartDefineDTO agileReportEChartDefineDTO = new AgileReportEChartDefineDTO();

        if(CollectionUtils.isEmpty(agileReportShow.getEChart())){
            return null;
        }
        // Only the first chart definition is read; any later ones do not affect the result.
        agileReportEChartDefineDTO = agileReportShow.getEChart().get(0);

        chartTypeMap.put("nodeType", sceneNodeType);
        List<AgileReportDataFindDTO> agileReportDataFindDTOList = agileReportEChartDefineDTO.getSeries();

        if(agileReportEChartDefineDTO.getShowParams() != null && StringUtils.isNotEmpty(agileReportEChartDefineDTO.getShowParams().getReportRelationFir())){
            chartTypeMap.put("reportRelationFir", agileReportEChartDefineDTO.getShowParams().getReportRelationFir());
        } else if (CollectionUtils.isNotEmpty(agileReportDataFindDTOList)) {
            chartTypeMap.put("reportRelationFir", agileReportDataFindDTOList.size() > 2 ? "3\u4e2a\u53d8\u91cf" : "2\u4e2a\u53d8\u91cf");
        }
        return chartTypeMap;
    }

    /**
     * Without chart definitions, a fresh DTO is used in place of the first one, so its show params
     * may be null. A "date" x-axis type stores the time-based first label and hands the second and
     * third relations to buildConstituteDate. Any other type, including the empty string returned
     * when no field matches, stores the static label and copies the second relation from the show
     * params, or "" when there are none.
     */
    private Map<String, Object> getConstituteChartParams(Map<String, Object> chartTypeMap, String sceneNodeType, AgileReportShow agileReportShow, ApiMetadata apiMetadata, List<Map<String, Object>> data) {
        AgileReportEChartDefineDTO agileReportEChartDefineDTO = new AgileReportEChartDefineDTO();

        if(CollectionUtils.isNotEmpty(agileReportShow.getEChart())){
            agileReportEChartDefineDTO = agileReportShow.getEChart().get(0);
        }

        chartTypeMap.put("nodeType", sceneNodeType);

        AgileReportEChartParamsDTO agileReportEChartParamsDTO = agileReportEChartDefineDTO.getShowParams();

        String firType = getMetadataType(agileReportShow, apiMetadata.getResponseFields());

        switch (firType) {
            case "date":
                chartTypeMap.put("reportRelationFir", "\u968f\u65f6\u95f4\u53d8\u5316");
                buildConstituteDate(chartTypeMap, agileReportShow, data);
                break;
            default:
                chartTypeMap.put("reportRelationFir", "\u9759\u6001");
                chartTypeMap.put("reportRelationSec", agileReportEChartParamsDTO != null ? agileReportEChartParamsDTO.getReportRelationSec() : "");
                break;
        }
        return chartTypeMap;
    }

    /**
     * A non-empty second relation in the show params wins. Otherwise, when an x axis exists, its
     * values are counted after removing duplicates. For example, 13 distinct dates select the
     * first label, while 12 or fewer select the second. The third relation is copied only when it
     * is set explicitly; otherwise it keeps its earlier value.
     */
    private void buildConstituteDate(Map<String, Object> chartTypeMap, AgileReportShow agileReportShow, List<Map<String, Object>> data) {
        AgileReportEChartDefineDTO agileReportEChartDefineDTO = new AgileReportEChartDefineDTO();

        if(CollectionUtils.isNotEmpty(agileReportShow.getEChart())){
            agileReportEChartDefineDTO = agileReportShow.getEChart().get(0);
        }

        AgileReportEChartParamsDTO agileReportEChartParamsDTO = agileReportEChartDefineDTO.getShowParams();

        AgileReportDataFindDTO xAxis = agileReportEChartDefineDTO.getXAxis();

        if (agileReportEChartParamsDTO != null && StringUtils.isNotEmpty(agileReportEChartParamsDTO.getReportRelationSec())) {
            chartTypeMap.put("reportRelationSec", agileReportEChartParamsDTO.getReportRelationSec());
        } else if (xAxis != null) {
            List<Object> dataList = this.getData(agileReportShow.getTargetSource(), xAxis.getApplyToField(), data);
            // Duplicates are removed by equals, so repeated values, including repeated nulls,
            // count once toward the threshold of 12.
            dataList = dataList.stream().distinct().collect(Collectors.toList());
            chartTypeMap.put("reportRelationSec", dataList.size() > 12 ? "\u591a\u5468\u671f" : "\u5c11\u6570\u5468\u671f");
        }

        if (agileReportEChartParamsDTO != null && StringUtils.isNotEmpty(agileReportEChartParamsDTO.getReportRelationThi())) {
            chartTypeMap.put("reportRelationThi", agileReportEChartParamsDTO.getReportRelationThi());
        }
    }

    /**
     * Returns null when the first chart has no show params, even though "nodeType" was already put
     * into the map. With a non-empty series list, one series gives the label starting with "2" and
     * two or more give the label starting with "3". A missing or empty list leaves the first
     * relation empty. The second relation is copied only when it is non-empty.
     */
    private Map<String, Object> getDistributeChartParams(Map<String, Object> chartTypeMap, String sceneNodeType, AgileReportShow agileReportShow){
        AgileReportEChartDefineDTO agileReportEChartDefineDTO = new AgileReportEChartDefineDTO();

        if(CollectionUtils.isNotEmpty(agileReportShow.getEChart())){
            agileReportEChartDefineDTO = agileReportShow.getEChart().get(0);
        }

        chartTypeMap.put("nodeType", sceneNodeType);
        AgileReportEChartParamsDTO agileReportEChartParamsDTO = agileReportEChartDefineDTO.getShowParams();
        if(agileReportEChartParamsDTO == null){
            return null;
        }
        List<AgileReportDataFindDTO> seriesList = agileReportEChartDefineDTO.getSeries();
        if (CollectionUtils.isNotEmpty(seriesList)) {
            switch (seriesList.size()) {
                case 0:
                    chartTypeMap.put("reportRelationFir", "\u5355\u4e2a\u53d8\u91cf");
                    break;
                case 1:
                    chartTypeMap.put("reportRelationFir", "2\u4e2a\u53d8\u91cf");
                    break;
                default:
                    chartTypeMap.put("reportRelationFir", "3\u4e2a\u53d8\u91cf");
                    break;
            }
        }
        if (StringUtils.isNotEmpty(agileReportEChartParamsDTO.getReportRelationSec())) {
            chartTypeMap.put("reportRelationSec", agileReportEChartParamsDTO.getReportRelationSec());
        }
        return chartTypeMap;
    }

    /**
     * An empty type, meaning no chart's x-axis field was found in the metadata, returns a map with
     * only "nodeType" added. A "date" type leads to the time-based branch; any other type leads to
     * the category-based branch.
     */
    private Map<String, Object> getCompareChartParams(Map<String, Object> chartTypeMap, String sceneNodeType, AgileReportShow agileReportShow, ApiMetadata apiMetadata, List<Map<String, Object>> data) {

        chartTypeMap.put("nodeType", sceneNodeType);
        String firType = getMetadataType(agileReportShow, apiMetadata.getResponseFields());
        if (StringUtils.isEmpty(firType)) {
            return chartTypeMap;
        }
        switch (firType) {
            case "date":
                chartTypeMap.put("reportRelationFir", "\u57fa\u4e8e\u65f6\u95f4");
                buildCompareDate(chartTypeMap, agileReportShow, data);
                break;
            default:
                chartTypeMap.put("reportRelationFir", "\u57fa\u4e8e\u5206\u7c7b");
                buildCompareClassify(chartTypeMap, agileReportShow, data);
                break;
        }
        return chartTypeMap;
    }

    /**
     * More than one series sets only the second relation. Exactly one series sets the second,
     * third and fourth relations to fixed labels. A missing or empty series list leaves all three
     * at their earlier values.
     */
    private void buildCompareClassify(Map<String, Object> chartTypeMap, AgileReportShow agileReportShow, List<Map<String, Object>> data) {
        AgileReportEChartDefineDTO agileReportEChartDefineDTO = new AgileReportEChartDefineDTO();

        if(CollectionUtils.isNotEmpty(agileReportShow.getEChart())){
            agileReportEChartDefineDTO = agileReportShow.getEChart().get(0);
        }

        AgileReportEChartParamsDTO agileReportEChartParamsDTO = agileReportEChartDefineDTO.getShowParams();
        List<AgileReportDataFindDTO> agileReportDataFindDTOList = agileReportEChartDefineDTO.getSeries();
        if (CollectionUtils.isNotEmpty(agileReportDataFindDTOList)) {
            if (agileReportDataFindDTOList.size() > 1) {
                chartTypeMap.put("reportRelationSec", "\u6bcf\u9879\u76ee2\u4e2a\u53d8\u91cf");
            } else {
                chartTypeMap.put("reportRelationSec", "\u6bcf\u9879\u76ee1\u4e2a\u53d8\u91cf");
                chartTypeMap.put("reportRelationThi", "\u5c11\u6570\u5206\u7c7b");
                chartTypeMap.put("reportRelationFou", "\u5c11\u6570\u9879\u76ee");
            }
        }

    }

    /**
     * A non-empty second relation in the show params wins; otherwise, when an x axis exists, the
     * second relation gets a fixed label. The third relation likewise prefers its explicit value,
     * and otherwise takes a fixed label when the series list is non-empty.
     */
    private void buildCompareDate(Map<String, Object> chartTypeMap, AgileReportShow agileReportShow, List<Map<String, Object>> data) {
        AgileReportEChartDefineDTO agileReportEChartDefineDTO = new AgileReportEChartDefineDTO();

        if(CollectionUtils.isNotEmpty(agileReportShow.getEChart())){
            agileReportEChartDefineDTO = agileReportShow.getEChart().get(0);
        }

        AgileReportEChartParamsDTO agileReportEChartParamsDTO = agileReportEChartDefineDTO.getShowParams();
        AgileReportDataFindDTO xAxis = agileReportEChartDefineDTO.getXAxis();
        if(agileReportEChartParamsDTO != null && StringUtils.isNotEmpty(agileReportEChartParamsDTO.getReportRelationSec())){
            chartTypeMap.put("reportRelationSec", agileReportEChartParamsDTO.getReportRelationSec());
        } else if(xAxis != null){
            List<Object> dataList = this.getData(agileReportShow.getTargetSource(), xAxis.getApplyToField(), data);
            dataList = dataList.stream().distinct().collect(Collectors.toList());
            chartTypeMap.put("reportRelationSec", "\u5c11\u6570\u5468\u671f");
        }

        List<AgileReportDataFindDTO> agileReportDataFindDTOList = agileReportEChartDefineDTO.getSeries();
        if(agileReportEChartParamsDTO != null && StringUtils.isNotEmpty(agileReportEChartParamsDTO.getReportRelationThi())){
            chartTypeMap.put("reportRelationThi", agileReportEChartParamsDTO.getReportRelationThi());
        } else if (CollectionUtils.isNotEmpty(agileReportDataFindDTOList)){
            chartTypeMap.put("reportRelationThi", "\u591a\u79cd\u5206\u7c7b");
        }
    }

    /**
     * 获取报表数据type
     *
     * @param agileReportShow    报表参数
     * @param metadataFieldList 数据模型参数
     * @return 最后一个 x 轴字段的数据类型，未找到时为空串
     */
    private String getMetadataType(AgileReportShow agileReportShow, List<MetadataField> metadataFieldList) {
        String fieldType = "";
        List<AgileReportDataFindDTO> agileReportDataFindDTOList = Lists.newArrayList();
        // One entry is added per chart definition, nulls included, and the loop below skips the
        // nulls. fieldType is reassigned on each pass, so if two charts have date and string
        // x-axis fields, the string type is returned.
        agileReportShow.getEChart().forEach(echart -> agileReportDataFindDTOList.add(echart.getXAxis()));
        for (AgileReportDataFindDTO agileReportDataFindDTO : agileReportDataFindDTOList) {
            if (agileReportDataFindDTO == null) {
                continue;
            }
            fieldType = this.getFieldType(agileReportDataFindDTO.getApplyToField(), metadataFieldList);
        }
        return fieldType;
    }

    /**
     * Each row is passed with the target to ConvertGetAgileData.targetValue. A Collection result
     * contributes all its elements, a Map result contributes itself, and anything else is dropped.
     * Each collected map then adds its value for the field, which is null when the key is missing.
     * For example, two rows that each yield a list of 3 maps produce 6 values.
     */
    private List<Object> getData(String target, String field, List<Map<String, Object>> data) {
        List<Object> values = Lists.newArrayList();
        List<Map<String, Object>> dataList = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(data)) {
            data.forEach(mapData -> {
                Object obj = ConvertGetAgileData.targetValue(target, mapData);
                if (obj instanceof Collection) {
                    dataList.addAll((Collection) obj);
                } else if (obj instanceof Map) {
                    dataList.add((Map) obj);
                }
            });
        }
        if (CollectionUtils.isNotEmpty(dataList)) {
            dataList.forEach(resData -> values.add(MapUtils.getObject(resData, field)));
        }
        return values;
    }

    /**
     * Searches depth-first. An "object" entry replaces type only when its sub fields yield a
     * non-empty type. A direct name match ends only this level's loop.
     */
    private String getFieldType(String field, List<MetadataField> metadataFieldList) {
        // Example: searching "a" in [object with sub-field a:date, a:string] first sets "date"
        // from the object, then the direct match overwrites it with "string" and stops. An empty
        // list returns "".
        String type = "";
        for (MetadataField metadataField : metadataFieldList) {
            if ("object".equals(metadataField.getDataType())) {
                String subType = this.getFieldType(field, metadataField.getSubFields());
                if (StringUtils.isNotEmpty(subType)) {
                    type = subType;
                }
            } else {
                if (StringUtils.equals(metadataField.getName(), field)) {
                    type = metadataField.getDataType();
                    break;
                }
            }
        }
        return type;
    }
}
