/*
 * Serves the classification tree query. cover copies the tenant, node id, action, node code and
 * module into a new builder-made instance. execute on that instance reads the classification rows
 * of the template's collection through reportMongoDBMapper. coverReportMongoPO narrows the rows
 * with the inherited recursionClassifyInfo when a real node id is given, then maps each row to
 * fixed snake_case fields. Because the request values live on the returned instance, execute must
 * be called on it.
 */
package com.drarenor.athena.uibot.domain.core;

import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.ReportMongoDBOPerationDTO;
import com.drarenor.athena.uibot.domain.po.ReportMongoModelCClassifyPO;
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
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@SuperBuilder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
@ToString
@Service("queryClassify")
public class ReportAbstractQueryModelClassifyCore extends ReportAbstractCore{
    /**
     * 节点code
     */
    private String nodeCode;
    /**
     * 节点id
     */
    private String nodeId;
    /**
     * 操作
     */
    private String action;

    /**
     * 根据AFC入参修改mongodb返回对象属性
     *
     * @return
     */
    @Override
    public ReportMongoPO getMongoPO() {
        //返回mongoPO
        ReportMongoModelCClassifyPO reportMongoPO = ReportMongoModelCClassifyPO.builder().build();
        return reportMongoPO;
    }

    @Override
    public  ReportAbstractCore cover(AFCOperationDTO AfcOperationDTO){
        // The id is kept as a string, so no numeric parsing can fail here. A missing authored user
        // gives an empty createUser.
        ReportAbstractCore reportAbstractCore = ReportAbstractQueryModelClassifyCore.builder()
            .createUser(AfcOperationDTO.getAuthoredUser() != null ? AfcOperationDTO.getAuthoredUser().getTenantId() : "")
            .nodeId(AfcOperationDTO.getId())
            .action(AfcOperationDTO.getAction())
            .nodeCode(AfcOperationDTO.getNodeCode())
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
        // Unchecked cast: rows are assumed to already be ReportMongoModelCClassifyPO instances.
        List<ReportMongoModelCClassifyPO> reportMongoPOList = (List<ReportMongoModelCClassifyPO>)reportMongoDBMapper.getCollection(dbDTO);
        //响应回最外层
        ReportDataReturnVO vo = coverReportMongoPO(reportMongoPOList);
        return vo;
    }

    private ReportDataReturnVO coverReportMongoPO(List<ReportMongoModelCClassifyPO> reportMongoPOList) {
        ReportDataReturnQueryParamsVO vo = new ReportDataReturnQueryParamsVO();
        // A blank nodeId or "-1" keeps the full list. Any other id, e.g. "42", replaces the list
        // with the result of recursionClassifyInfo started from that id, with null as the last
        // argument.
        if(StringUtils.hasText(nodeId) && !StringUtils.pathEquals("-1",nodeId)){
            reportMongoPOList = super.recursionClassifyInfo(reportMongoPOList, nodeId,null);
        }
        List<Map<String, Object>> fieldList = Lists.newArrayList();
        reportMongoPOList.forEach(reportMongoPO->{
            Map<String, Object> classifyMap = Maps.newHashMap();
            // Output keys are fixed names, not translated keys. Renaming a PO property leaves the
            // response keys unchanged but requires updating this mapping.
            classifyMap.put("node_no", reportMongoPO.getNodeCode());
            classifyMap.put("node_name", reportMongoPO.getNodeName());
            // The parent_node_id key holds the row's parent code, not a node id.
            classifyMap.put("parent_node_id", reportMongoPO.getParentCode());
            classifyMap.put("level", reportMongoPO.getLevel());
            // edit_type is 1 only when sysNode is exactly "0". Any other value, including null,
            // gives 2; for example, "1" yields 2.
            classifyMap.put("edit_type", "0".equals(reportMongoPO.getSysNode())?1:2);
            classifyMap.put("node_type", reportMongoPO.getNodeType());
            classifyMap.put("sys_node", reportMongoPO.getSysNode());
            classifyMap.put("node_id", reportMongoPO.getNodeId());
            fieldList.add(classifyMap);
        });
        // There is one map per row, in the list's order after the optional narrowing.
        vo.setFields(fieldList);
        return vo;
    }

}
