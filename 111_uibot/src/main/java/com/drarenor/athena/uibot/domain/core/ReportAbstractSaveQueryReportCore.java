/*
 * Saves Excel report results to a MongoDB-backed report store, either as new records or as updates
 * to existing ones. The cover method turns the request's "top" and "bottom" maps into a fresh
 * instance that carries the result list and the caller context. The execute method then runs on
 * that instance. It validates each result, enriches it from other report cores (node
 * classification, report model, design cross-checks), and collects save, update and cross-check
 * operations. It writes them only after the whole list has passed validation. The reportId field
 * is written while enriching each item and read right after when building its cross-checks, so
 * that call order matters.
 */
package com.drarenor.athena.uibot.domain.core;

import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.ReportMongoDBOPerationDTO;
import com.drarenor.athena.uibot.domain.dto.ExcelResultQueryDTO;
import com.drarenor.athena.uibot.domain.po.ReportModelParamsPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoReportResultPO;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBTemplate;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered under the bean name "excel_saveExcel"; the Lombok builder lets cover return a new,
 * fully populated instance rather than mutating this one.
 */
@Service("excel_saveExcel")
@SuperBuilder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ReportAbstractSaveQueryReportCore extends ReportAbstractCore {

    /**
     * Modular name passed to the core that stores the copied design cross-check rules.
     */
    private static final String REPORT_DESIGN = "reportDesign";

    /**
     * Results built by cover and consumed by execute; each entry is validated, enriched and turned
     * into one save or update operation.
     */
    private List<ReportMongoReportResultPO> coverList;

    /**
     * Report model id from the latest getReportInfo call, overwritten for every item and used by
     * setCrossInfo for that same item.
     */
    private String reportId;

    /**
     * Returns an empty result PO that tells the mapper which document type to read when looking up
     * existing records and checking uniqueness.
     */
    @Override
    public ReportMongoPO getMongoPO() {
        return ReportMongoReportResultPO.builder().build();
    }

    @Override
    public ReportAbstractCore cover(AFCOperationDTO afcOperationDTO) {
        List<Map<String, Object>> excelList = Lists.newArrayList();
        // Only the "top" map becomes a report result, so the list holds exactly one entry.
        excelList.add((Map<String, Object>) MapUtils.getMap(afcOperationDTO.getOperValueMap(),"top"));
        List<Map<String, Object>> paramsList = Lists.newArrayList();
        // The "bottom" map holds the parameter values, one key/value pair per parameter.
        paramsList.add((Map<String, Object>) MapUtils.getMap(afcOperationDTO.getOperValueMap(),"bottom"));
        // An id means the caller is editing an existing result; null means a new one.
        Long id = MapUtils.getLong(afcOperationDTO.getOperValueMap(),"id",null);

        if(CollectionUtils.isEmpty(excelList)) {
            return ReportAbstractSaveFunctionCore.builder().build();
        }

        List<ReportMongoReportResultPO> toResultList = Lists.newArrayList();
        List<ReportModelParamsPO> excelParamsList = Lists.newArrayList();
        paramsList.stream().forEach(excelParams -> {
            // Each bottom entry becomes a parameter PO keyed by its map key, with its value turned
            // into text and a null value kept as null; for example {"orgId": 12} gives paramsKey
            // "orgId" and defaultValue "12".
            excelParams.forEach((k,v) -> {
                excelParamsList.add(ReportModelParamsPO.builder().paramsKey(k).defaultValue(v != null ? v.toString() : null).build());
            });
        });

        excelList.stream().forEach(excel -> {
            String transCycle = MapUtils.getString(excel,"excelCycle","");
            // The edit date is parsed and reformatted as yyyy-MM-dd, and is stored as an empty
            // string when parsing yields null.
            Date date = TimeUtils.parseDate(MapUtils.getString(excel,"editDate"), "yyyy-MM-dd");
            String nodeId = MapUtils.getString(excel,"nodeId","");
            // Missing text fields default to an empty string, and an empty node id becomes "-1".
            // That keeps the node id non-empty, so updateNode always runs its lookup for results
            // built here.
            ReportMongoReportResultPO reportMongoReportResultPO = ReportMongoReportResultPO.builder()
                    .uniqueId(id)
                    .editDate(date != null ? TimeUtils.format(date, "yyyy-MM-dd") : "")
                    .excelInfo(MapUtils.getMap(excel,"excelInfo"))
                    .excelCode(MapUtils.getString(excel,"excelCode",""))
                    .excelName(MapUtils.getString(excel,"excelName",""))
                    .excelCycle(transCycle)
                    .excelCycleName(transCycleName(transCycle))
                    .nodeId(StringUtils.isEmpty(nodeId) ? "-1" : nodeId)
                    .nodeName(MapUtils.getString(excel,"nodeName",""))
                    .remark(MapUtils.getString(excel,"remark",""))
                    .reportCode(MapUtils.getString(excel,"reportCode",""))
                    .reportName(MapUtils.getString(excel,"reportName",""))
                    .params(excelParamsList)
                    .createUser(afcOperationDTO.getAuthoredUser().getTenantId())
                    .updateUser(afcOperationDTO.getAuthoredUser().getTenantId())
                    .createDate(LocalDateTime.now())
                    .modifyDate(LocalDateTime.now())
                    .build();
            toResultList.add(reportMongoReportResultPO);
        });

        // Returns a new instance rather than this one, carrying the built results plus the user,
        // operation and modular that execute needs to pick its template.
        return builder()
                .coverList(toResultList)
                .authoredUser(afcOperationDTO.getAuthoredUser())
                .createUser(afcOperationDTO.getAuthoredUser().getTenantId())
                .updateUser(afcOperationDTO.getAuthoredUser().getTenantId())
                .createDate(LocalDateTime.now())
                .modifyDate(LocalDateTime.now())
                .modular(afcOperationDTO.getModular())
                .oper(afcOperationDTO.getOper())
                .build();
    }

    /**
     * @Description  保存Excel。如果已有id，则覆盖，否则为新增。需要检验是否有同报表同时点的数据有重复的话不保存
     *  update 查询未修改字段，修改字段替换
     **/
    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public ReportDataReturnVO execute() {
        // The result starts as successful and is switched to false with a localized message on the
        // first failure.
        ReportDataReturnSaveVO vo = new ReportDataReturnSaveVO();
        ReportMongoDBTemplate reportMongoDBTemplate = super.getReportTemplate(oper, modular);
        vo.setResult(true);
        // An empty list is reported as "no data" without any database access.
        if(CollectionUtils.isEmpty(coverList)) {
            vo.setMessage(exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveExcel.noData"));
            vo.setResult(false);
            return vo;
        }
        List<ReportMongoDBOPerationDTO> saveDto = Lists.newArrayList();
        List<ReportMongoDBOPerationDTO> updateDto = Lists.newArrayList();
        List<Map<String,Object>> crossDto = Lists.newArrayList();

        vo.setResult(true);
        for(ReportMongoReportResultPO reportMongoReportResultPO : coverList) {
            // The update flag is reset on each pass so that it reflects only this item's id, and
            // the template is pointed at this PO so its "queryInfo" and "checkUniqueCode" queries
            // are built from it.
            reportMongoReportResultPO.setUpdate(false);
            reportMongoDBTemplate.setReportMongoPO(reportMongoReportResultPO);
            ReportMongoPO reportMongoPO = getReportPO(reportMongoDBTemplate);
            // A result that names an id with no stored record is skipped silently, with no message
            // and no write.
            if(checkDataExit(reportMongoReportResultPO,reportMongoPO)){
                continue;
            }

            settingOperation(reportMongoReportResultPO,reportMongoPO,reportMongoDBTemplate);
            // Validation failures return at once, and since all writes happen after the loop,
            // nothing from earlier items has been written yet.
            String message = checkDataMessage(reportMongoReportResultPO,reportMongoPO,reportMongoDBTemplate);
            if(StringUtils.isNotEmpty(message)) {
                vo.setMessage(message);
                vo.setResult(false);
                return vo;
            }
            // Enrichment runs in this order because getReportInfo sets reportId, which
            // setCrossInfo reads to find the report's design cross-checks.
            updateNode(reportMongoReportResultPO);
            getReportInfo(reportMongoReportResultPO);
            crossDto.addAll(setCrossInfo(reportMongoReportResultPO));
            // An update writes the stored record fetched by getReportPO, while a save writes the
            // newly built result.
            ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder()
                .reportMongoPO(reportMongoReportResultPO.isUpdate() ? reportMongoPO : reportMongoReportResultPO)
                    .collectionName(reportMongoDBTemplate.getCollectionName())
                    .query(reportMongoDBTemplate.getQuery("queryInfo"))
                    .update(reportMongoDBTemplate.getUpdate())
                    .build();
            if(reportMongoReportResultPO.isUpdate()) {
                updateDto.add(dbDTO);
            } else {
                saveDto.add(dbDTO);
            }
        }

        // Saves run before updates, and cross-checks run last; excelId reports the first saved
        // result's id, so a pure update returns none.
        try {
            executeMaintain(saveDto,"save");
            executeMaintain(updateDto,"update");
            executeCross(crossDto);
            if(CollectionUtils.isNotEmpty(saveDto)) {
                vo.setExcelId(saveDto.get(0).getReportMongoPO().getUniqueId());
            }
        } catch(Exception E) {
            vo.setMessage(String.format(exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveExcel.exception"),E));
            vo.setResult(false);
        }
        return vo;
    }

    /**
     * Looks up the stored record that matches the template's "queryInfo" query for the current PO,
     * and yields null when none exists.
     */
    private ReportMongoPO getReportPO(ReportMongoDBTemplate reportMongoDBTemplate) {
        ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder()
                .query(reportMongoDBTemplate.getQuery("queryInfo"))
                .collectionName(reportMongoDBTemplate.getCollectionName())
                .reportMongoPO(getMongoPO())
                .build();
        return reportMongoDBMapper.get(dbDTO);
    }

    /**
     * True only for an edit whose id has no stored record, the case execute skips.
     */
    private boolean checkDataExit(ReportMongoReportResultPO reportMongoReportResultPO,ReportMongoPO reportMongoPO) {
        return reportMongoReportResultPO.getUniqueId() != null && reportMongoPO == null;
    }

    /**
     * An edit copies the stored record's id onto the template's PO and marks the item as an
     * update; a new item gets a fresh Snowflake id, which later becomes the reportId of its
     * cross-checks.
     */
    private void settingOperation(ReportMongoReportResultPO reportMongoReportResultPO,ReportMongoPO reportMongoPO,ReportMongoDBTemplate reportMongoDBTemplate) {
        if(reportMongoReportResultPO.getUniqueId() != null) {
            reportMongoReportResultPO.setUpdate(true);
            reportMongoDBTemplate.getReportMongoPO().setUniqueId(reportMongoPO.getUniqueId());
        } else {
            reportMongoReportResultPO.setUniqueId(SnowflakeIdWorker.getInstance().newId());
        }
    }

    /**
     * Fills in the node name by running the "queryExcelClassify" core and taking the first
     * classification whose node_id equals this item's node id; if none matches, the name from the
     * request stays.
     */
    private void updateNode(ReportMongoReportResultPO reportMongoReportResultPO) {
        if(StringUtils.isNotEmpty(reportMongoReportResultPO.getNodeId())) {
            AFCOperationDTO afcOperationDTO = AFCOperationDTO.builder()
                .modular("queryExcelClassify")
                .id(reportMongoReportResultPO.getNodeId())
                .authoredUser(authoredUser)
                .build();
            ReportAbstractCore core = super.getReportCore("queryExcelClassify", "", afcOperationDTO);
            ReportDataReturnQueryParamsVO vo = (ReportDataReturnQueryParamsVO) core.execute();
            Optional<Map<String, Object>> classifyMap = vo.getFields().stream()
                    .filter(item -> StringUtils.equals(reportMongoReportResultPO.getNodeId(), MapUtils.getString(item, "node_id"))).findFirst();
            if(classifyMap.isPresent()) {
                reportMongoReportResultPO.setNodeName(MapUtils.getString(classifyMap.get(),"node_name"));
            }
        }
    }

    /**
     * Returns an empty string when the item is valid, otherwise the localized message; the
     * duplicate message is formatted with the item's excel code.
     */
    private String checkDataMessage(ReportMongoReportResultPO reportMongoReportResultPO,ReportMongoPO reportMongoPO,ReportMongoDBTemplate reportMongoDBTemplate) {
        if(reportMongoReportResultPO.isUpdate() && reportMongoPO == null) {
            return exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveExcel.noConfigData");
        }
        if(!isUnique(reportMongoDBTemplate)) {
            return String.format(exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveExcel.hasRepeatCodeData"),reportMongoReportResultPO.getExcelCode());
        }
        return "";
    }

    /**
     * Unique when the template's "checkUniqueCode" query finds no existing documents in the
     * collection.
     */
    private boolean isUnique(ReportMongoDBTemplate reportMongoDBTemplate) {
        ReportMongoDBOPerationDTO dbCodeDTO = ReportMongoDBOPerationDTO.builder()
                .query(reportMongoDBTemplate.getQuery("checkUniqueCode"))
                .collectionName(reportMongoDBTemplate.getCollectionName())
                .reportMongoPO(getMongoPO())
                .build();
       return CollectionUtils.isEmpty(reportMongoDBMapper.getCollection(dbCodeDTO));
    }

    /**
     * Maps "save" to 0 and "update" to 1; any other string leaves -1. The first DTO's PO goes
     * along as the representative record.
     */
    private void executeMaintain(List<ReportMongoDBOPerationDTO> dto,String operation) {
        int operationType = -1;
        switch(operation) {
            case "save" :
                operationType = 0;
                break;
            case "update" :
                operationType = 1;
                break;
        }
        if(CollectionUtils.isEmpty(dto)) {
            return;
        }
        ExcelResultQueryDTO excelResultQueryDTO = new ExcelResultQueryDTO();
        excelResultQueryDTO.setApiType("0");
        excelResultQueryDTO.setOperation(operationType);
        excelResultQueryDTO.setCloudDTOLIST(dto);
        excelResultQueryDTO.setReportMongoPO(dto.get(0).getReportMongoPO());
        // The maintain config decides whether the cloud write runs: "2" turns it off, and any
        // other value leaves it on. Updates always use category "0" instead of the config value.
        String config = super.getMaintainConfig("").toString();
        excelResultQueryDTO.setNeedExecuteCloud(true);
        if(StringUtils.equals("2",config)) {
            excelResultQueryDTO.setNeedExecuteCloud(false);
        }
        excelResultQueryDTO.setCategory(config);
        if(operationType == 1) {
            excelResultQueryDTO.setCategory("0");
        }
        super.maintainDataSource(excelResultQueryDTO);
    }

    /**
     * Stores all copied cross-check rules in one "saveDesignCross" call on the report design core;
     * an empty list makes no call.
     */
    private void executeCross(List<Map<String,Object>> crossList) {
        if(CollectionUtils.isNotEmpty(crossList)) {
            String operation = "saveDesignCross";
            String modular = REPORT_DESIGN;
            Map<String,Object> afcMap = Maps.newHashMap();
            afcMap.put("operValue",crossList);
            AFCOperationDTO afcOperationDTO = AFCOperationDTO.builder()
                    .modular(modular)
                    .oper(operation)
                    .operValueMap(afcMap)
                    .authoredUser(authoredUser)
                    .category("report")
                    .build();
            ReportAbstractCore core = super.getReportCore(modular, operation, afcOperationDTO);
            core.execute();
        }
    }

    /**
     * Loads the report model for the item's report code through the "getModelInfo" core, then
     * copies model data onto the result.
     */
    private void getReportInfo(ReportMongoReportResultPO reportMongoReportResultPO) {
        AFCOperationDTO afcOperationDTO = AFCOperationDTO.builder()
                .modular("getModelInfo")
                .reportCode(reportMongoReportResultPO.getReportCode())
                .authoredUser(authoredUser)
                .build();
        ReportAbstractCore core = super.getReportCore("getModelInfo", "", afcOperationDTO);
        ReportDataReturnSingleVO vo = (ReportDataReturnSingleVO) core.execute();
        Map<String,Object> fieldMap = vo.getFields();
        reportId = MapUtils.getString(fieldMap,"id",null);
        List<Map<String,Object>> reportModelParams = (List<Map<String, Object>>) MapUtils.getObject(fieldMap, "reportModelParams");
        if(CollectionUtils.isNotEmpty(reportModelParams)) {
            // Only model parameters flagged isUse are kept, and a missing flag counts as false.
            // Each kept one passes its business key and name to the item's parameters with the
            // same key, and item parameters with no match stay unchanged.
            reportModelParams = reportModelParams.stream().filter(filterMap -> MapUtils.getBoolean(filterMap,"isUse",false)).collect(Collectors.toList());
            reportModelParams.stream().forEach(reportMap -> {
                String paramsCode = MapUtils.getString(reportMap,"paramsCode");
                reportMongoReportResultPO.getParams().stream().forEach(reportModelParamsPO -> {
                    if(StringUtils.equals(paramsCode,reportModelParamsPO.getParamsKey())) {
                        reportModelParamsPO.setBussinessKey(MapUtils.getString(reportMap,"bussinessKey"));
                        reportModelParamsPO.setParamsName(MapUtils.getString(reportMap,"paramsName"));
                    }
                });
            });
        }
        // 新增时才带入报表的reportInfo
        if(!reportMongoReportResultPO.isUpdate()) {
            reportMongoReportResultPO.setExcelInfo(MapUtils.getMap(fieldMap, "reportInfo"));
        }
        // The report name and business key always come from the model, replacing the values sent
        // in the request.
        reportMongoReportResultPO.setReportName(MapUtils.getString(fieldMap,"reportName"));
        reportMongoReportResultPO.setReportBusinessKey(MapUtils.getString(fieldMap,"uniqueKey"));
    }

    /**
     * For a new item, copies each design cross-check rule of the report model (found through
     * reportId) into a map that points at the new result's id, ready for executeCross.
     */
    private List<Map<String,Object>> setCrossInfo(ReportMongoReportResultPO reportMongoReportResultPO) {
        List<Map<String,Object>> saveCrossList = Lists.newArrayList();
        // 更新时不复制勾稽关系
        if(reportMongoReportResultPO.isUpdate()) {
            return Lists.newArrayList();
        }
        AFCOperationDTO afcOperationDTO = AFCOperationDTO.builder()
                .modular("getDesignCross")
                .id(reportId)
                .authoredUser(authoredUser)
                .category("template")
                .build();
        // The child core receives this core's theme, atmc and maintain services before it
        // executes.
        ReportAbstractCore core = super.getReportCore("getDesignCross","" ,afcOperationDTO);
        core.setThemeMapService(themeMapService);
        core.setAtmcService(atmcService);
        core.setMaintainDataSources(maintainDataSources);
        ReportDataReturnQueryParamsVO vo = (ReportDataReturnQueryParamsVO) core.execute();
        List<Map<String,Object>> fieldList = vo.getFields();
        if(CollectionUtils.isNotEmpty(fieldList)) {
            for (Map<String,Object> fieldMap : fieldList) {
                Map<String,Object> crossMap = Maps.newHashMap();
                crossMap.put("name",MapUtils.getString(fieldMap,"name"));
                crossMap.put("reportId",reportMongoReportResultPO.getUniqueId());
                crossMap.put("disparity",MapUtils.getString(fieldMap,"disparity"));
                crossMap.put("errorMsg",MapUtils.getString(fieldMap,"errorMsg"));
                crossMap.put("leftFormula",MapUtils.getString(fieldMap,"leftFormula"));
                crossMap.put("rightFormula",MapUtils.getString(fieldMap,"rightFormula"));
                crossMap.put("formula",MapUtils.getString(fieldMap,"formula"));
                crossMap.put("relation",MapUtils.getString(fieldMap,"relation"));
                saveCrossList.add(crossMap);
            }
        }
        return saveCrossList;
    }

    /**
     * Maps the cycle code to its Chinese label: "0" month, "1" quarter, "2" half-year, "3" year;
     * any other code, including the empty default from cover, gives an empty name.
     */
    private String transCycleName(String transName) {
        String cycleName = "";
        switch(transName) {
            case "0" : cycleName = "月";break;
            case "1" : cycleName = "季";break;
            case "2" : cycleName = "半年";break;
            case "3" : cycleName = "年";break;
        }
        return cycleName;
    }



}
