/*
 * Loads the current tenant's stored report records and turns them into maps for the caller. The
 * result is a list of row maps, or one merged map when the category is "report". cover builds a
 * configured instance from an AFCOperationDTO, and execute then runs several steps in order: a
 * classify lookup that extends nodeIdList, the Mongo collection query chosen by oper and modular,
 * optional Excel enrichment from a maintained data source, and map conversion. Conversion copies
 * each record's bean properties under translated keys. When excelId is non-zero, it also attaches
 * the matching report model parameters, fetched by running a second report core.
 */
package com.drarenor.athena.uibot.domain.core;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.ReportDataFactory;
import com.drarenor.athena.uibot.domain.ReportMongoDBOPerationDTO;
import com.drarenor.athena.uibot.domain.dto.ExcelResultDTO;
import com.drarenor.athena.uibot.domain.dto.ExcelResultQueryDTO;
import com.drarenor.athena.uibot.domain.po.ReportModelParamsPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoReportResultPO;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBTemplate;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.SuperBuilder;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.cglib.beans.BeanMap;
import org.springframework.stereotype.Service;

/**
 * 打开引用报表流程
 */
@Service("openReportQueryModel")
@SuperBuilder
@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
@ToString
public class ReportAbstractQueryReportExcelCore extends ReportAbstractCore {
    /**
     * Holds the node ids gathered for the request; getClassifyInfo appends to it, so it must be a
     * mutable list.
     */
    private List<String> nodeIdList;
    /**
     * Taken from the DTO id; when it is empty or "-1" the classify lookup is skipped.
     */
    private String nodeId;
    private String action;
    /**
     * Zero means no Excel is given; any other value makes coverMap attach report model parameters.
     */
    private Long excelId;
    /**
     * Any non-empty value turns on Excel enrichment, and "report" also selects the single
     * merged-map result.
     */
    private String category;

    @Override
    public ReportMongoPO getMongoPO() {
        // Returns a fresh result PO holding only createUser, which cover sets to the tenant id;
        // execute puts it in the query DTO and getExcelInfo forwards it.
        return ReportMongoReportResultPO.builder().createUser(this.createUser).build();
    }

    @Override
    public ReportAbstractCore cover(AFCOperationDTO afcOperationDTO) {
        // With excelId "15" this gives 15L, and with null it gives 0L; a non-numeric string makes
        // Long.valueOf throw NumberFormatException.
        Long afcExcelId = afcOperationDTO.getExcelId() != null ? Long.valueOf(afcOperationDTO.getExcelId()) : 0L;
        if (StringUtils.equals("report", afcOperationDTO.getCategory())) {
            // In the "report" category the DTO id serves as the Excel id; for example, id "42"
            // gives excelId 42 whatever excelId the DTO carries.
            afcExcelId = Long.valueOf(afcOperationDTO.getId());
        }
        // Only the fields set here carry over; other state such as the mapper and services is not
        // set by this builder call.
        return ReportAbstractQueryReportExcelCore.builder()
                .createUser(afcOperationDTO.getAuthoredUser().getTenantId())
                .authoredUser(afcOperationDTO.getAuthoredUser())
                .nodeId(afcOperationDTO.getId())
                .nodeIdList(CollectionUtils.isNotEmpty(afcOperationDTO.getNodeIdList()) ?
                        afcOperationDTO.getNodeIdList() : Lists.newArrayList())
                .category(afcOperationDTO.getCategory())
                .excelId(afcExcelId)
                .action(afcOperationDTO.getAction())
                .modular(afcOperationDTO.getModular())
                .build();
    }

    @Override
    public ReportDataReturnVO execute() {
        // The template is chosen from the inherited oper and modular values.
        ReportMongoDBTemplate reportMongoDBTemplate = super.getReportTemplate(this.oper, this.modular);
        // Runs before the query DTO is built, so nodeIdList already holds the classify node ids
        // when the template query is created.
        getClassifyInfo();
        //引用报表查詢
        ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder()
                .reportMongoPO(this.getMongoPO())
                .collectionName(reportMongoDBTemplate.getCollectionName())
                .query(reportMongoDBTemplate.getQuery(""))
                .build();
        // The unchecked cast assumes the mapper returns report POs; getExcelInfo later casts
        // matching elements to ReportMongoReportResultPO.
        List<ReportMongoPO> reportMongoPOList = (List<ReportMongoPO>) this.reportMongoDBMapper.getCollection(dbDTO);
        if (StringUtils.isNotEmpty(category)) {
            getExcelInfo(reportMongoPOList, dbDTO);
        }
        // With category "report" all records are merged into one map; otherwise each record
        // becomes its own row map.
        if (StringUtils.equals("report", category)) {
            return coverReportSignMongoPO(reportMongoPOList);
        }
        return coverReportMongoPO(reportMongoPOList);
    }

    private void getExcelInfo(List<ReportMongoPO> reportMongoPOList, ReportMongoDBOPerationDTO dbDTO) {
        //维护配置为"1"时，从数据源补充Excel信息
        if (StringUtils.equals("1", super.getMaintainConfig("").toString())) {
            // Both apiType and operation are fixed values passed straight to maintainDataSource.
            ExcelResultQueryDTO excelResultQueryDTO = new ExcelResultQueryDTO();
            excelResultQueryDTO.setApiType("0");
            excelResultQueryDTO.setOperation(0x04);
            excelResultQueryDTO.setCloudDTOLIST(Lists.newArrayList());
            excelResultQueryDTO.setReportMongoPO(dbDTO.getReportMongoPO());
            excelResultQueryDTO.setReportMongoPOList(reportMongoPOList);
            ExcelResultDTO excelResultDTO = super.maintainDataSource(excelResultQueryDTO);
            // An empty result leaves the fetched records unchanged.
            if (CollectionUtils.isEmpty(excelResultDTO.getValueList())) {
                return;
            }
            // A JSON round trip turns the untyped value list into typed result POs.
            List<ReportMongoReportResultPO> reportResultPOS = JsonUtils.jsonToListObject(
                    JsonUtils.objectToString(excelResultDTO.getValueList()), ReportMongoReportResultPO.class);
            if (CollectionUtils.isNotEmpty(reportResultPOS)) {
                Map<Long, ReportMongoReportResultPO> resultMap = reportResultPOS.stream()
                        .collect(Collectors.toMap(ReportMongoReportResultPO::getUniqueId, excel -> excel));
                reportMongoPOList.stream()
                        .forEach(reportMongoPO -> {
                            // Records without a matching uniqueId keep their excelInfo as fetched.
                            if (resultMap.containsKey(reportMongoPO.getUniqueId())) {
                                ReportMongoReportResultPO reportMongoReportResultPO = (ReportMongoReportResultPO)
                                        reportMongoPO;
                                // Only excelInfo is copied; the record stays in place in the
                                // caller's list, so the change shows in the later conversion.
                                reportMongoReportResultPO.setExcelInfo(resultMap.get(reportMongoPO.getUniqueId()).getExcelInfo());
                            }
                        });
            }
        }

    }

    private ReportDataReturnVO coverReportMongoPO(List<ReportMongoPO> reportMongoPOList) {
        ReportDataReturnQueryParamsVO vo = new ReportDataReturnQueryParamsVO();
        List<Map<String, Object>> results = Lists.newArrayList();
        reportMongoPOList.forEach(reportMongoPO -> {
            Map<String, Object> reportMap = coverMap(reportMongoPO);
            results.add(reportMap);
        });
        vo.setFields(results);
        return vo;
    }

    private ReportDataReturnVO coverReportSignMongoPO(List<ReportMongoPO> reportMongoPOList) {
        ReportDataReturnSingleVO vo = new ReportDataReturnSingleVO();
        Map<String, Object> reportMap = Maps.newHashMap();
        reportMongoPOList.forEach(reportMongoPO -> {
            // putAll lets a later record overwrite keys from earlier ones; an empty list yields an
            // empty map.
            reportMap.putAll(coverMap(reportMongoPO));
        });
        vo.setFields(reportMap);
        return vo;
    }

    private Map<String, Object> coverMap(ReportMongoPO reportMongoPO) {
        Map<String, Object> reportMap = Maps.newHashMap();
        BeanMap beanMap = BeanMap.create(reportMongoPO);
        beanMap.forEach((key, value) -> {
            // Each bean property name is mapped to its output key. If the translated key maps back
            // to a different property name, that property's value is read instead of the current
            // one.
            key = ReportGlobalConstant.getTransKey(key.toString());
            String valueKey = ReportGlobalConstant.getTransValue(key.toString());
            if (!StringUtils.equals(valueKey, key.toString())) {
                value = beanMap.get(valueKey);
            }
            reportMap.put(key.toString(), value);
        });
        // The "params" entry must already be a list of ReportModelParamsPO after key translation,
        // or the cast fails when it is read.
        if (excelId.longValue()!=0) {
            List<ReportModelParamsPO> reportParamsList = (List<ReportModelParamsPO>) reportMap.get("params");
            List<String> bussinessKeyList = Lists.newArrayList();
            if (CollectionUtils.isNotEmpty(reportParamsList)) {
                reportParamsList.forEach(useParams -> {
                    bussinessKeyList.add(useParams.getBussinessKey());
                });
            }
            // Fetches parameter definitions for all business keys at once; with no params the list
            // of keys is empty.
            List<Map<String, Object>> paramsList = getParams(bussinessKeyList);

            List<Map<String, Object>> excelParams = Lists.newArrayList();
            //组装报表模型参数
            CollectionUtils.emptyIfNull(reportParamsList).forEach(reportModelParamsPO -> {
                // Each fetched definition map is changed in place. If two model params share a
                // business key, the same map is added twice and holds the later defaultValue and
                // order.
                paramsList.stream().forEach(paramsInfoMap -> {
                    if (StringUtils.equals(reportModelParamsPO.getBussinessKey(),
                            MapUtils.getString(paramsInfoMap, "bussinessKey", ""))) {
                        paramsInfoMap.put("defaultValue", reportModelParamsPO.getDefaultValue());
                        paramsInfoMap.put("order", reportModelParamsPO.getOrder());
                        excelParams.add(paramsInfoMap);
                    }
                });
            });
            // The output holds only definitions that matched a model param, in the order of the
            // model params.
            reportMap.put("reportModelParams", excelParams);
        }
        return reportMap;
    }

    private List<Map<String, Object>> getParams(List<String> bussinessKeyList) {
        ReportDataFactory reportDataFactory = new ReportDataFactory();
        // The core comes from a newly created factory, and cover then rebuilds it with only
        // modular, user and business keys.
        ReportAbstractCore core = reportDataFactory.getReportCore("", "getReportParams");
        core = core.cover(AFCOperationDTO.builder()
                .modular("getReportParams")
                .authoredUser(this.authoredUser)
                .bussinessKeyList(bussinessKeyList)
                .build());
        //赋值
        core.setReportMongoDBMapper(this.reportMongoDBMapper);
        core.setAtmcService(this.atmcService);
        core.setStringRedisTemplate(this.stringRedisTemplate);
        core.setEnvProperties(this.envProperties);
        core.setExceptionMessageUtils(this.exceptionMessageUtils);
        // The sub-core runs with the mapper, services and properties copied from this instance
        // just above; its result is cast to the list-form VO.
        ReportDataReturnVO reportVO = core.execute();
        return ((ReportDataReturnQueryParamsVO) reportVO).getFields();
    }

    //报表目录查詢
    private void getClassifyInfo() {
        if (StringUtils.isEmpty(nodeId)) {
            return;
        }
        // "-1" is treated like a missing node and adds no classify ids.
        if (StringUtils.equals("-1", nodeId)) {
            return;
        }
        AFCOperationDTO afcOperationDTO = AFCOperationDTO
                .builder()
                .modular("queryExcelClassify")
                .authoredUser(this.authoredUser)
                .id(this.nodeId)
                .build();

        ReportAbstractCore core = super.getReportCore("queryExcelClassify", "", afcOperationDTO);
        // The classify core is resolved by the parent class and must return the list-form VO.
        ReportDataReturnQueryParamsVO vo = (ReportDataReturnQueryParamsVO) core.execute();
        vo.getFields().forEach(fieldMap -> {
            // Each classify row adds its "node_id" value, which may be null when the key is
            // absent.
            nodeIdList.add(MapUtils.getString(fieldMap, "node_id"));
        });
    }
}
