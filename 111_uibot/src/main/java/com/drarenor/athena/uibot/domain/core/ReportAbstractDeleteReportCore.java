/*
 * Deletes report models given by id and/or key, then passes the follow-up cleanup to other cores.
 * cover builds a new instance from an operation: keys come from delValue, ids from the "id" entry,
 * and the operation itself is kept. execute first turns keys into ids and then ids into keys by
 * two lookups, and stops with a message when no id is left. It then removes the records and runs
 * the "deleteReportModelParams" core. Last, when a record has status "2" or "3", the parameter
 * step succeeded and isSyn is false, it runs the "releaseModel" core. Both follow-up steps reuse
 * one operation object, changing its fields before each lookup.
 */
package com.drarenor.athena.uibot.domain.core;

import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.ReportMongoDBOPerationDTO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoReportPO;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBTemplate;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.stereotype.Service;

@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@Service("reportModel_deleteReportModel")
public class ReportAbstractDeleteReportCore extends ReportAbstractCore {

    /**
     * Ids to delete; execute appends the ids it finds for the given keys.
     */
    private List<Long> uniqueIdList;

    /**
     * Keys to delete; execute appends the keys it finds for the ids.
     */
    private List<String> uniqueKeyList;

    /**
     * The originating operation, reused and changed in place to drive the follow-up cores.
     */
    private AFCOperationDTO afcOperationDTO;

    @Override
    public ReportMongoPO getMongoPO() {
        return ReportMongoReportPO.builder().build();
    }

    @Override
    public ReportAbstractCore cover(AFCOperationDTO afcOperationDTO) {
        Map<String, Object> afcMap = afcOperationDTO.getOperValueMap();
        List<Long> afcUniqueIdList = Lists.newArrayList();
        List<String> afcUniqueKeyList = Lists.newArrayList();

        if(CollectionUtils.isNotEmpty(afcOperationDTO.getDelValue())){
            afcUniqueKeyList = afcOperationDTO.getDelValue();
        }

        if (MapUtils.isNotEmpty(afcMap)) {
            if (afcMap.containsKey("id")) {
                Object idObj = MapUtils.getObject(afcMap, "id");
                if (idObj instanceof List) {
                    afcUniqueIdList = (List<Long>) idObj;
                } else {
                    // A single value goes through MapUtils.getLong, so the number 12 or the string
                    // "12" both become 12.
                    afcUniqueIdList.add(MapUtils.getLong(afcMap, "id"));
                }
            }
        }

        // Returns a fresh instance; isSyn and the whole operation are copied so execute can reuse
        // them.
        return ReportAbstractDeleteReportCore.builder()
                .uniqueIdList(afcUniqueIdList)
                .uniqueKeyList(afcUniqueKeyList)
                .isSyn(afcOperationDTO.isSyn())
                .afcOperationDTO(afcOperationDTO)
                .modular(afcOperationDTO.getModular())
                .oper(afcOperationDTO.getOper())
                .build();
    }

    @Override
    public ReportDataReturnVO execute() {
        ReportDataReturnSaveVO vo = new ReportDataReturnSaveVO();
        ReportMongoDBTemplate reportMongoDBTemplate = super.getReportTemplate(oper, modular);
        ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder().reportMongoPO(this.getMongoPO())
                .collectionName(reportMongoDBTemplate.getCollectionName())
                //find条件
                .query(reportMongoDBTemplate.getQuery("")).build();
        List<ReportMongoReportPO> reportMongoReportPOList = Lists.newArrayList();
        // Keys are resolved first so the id lookup below also covers them; for keys ["a"] matching
        // a record with id 9, the id list gains 9.
        if (CollectionUtils.isNotEmpty(uniqueKeyList)) {
            //如果按key删除则获取对应id
            dbDTO.setQuery(reportMongoDBTemplate.getQuery("uniqueKey"));
            reportMongoReportPOList = (List<ReportMongoReportPO>) reportMongoDBMapper
                    .getCollection(dbDTO);
            reportMongoReportPOList.forEach(reportMongoReportPO -> {
                uniqueIdList.add(reportMongoReportPO.getUniqueId());
            });
        }
        // This second lookup replaces the record list, and every key it finds is appended, so a
        // key given directly shows up twice (["a"] becomes ["a", "a"]).
        if (CollectionUtils.isNotEmpty(uniqueIdList)) {
            //如果按id删除则获取对应key
            dbDTO.setQuery(reportMongoDBTemplate.getQuery("uniqueId"));
            reportMongoReportPOList = (List<ReportMongoReportPO>) reportMongoDBMapper
                    .getCollection(dbDTO);
            reportMongoReportPOList.forEach(reportMongoReportPO -> {
                uniqueKeyList.add(reportMongoReportPO.getUniqueKey());
            });
        }
        //删除前检查是否有可删数据
        if(CollectionUtils.isEmpty(uniqueIdList)){
            vo.setMessage(
                exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.deleteReportModel.noData"));
            vo.setResult(false);
            return vo;
        }

        //若为已发布的模板需清除发布表数据
        List<String> synKeys = reportMongoReportPOList.stream().filter(report -> Pattern.matches("[23]", report.getStatus())).collect(Collectors.toList())
            .stream().map(ReportMongoReportPO::getUniqueKey).collect(Collectors.toList());

        try {
            // Removal uses whatever query dbDTO holds now, which is the last one set above.
            reportMongoDBMapper.remove(dbDTO);

            //调用删除报表参数联动信息
            afcOperationDTO.setOper("deleteReportModelParams");
            afcOperationDTO.setReportIds(uniqueIdList);

            ReportAbstractCore core = super.getReportCore(afcOperationDTO.getModular(), afcOperationDTO.getOper(), afcOperationDTO);
            // The delegate's result becomes this method's result from here on.
            vo = (ReportDataReturnSaveVO)core.execute();

            //调用删除发布模板信息
            if (CollectionUtils.isNotEmpty(synKeys) && vo.isResult() && !isSyn) {
                afcOperationDTO.setOper("releaseModel");
                afcOperationDTO.setModular("reportModel");
                afcOperationDTO.setDelRelease(uniqueKeyList);

                core = super.getReportCore(afcOperationDTO.getModular(), afcOperationDTO.getOper(), afcOperationDTO);
                vo = (ReportDataReturnSaveVO)core.execute();

            }
        } catch (Exception E) {
            // Marks the result failed; vo may already be a delegate's result at this point.
            vo.setMessage(String.format(exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.deleteReportModel.exception"), E));
            vo.setResult(false);
        }
        return vo;
    }
}
