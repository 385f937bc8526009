/*
 * Serves a function-list report. cover copies the tenant and module into a new builder-made
 * instance, and execute on that instance reads the template's collection with the query named "".
 * coverReportMongoPO sets missing orders to 0 and sorts the rows by order. It then flattens each
 * row bean into a map with translated keys and attaches the value map with the caller's role flag
 * and environment. Call execute on the instance cover returns.
 */
package com.drarenor.athena.uibot.domain.core;

import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.ReportMongoDBOPerationDTO;
import com.drarenor.athena.uibot.domain.po.ReportMongoFunctionPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBTemplate;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;
import org.springframework.cglib.beans.BeanMap;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@SuperBuilder
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
@ToString
@Service("getReportFunction")
public class ReportAbstractQueryFunctionCore extends ReportAbstractCore{
    /**
     * 根据AFC入参修改mongodb返回对象属性
     *
     * @return
     */
    @Override
    public ReportMongoPO getMongoPO() {
        // The lookup object has no fields set, unlike the cross-check lookup, which carries a
        // report id.
        ReportMongoFunctionPO reportMongoPO = ReportMongoFunctionPO.builder().build();
        return reportMongoPO;
    }

    @Override
    public ReportAbstractCore cover(AFCOperationDTO AfcOperationDTO) {
        // A request with no authored user throws NullPointerException here.
        ReportAbstractCore reportAbstractCore = ReportAbstractQueryFunctionCore.builder()
                .createUser(AfcOperationDTO.getAuthoredUser().getTenantId())
                .modular(AfcOperationDTO.getModular())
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
                .query(reportMongoDBTemplate.getQuery(""))
                .build();
        // Unchecked cast. The list is later sorted in place, so the mapper must return a mutable
        // list.
        List<ReportMongoFunctionPO> reportMongoPOList = (List<ReportMongoFunctionPO>)reportMongoDBMapper.getCollection(dbDTO);
        //响应回最外层
        ReportDataReturnVO vo = coverReportMongoPO(reportMongoPOList);
        return vo;
    }

    private ReportDataReturnVO coverReportMongoPO(List<ReportMongoFunctionPO> reportMongoPOList) {
        ReportDataReturnQueryParamsVO vo = new ReportDataReturnQueryParamsVO();
        List<Map<String, Object>> results = Lists.newArrayList();
        // Null orders are replaced with 0 on the row objects themselves. comparingInt unboxes each
        // order and would throw NullPointerException on null.
        reportMongoPOList.forEach(reportMongoPO->{
            //如果 order 是null 则赋值为0
            if(Objects.isNull(reportMongoPO.getOrder())){
                reportMongoPO.setOrder(0);
            }
        });
        //sort
        Collections.sort(reportMongoPOList,Comparator.comparingInt(ReportMongoFunctionPO::getOrder));
        reportMongoPOList.forEach(reportMongoPO -> {
            Map<String, Object> reportMap = Maps.newHashMap();
            BeanMap beanMap = BeanMap.create(reportMongoPO);
            //对象转Map
            beanMap.forEach((key, value)->{
                // This is the same key translation as the cross-check core: the property name
                // becomes its translated key, and a differing value key pulls the value from that
                // other property.
                key = ReportGlobalConstant.getTransKey(key.toString());
                String valueKey = ReportGlobalConstant.getTransValue(key.toString());
                if(!StringUtils.pathEquals(valueKey,key.toString())){
                    value = beanMap.get(valueKey);
                }
                reportMap.put(key.toString(), value);
            });
            results.add(reportMap);
        });
        vo.setFields(results);
        //map temp
        Map<String, Object> globalMap = ReportGlobalConstant.getReportValueMap();
        globalMap.put("sysRole",super.isTenantRole(createUser));
        globalMap.put("env",envProperties.getAfcEnv());
        vo.setAssemblyValue(globalMap);
        return vo ;
    }
}
