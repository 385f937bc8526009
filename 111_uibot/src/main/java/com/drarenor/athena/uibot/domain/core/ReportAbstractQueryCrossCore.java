/*
 * Serves a cross-check report query. cover copies the request's id, tenant, module and category
 * into a new builder-made instance, and execute runs on that instance. execute sends a non-empty
 * category other than "template" through the inherited maintainDataSource call; any other category
 * reads the collection directly through reportMongoDBMapper. Both paths end in coverReportMongoPO,
 * which turns each row bean into a map with translated keys. The request values live only on the
 * instance cover returns, so execute must be called on that instance.
 */
package com.drarenor.athena.uibot.domain.core;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.ReportMongoDBOPerationDTO;
import com.drarenor.athena.uibot.domain.dto.ExcelResultDTO;
import com.drarenor.athena.uibot.domain.dto.ExcelResultQueryDTO;
import com.drarenor.athena.uibot.domain.po.ReportMongoCrossCheckPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBTemplate;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;
import org.apache.commons.lang3.StringUtils;
import org.springframework.cglib.beans.BeanMap;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@SuperBuilder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
@ToString
@Service("getDesignCross")
public class ReportAbstractQueryCrossCore extends ReportAbstractCore{
    /**
     * reportId
     */
    private Long reportId;
    /**
     * category
     */
    private String category;
    /**
     * 根据AFC入参修改mongodb返回对象属性
     *
     * @return
     */
    @Override
    public ReportMongoPO getMongoPO() {
        // The lookup object carries only reportId, the id parsed in cover; it is null on an
        // instance not built by cover.
        ReportMongoCrossCheckPO reportMongoPO = ReportMongoCrossCheckPO.builder()
                .reportId(reportId)
                .build();
        return reportMongoPO;
    }

    @Override
    public  ReportAbstractCore cover(AFCOperationDTO AfcOperationDTO){
        // Long.valueOf throws NumberFormatException when the request id is null or not a plain
        // decimal number, e.g. "12a". A missing authored user gives an empty createUser instead.
        ReportAbstractCore reportAbstractCore = ReportAbstractQueryCrossCore.builder()
            .reportId(Long.valueOf(AfcOperationDTO.getId()))
            .createUser(AfcOperationDTO.getAuthoredUser() != null ? AfcOperationDTO.getAuthoredUser().getTenantId() : "")
            .modular(AfcOperationDTO.getModular())
            .category(AfcOperationDTO.getCategory())
            .build();
        return reportAbstractCore;
    }

    @Override
    public ReportDataReturnVO execute() {
        //获取对应模板
        ReportMongoDBTemplate reportMongoDBTemplate = super.getReportTemplate(oper,modular);
        //根据AFC构建入参
        ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder()
                .reportMongoPO(getMongoPO())
                .collectionName(reportMongoDBTemplate.getCollectionName())
                .query(reportMongoDBTemplate.getQuery("queryInfo"))
                .build();
        List<ReportMongoCrossCheckPO> reportMongoPOList = Lists.newArrayList();

        // A null or empty category, or exactly "template", takes the direct collection read: ""
        // reads directly, while "custom" goes to the external source.
        if (!StringUtils.isEmpty(category) && !StringUtils.equals("template", category)){
            //创建外部数据源
            ExcelResultQueryDTO excelResultQueryDTO = new ExcelResultQueryDTO();
            excelResultQueryDTO.setApiType("1");
            excelResultQueryDTO.setOperation(3);
            // The external query wraps the same dbDTO built above, so both paths share its
            // collection name, its "queryInfo" query and its lookup object.
            excelResultQueryDTO.setCloudDTOLIST(Lists.newArrayList(dbDTO));
            excelResultQueryDTO.setReportMongoPO(dbDTO.getReportMongoPO());
            ExcelResultDTO excelResultDTO = super.maintainDataSource(excelResultQueryDTO);
            //处理返回值
            if (!CollectionUtils.isEmpty(excelResultDTO.getValueList())) {
                // The value list is serialised to JSON and parsed back as ReportMongoCrossCheckPO
                // rows. An empty or null list leaves the empty list created above, so the result
                // has no fields.
                reportMongoPOList = JsonUtils.jsonToListObject(JsonUtils.objectToString(excelResultDTO.getValueList()), ReportMongoCrossCheckPO.class);
            }
        } else {
            // Unchecked cast: the mapper's rows are assumed to already be ReportMongoCrossCheckPO
            // instances.
            reportMongoPOList = (List<ReportMongoCrossCheckPO>)reportMongoDBMapper.getCollection(dbDTO);
        }

        //响应回最外层
        ReportDataReturnVO vo = coverReportMongoPO(reportMongoPOList);
        return vo;
    }

    private ReportDataReturnVO coverReportMongoPO(List<ReportMongoCrossCheckPO> reportMongoPOList) {
        ReportDataReturnQueryParamsVO vo = new ReportDataReturnQueryParamsVO();
        List<Map<String, Object>> results = Lists.newArrayList();
        reportMongoPOList.forEach(reportMongoPO -> {
            Map<String, Object> reportMap = Maps.newHashMap();
            BeanMap beanMap = BeanMap.create(reportMongoPO);
            //对象转Map
            beanMap.forEach((key,value)->{
                // Each property name is replaced by its translated key. When that key maps to a
                // different value key, the value is read from that other bean property, so one
                // output field can carry another property's value.
                key = ReportGlobalConstant.getTransKey(key.toString()) ;
                String valueKey = ReportGlobalConstant.getTransValue(key.toString());
                if (!StringUtils.equals(valueKey, key.toString())) {
                    value = beanMap.get(valueKey);
                }
                // reportMap is a HashMap, so when two properties translate to the same key, the
                // one visited later overwrites the earlier one.
                reportMap.put(key.toString(),value);
            });
            results.add(reportMap);
       });
        vo.setFields(results);
        return vo ;
    }

}
