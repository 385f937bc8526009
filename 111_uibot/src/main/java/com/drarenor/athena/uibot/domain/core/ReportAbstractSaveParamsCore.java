/*
 * Turns an operation's list of parameter maps into parameter records, checks each one against the
 * rest of the batch and the stored collection, then inserts new records and updates existing ones.
 * cover builds and returns a fresh instance holding the records, two per-batch counters and the
 * sync flag, and execute must be called on that instance because it reads those fields. For each
 * record, execute looks up the stored copy, lets settingOper choose insert or update, and runs
 * checkDataMessage, which calls isUnique and isisUniqueVersion. Writes start only after every
 * record passes.
 */
package com.drarenor.athena.uibot.domain.core;

import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.ReportMongoDBOPerationDTO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoParamsPO;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBTemplate;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service("par_saveReportParams")
@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class ReportAbstractSaveParamsCore extends ReportAbstractCore {

    /**
     * Records built by cover, in input order; execute reports noData when this is null or empty.
     */
    private List<ReportMongoParamsPO> paramList;

    /**
     * Batch count per uniqueKey (applyCode-paramsCode followed by version); isUnique treats a
     * count above 1 as a duplicate.
     */
    private Map<String, Integer> checkUniqueMap;

    /**
     * Batch count of effective rows per applyCode-paramsCode; a count above 1 fails
     * isisUniqueVersion.
     */
    private Map<String, Integer> checkVersionMap;


    /**
     * Gives an empty params record, passed as the record of each check query in isUnique and
     * isisUniqueVersion.
     */
    @Override
    public ReportMongoPO getMongoPO() {
        return ReportMongoParamsPO.builder().build();
    }

    @Override
    public ReportAbstractCore cover(AFCOperationDTO afcOperationDTO) {
        Map<String, Object> operMap = afcOperationDTO.getOperValueMap();
        // Input rows are read from the "operValue" entry of the operation's value map.
        List<Map<String, Object>> reportMongoParamsPOList = (List<Map<String, Object>>) MapUtils.getObject(operMap, "operValue");
        // A missing or empty list returns an instance with no paramList, so execute answers with
        // the noData message.
        if(CollectionUtils.isEmpty(reportMongoParamsPOList)){
            return ReportAbstractSaveParamsCore.builder().build();
        }
        List<ReportMongoParamsPO> reportParamsList = Lists.newArrayList();
        Map<String, Integer> uniqueMap = Maps.newHashMap();
        Map<String, Integer> versionMap = Maps.newHashMap();
        reportMongoParamsPOList.forEach(mongoParams -> {
            // Business key joins applyCode and paramsCode with a dash, e.g. "A1" and "P2" give
            // "A1-P2"; a missing part becomes the text "null".
            String key = MapUtils.getString(mongoParams, "applyCode")
                    + "-" + MapUtils.getString(mongoParams, "paramsCode");
            // Only effective rows are counted here, so an inactive row never adds to
            // checkVersionMap.
            if(MapUtils.getBooleanValue(mongoParams, "effective")){
                String versionKey = key;
                if(versionMap.containsKey(versionKey)){
                    versionMap.put(versionKey, MapUtils.getIntValue(versionMap, versionKey) + 1);
                }else {
                    versionMap.put(versionKey, 1);
                }
            }
            // Version is appended with no separator, e.g. "A1-P2" plus "1.0" gives "A1-P21.0";
            // isUnique must rebuild the key the same way to find this count.
            String uniqueKey = key + MapUtils.getString(mongoParams, "version");
            if(uniqueMap.containsKey(uniqueKey)){
                uniqueMap.put(uniqueKey, MapUtils.getIntValue(uniqueMap, uniqueKey) + 1);
            }else {
                uniqueMap.put(uniqueKey, 1);
            }
            // In sync mode the incoming id is dropped, so settingOper decides insert or update
            // from the stored lookup alone; otherwise the row's id, or null, is kept. Missing
            // effective defaults to false and order to -1.
            reportParamsList.add(ReportMongoParamsPO.builder()
                    .uniqueId(afcOperationDTO.isSyn() ? null : MapUtils.getLong(mongoParams,"id",null))
                    .uniqueKey(uniqueKey)
                    .bussinessKey(key)
                    .paramsApi(MapUtils.getString(mongoParams, "paramsApi"))
                    .paramsAttr(MapUtils.getString(mongoParams, "paramsAttr"))
                    .paramsName(MapUtils.getString(mongoParams, "paramsName"))
                    .paramsCode(MapUtils.getString(mongoParams, "paramsCode"))
                    .applyCode(MapUtils.getString(mongoParams, "applyCode"))
                    .applyName(MapUtils.getString(mongoParams, "applyName"))
                    .showTypeCode(MapUtils.getString(mongoParams, "showTypeCode"))
                    .showTypeName(MapUtils.getString(mongoParams, "showTypeName"))
                    .version(MapUtils.getString(mongoParams, "version"))
                    .status(MapUtils.getString(mongoParams, "status"))
                    .effective(MapUtils.getBoolean(mongoParams, "effective", false))
                    .order(MapUtils.getInteger(mongoParams, "order", -1))
                    .createUser(afcOperationDTO.getAuthoredUser().getTenantId())
                    .updateUser(afcOperationDTO.getAuthoredUser().getTenantId())
                    .createDate(LocalDateTime.now())
                    .modifyDate(LocalDateTime.now())
                    .build());
        });
        // The returned instance carries the operation's sync flag, module and oper, which execute
        // uses to pick the template and branch.
        return ReportAbstractSaveParamsCore.builder()
                .paramList(reportParamsList)
                .checkUniqueMap(uniqueMap)
                .checkVersionMap(versionMap)
                .createUser(afcOperationDTO.getAuthoredUser().getUserId())
                .updateUser(afcOperationDTO.getAuthoredUser().getUserId())
                .isSyn(afcOperationDTO.isSyn())
                .createDate(LocalDateTime.now())
                .modifyDate(LocalDateTime.now())
                .modular(afcOperationDTO.getModular())
                .oper(afcOperationDTO.getOper())
                .build();
    }


    @Override
    public ReportDataReturnVO execute() {
        ReportDataReturnSaveVO vo = new ReportDataReturnSaveVO();
        /**
         * 校验数据是否存在，根据内置的唯一uniqueId检验。
         * 创建记录，更新记录
         */
        ReportMongoDBTemplate reportMongoDBTemplate = super.getReportTemplate(oper, modular);
        // No records means nothing is written and the result is false.
        if(CollectionUtils.isEmpty(paramList)){
            vo.setMessage(exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveReportParams.noData"));
            vo.setResult(false);
            return vo;
        }
        List<ReportMongoDBOPerationDTO> saveDto = Lists.newArrayList();
        List<ReportMongoDBOPerationDTO> updateDto = Lists.newArrayList();
        vo.setResult(true);
        for (ReportMongoParamsPO reportParamsPO : paramList) {
            reportParamsPO.setEnv(envProperties.getAfcEnv());
            // Update starts false for every record; settingOper is the only step that sets it.
            reportParamsPO.setUpdate(false);
            // The template holds the current record because isUnique and isisUniqueVersion read it
            // back from there.
            reportMongoDBTemplate.setReportMongoPO(reportParamsPO);
            ReportMongoPO reportMongoPO = getReportPO(reportMongoDBTemplate, reportParamsPO);
            // A non-sync record that carries an id but has no stored match is skipped silently,
            // with no error.
            if(checkDataExit(reportParamsPO, reportMongoPO)) {
                continue;
            }
            settingOper(reportParamsPO, reportMongoPO, reportMongoDBTemplate);
            // The first failing record ends the call before any write, because saves and updates
            // run only after the loop.
            String message = checkDataMessage(reportParamsPO, reportMongoPO, reportMongoDBTemplate);
            if(StringUtils.isNotEmpty(message)){
                vo.setMessage(message);
                vo.setResult(false);
                return vo;
            }
            // Status is derived by geStatus from the update flag, the incoming status and "local".
            reportParamsPO.setStatus(super.geStatus(reportParamsPO.isUpdate(), reportParamsPO.getStatus(), "local"));
            // An update writes the stored record with the template's update; an insert writes the
            // incoming record.
            ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder()
                    .reportMongoPO(reportParamsPO.isUpdate() ? reportMongoPO : reportParamsPO)
                    .collectionName(reportMongoDBTemplate.getCollectionName())
                    .query(reportMongoDBTemplate.getQuery("queryInfo"))
                    .update(reportMongoDBTemplate.getUpdate())
                    .build();
            if(reportParamsPO.isUpdate()){
                updateDto.add(dbDTO);
            }else {
                saveDto.add(dbDTO);
            }
        }
        // All inserts run before all updates; an exception stops the remaining writes, and those
        // already made are not undone here.
        try {
            if(CollectionUtils.isNotEmpty(saveDto)){
                saveDto.forEach(dto ->reportMongoDBMapper.save(dto));
            }
            if(CollectionUtils.isNotEmpty(updateDto)){
                updateDto.forEach(dto ->reportMongoDBMapper.update(dto));
            }
            vo.setResult(true);
        }catch (Exception E){
            // The failure message template is formatted with the exception itself.
            vo.setMessage(String.format(exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveReportParams.exception"), E));
            vo.setResult(false);
        }
        return vo;
    }

    /**
     * Fetches the stored record matching the "queryInfo" query; callers treat null as no stored
     * record.
     */
    private ReportMongoPO getReportPO(ReportMongoDBTemplate reportMongoDBTemplate, ReportMongoPO reportMongoPO) {
        ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder()
                .query(reportMongoDBTemplate.getQuery("queryInfo"))
                .collectionName(reportMongoDBTemplate.getCollectionName())
                .reportMongoPO(reportMongoPO)
                .build();
        return reportMongoDBMapper.get(dbDTO);
    }


    /**
     * Returns "2" for a name clash in the store and "1" for a duplicate key in the batch or the
     * store; otherwise returns "0".
     */
    private String isUnique(ReportMongoDBTemplate reportMongoDBTemplate){
        ReportMongoParamsPO reportMongoParamsPO = (ReportMongoParamsPO)reportMongoDBTemplate.getReportMongoPO();
        String key = reportMongoParamsPO.getApplyCode()
                + "-" + reportMongoParamsPO.getParamsCode() + reportMongoParamsPO.getVersion();
        // Two batch rows with A1, P2 and 1.0 both give count 2 here, so both are reported as
        // duplicates without querying the store.
        if(checkUniqueMap.get(key) > 1){
            return "1";
        }else {
            // The stored name check runs only when the key is single in the batch, and it wins
            // over the stored key check below.
            ReportMongoDBOPerationDTO dbUniqueNameDTO = ReportMongoDBOPerationDTO.builder()
                    .query(reportMongoDBTemplate.getQuery("checkUniqueName"))
                    .collectionName(reportMongoDBTemplate.getCollectionName())
                    .reportMongoPO(getMongoPO())
                    .build();
            List<ReportMongoPO> reportUniqueNameList = (List<ReportMongoPO>)reportMongoDBMapper.getCollection(dbUniqueNameDTO);
            if(CollectionUtils.isNotEmpty(reportUniqueNameList)){
                return "2";
            }
        }
        ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder()
                .query(reportMongoDBTemplate.getQuery("checkUnique"))
                .collectionName(reportMongoDBTemplate.getCollectionName())
                .reportMongoPO(getMongoPO())
                .build();
        List<ReportMongoPO> reportMongoPOList = (List<ReportMongoPO>)reportMongoDBMapper.getCollection(dbDTO);
        if(CollectionUtils.isNotEmpty(reportMongoPOList)){
            return "1";
        }

        return "0";
    }

    /**
     * 处理同名称同版本号判断，以及生效版本唯一情况
     * 例如，名称相同存在版本号为1.0的数据，不能在存储相关的名称,版本为1.0的报表信息。
     * 同名称相同存在生效的版本，无法插入新的生效版本。
     * @param reportMongoDBTemplate
     * @return
     */
    private boolean isisUniqueVersion(ReportMongoDBTemplate reportMongoDBTemplate){
        // Sync batches skip the whole version check and always pass.
        if (isSyn) {
            //增量更新直接跳过
            return true;
        }
        ReportMongoParamsPO reportMongoParamsPO = (ReportMongoParamsPO)reportMongoDBTemplate.getReportMongoPO();
        String key = reportMongoParamsPO.getApplyCode() + "-" + reportMongoParamsPO.getParamsCode();
        //本批数据中同一参数存在多个生效版本
        if(reportMongoParamsPO.getEffective() && MapUtils.isNotEmpty(checkVersionMap) && checkVersionMap.get(key) > 1){
            return false;
        }
        // Only an effective record is checked against stored effective versions; an inactive one
        // always passes.
        if(reportMongoDBTemplate.getReportMongoPO().getEffective()){
            ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder()
                    .query(reportMongoDBTemplate.getQuery("checkVersion"))
                    .collectionName(reportMongoDBTemplate.getCollectionName())
                    .reportMongoPO(getMongoPO())
                    .build();
            List<ReportMongoPO> reportMongoPOList = (List<ReportMongoPO>)reportMongoDBMapper.getCollection(dbDTO);
            if(CollectionUtils.isNotEmpty(reportMongoPOList)){
                return false;
            }
        }
        return true;
    }


    /**
     * Sets the update flag and uniqueId that execute uses to pick the DTO list and the record to
     * write.
     */
    private void settingOper(ReportMongoParamsPO reportParamsPO, ReportMongoPO reportMongoPO,
                             ReportMongoDBTemplate reportMongoDBTemplate) {
        if(!isSyn){
            //非增量更新
            if (reportParamsPO.getUniqueId() != null) {
                // For an id-carrying record the stored copy is known to exist, because
                // checkDataExit has already skipped the null case.
                reportParamsPO.setUpdate(true);
                reportMongoDBTemplate.getReportMongoPO().setUniqueId(reportMongoPO.getUniqueId());
            } else {
                //新创建主键ID
                reportParamsPO.setUniqueId(SnowflakeIdWorker.getInstance().newId());
            }
        }
        if (isSyn) {
            // In sync mode the stored lookup alone decides: no stored record means insert with a
            // new id, and an existing one means update using its id.
            if (reportMongoPO == null) {
                // 增量更新对不存在的方案，做创建机制
                reportParamsPO.setUniqueId(SnowflakeIdWorker.getInstance().newId());
                reportParamsPO.setUpdate(false);
            } else {
                reportParamsPO.setUpdate(true);
                // 增量更新对存在的方案，做更新机制
                reportMongoDBTemplate.getReportMongoPO().setUniqueId(reportMongoPO.getUniqueId());
            }
        }
    }

    /**
     * Returns true, meaning skip, only for a non-sync record with an id and no stored match; sync
     * records are never skipped.
     */
    private boolean checkDataExit(ReportMongoParamsPO reportParamsPO, ReportMongoPO reportMongoPO) {
        //手动触发数据v.s本地数据
        if (!isSyn && reportParamsPO.getUniqueId() != null) {
            return reportMongoPO ==null;
        }
        return false;
    }

    private String checkDataMessage(ReportMongoParamsPO reportParamsPO, ReportMongoPO reportMongoPO,
                                    ReportMongoDBTemplate reportMongoDBTemplate){
        String message = "";
        // A later version failure replaces this message, and a uniqueness failure returns without
        // it.
        if(reportParamsPO.isUpdate() && reportMongoPO == null){
            message = exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveReportParams.noValue");
        }

        // Uniqueness is checked before the version rule, so a duplicate or name clash is reported
        // first and the version query does not run.
        String uniqueStr = isUnique(reportMongoDBTemplate);
        if(StringUtils.equals("2", uniqueStr)){
            return String.format(exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveReportParams.hasRepeatNameData"),
                    reportParamsPO.getParamsName(), reportParamsPO.getApplyCode(),
                    reportParamsPO.getParamsCode(), reportParamsPO.getVersion());
        }
        if(StringUtils.equals("1", uniqueStr)){
            return String.format(exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveReportParams.hasRepeatData"),
                    reportParamsPO.getApplyCode(), reportParamsPO.getParamsCode(), reportParamsPO.getVersion());
        }
        boolean checkVersion = isisUniqueVersion(reportMongoDBTemplate);
        if(!checkVersion){
            message = String.format(exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveReportParams.hasRepeatParamData"),
                    reportParamsPO.getApplyCode(), reportParamsPO.getParamsCode(), reportParamsPO.getVersion());
        }
        return message;
    }
}
