/*
 * Turns a save request's list of classification-node maps into classification records and writes
 * them to MongoDB. Each node is checked against the database and then marked as an insert or an
 * update. The checks cover the record's existence, system-node edit rules, duplicate codes or
 * names within the batch and across tenants, the single system root, and system parents. Each node
 * also gets a level taken from its parent. cover returns a new populated instance, and execute
 * must run on that instance because it reads the fields cover fills plus the inherited oper,
 * modular, createUser and isSyn. Writes start only after every node passes, so the first failing
 * node returns its message with nothing written.
 */
package com.drarenor.athena.uibot.domain.core;

import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.ReportMongoDBOPerationDTO;
import com.drarenor.athena.uibot.domain.po.ReportMongoModelCClassifyPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoReportPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoReportResultPO;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBTemplate;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

/**
 * @description: 保存报表分类核心 实现类
 */
@Service("saveClassify")
@SuperBuilder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ReportAbstractSaveClassifyCore extends ReportAbstractCore {

    /**
     * 报表分类入参列表
     */
    private List<ReportMongoModelCClassifyPO> classifyPOList;
    /**
     * Number of input entries sharing each node_no, built by cover. isUnique treats a count above
     * 1 as an in-batch duplicate, even in Excel mode, where the database check is by name.
     */
    private Map<String, Integer> checkUniqueMap;
    /**
     * Taken from the request's operationUser entry. isCanNotEdit blocks updates of stored nodes
     * whose sys_node is "0" only when this value is "1".
     */
    private String operationUser;
    /**
     * oper values that switch on the extra node-name writes to the excel or report-model
     * collections. In Excel mode they also switch the database uniqueness check to checkUniqueName
     * and the duplicate message to the name label.
     */
    private static final String EXCEL_OPERATION = "saveExcelClassify";
    private static final String MODEL_OPERATION = "saveModelClassify";

    @Override
    public ReportMongoPO getMongoPO() {
        // Blank classify PO that the collection-wide lookups pass as the DTO's reportMongoPO.
        // Their criteria come from the template's getQuery.
        return ReportMongoModelCClassifyPO.builder().build();
    }

    /**
     * 数据转换
     * @param afcOperationDTO 入参
     * @return 本类
     */
    @Override
    public ReportAbstractCore cover(AFCOperationDTO afcOperationDTO) {
        Map<String, Object> operationMap = afcOperationDTO.getOperValueMap();
        List<Map<String, Object>> reportClassifyDTOList = (List<Map<String, Object>>) MapUtils.getObject(operationMap, "operValue");
        // A missing or empty operValue list yields a blank instance, and execute on it reports
        // noData.
        if (CollectionUtils.isEmpty(reportClassifyDTOList)) {
            return ReportAbstractSaveClassifyCore.builder().build();
        }
        List<ReportMongoModelCClassifyPO> poList = Lists.newArrayList();
        Map<String, Integer> uniqueMap = Maps.newHashMap();
        // Counts node_no values while mapping. For example, two entries with node_no "A" leave
        // uniqueMap as {"A": 2}, so the first of them to be checked fails isUnique with "1".
        reportClassifyDTOList.forEach(classifyDTO -> {
            String nodeCode = MapUtils.getString(classifyDTO, "node_no");
            String uniqueKey = nodeCode;
            if (uniqueMap.containsKey(uniqueKey)) {
                uniqueMap.put(uniqueKey, MapUtils.getIntValue(uniqueMap, uniqueKey) + 1);
            } else {
                uniqueMap.put(uniqueKey, 1);
            }
            // parentCode is kept as the raw map value. Later checks compare its String.valueOf
            // form with "-1" and with node ids. createUser holds the tenant id, the same value
            // isUnique compares stored records against.
            poList.add(ReportMongoModelCClassifyPO.builder()
                    .nodeId(MapUtils.getString(classifyDTO, "node_id"))
                    .nodeCode(MapUtils.getString(classifyDTO, "node_no"))
                    .nodeName(MapUtils.getString(classifyDTO, "node_name"))
                    .rootNode(MapUtils.getString(classifyDTO, "rootNode"))
                    .nodeType(MapUtils.getIntValue(classifyDTO, "node_type"))
                    .parentCode(MapUtils.getObject(classifyDTO, "parent_node_id"))
                    .sysNode(MapUtils.getString(classifyDTO, "sys_node"))
                    .createUser(afcOperationDTO.getAuthoredUser().getTenantId())
                    .createDate(LocalDateTime.now())
                    .build());
        });
        // Builds a fresh instance instead of changing this Spring bean, so request data stays off
        // the shared "saveClassify" service.
        return ReportAbstractSaveClassifyCore.builder().classifyPOList(poList).checkUniqueMap(uniqueMap)
                .operationUser(MapUtils.getString(operationMap, "operationUser")).createDate(LocalDateTime.now())
                .modifyDate(LocalDateTime.now()).modular(afcOperationDTO.getModular()).createUser(afcOperationDTO.getAuthoredUser().getTenantId())
                .updateUser(afcOperationDTO.getAuthoredUser().getTenantId()).oper(afcOperationDTO.getOper()).build();
    }

    /**
     * 保存报表分类操作
     * 已存在的分类进行更新，不存在的进行新增
     * 同时同步更新Excel或报表模型中的节点名称
     * @return ReportDataReturnSaveVO 是否更新或新增成功标志
     */
    @Override
    public ReportDataReturnVO execute() {
        ReportDataReturnSaveVO vo = new ReportDataReturnSaveVO();

        // Must run before checkParams, because the blank instance from cover has a null list and
        // checkParams streams over it.
        if (CollectionUtils.isEmpty(classifyPOList)) {
            vo.setMessage(exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveClassify.noData"));
            vo.setResult(false);
            return vo;
        }
        // Fails the whole batch if any entry has an empty node_id.
        if (checkParams()) {
            vo.setMessage(exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveClassify.noValue"));
            vo.setResult(false);
            return vo;
        }
        // One template serves every node. Each pass points it at the current node with
        // setReportMongoPO, and the queries built from it depend on that.
        ReportMongoDBTemplate reportMongoDBTemplate = super.getReportTemplate(this.oper, this.modular);

        List<ReportMongoDBOPerationDTO> saveDto = Lists.newArrayList();
        List<ReportMongoDBOPerationDTO> updateDto = Lists.newArrayList();
        List<ReportMongoDBOPerationDTO> updateExcelDto = Lists.newArrayList();
        List<ReportMongoDBOPerationDTO> updateModelDto = Lists.newArrayList();
        vo.setResult(true);
        for (ReportMongoModelCClassifyPO reportMongoModelCClassifyPO : classifyPOList) {
            // Clears the flag so that only settingOper decides between insert and update for this
            // node.
            reportMongoModelCClassifyPO.setUpdate(false);
            // Must come before getReportPO and isUnique, both of which read the node from the
            // template. The template then holds the same object, so a uniqueId set through it also
            // lands on this node.
            reportMongoDBTemplate.setReportMongoPO(reportMongoModelCClassifyPO);
            ReportMongoModelCClassifyPO reportMongoPO = getReportPO(reportMongoDBTemplate, reportMongoModelCClassifyPO, "queryInfo");
            // Skips the node silently, with no write and no message, when checkDataExit says its
            // stored record is missing.
            if (checkDataExit(reportMongoModelCClassifyPO, reportMongoPO)) continue;
            // Must run before checkDataMessage, whose checks read isUpdate.
            settingOper(reportMongoModelCClassifyPO, reportMongoPO, reportMongoDBTemplate);
            //校验数据是否符合标准
            String message = checkDataMessage(reportMongoModelCClassifyPO, reportMongoPO, reportMongoDBTemplate);
            if (StringUtils.isNotEmpty(message)) {
                vo.setMessage(message);
                vo.setResult(false);
                return vo;
            }
            // Runs only after the node passes validation, and in input order. That order lets
            // later nodes find the levels of earlier batch nodes.
            setLevel(reportMongoDBTemplate, reportMongoModelCClassifyPO);

            // An update passes the stored document found by queryInfo, and an insert passes the
            // new node. The update definition comes from the template, which still holds the input
            // node.
            ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder()
                    .reportMongoPO(reportMongoModelCClassifyPO.isUpdate() ? reportMongoPO : reportMongoModelCClassifyPO)
                    .collectionName(reportMongoDBTemplate.getCollectionName())
                    .query(reportMongoDBTemplate.getQuery("queryInfo"))
                    .update(reportMongoDBTemplate.getUpdate())
                    .build();
            if (reportMongoModelCClassifyPO.isUpdate()) {
                updateDto.add(dbDTO);
            } else {
                saveDto.add(dbDTO);
            }

            //同步更新Excel中的节点名称
            if (StringUtils.equals(EXCEL_OPERATION, getOper())) {
                ReportMongoDBTemplate excelMongoDBTemplate = super.getReportTemplate("saveExcel","excel");

                ReportMongoReportResultPO reportMongoReportResultPO = ReportMongoReportResultPO.builder()
                        .nodeId(reportMongoModelCClassifyPO.getNodeId())
                        .nodeName(reportMongoModelCClassifyPO.getNodeName())
                        .build();
                excelMongoDBTemplate.setReportMongoPO(reportMongoReportResultPO);

                ReportMongoDBOPerationDTO excelDbDTO = ReportMongoDBOPerationDTO.builder()
                        .reportMongoPO(reportMongoReportResultPO)
                        .collectionName(excelMongoDBTemplate.getCollectionName())
                        .query(excelMongoDBTemplate.getQuery("updateNodeName"))
                        .update(excelMongoDBTemplate.getUpdate())
                        .build();
                updateExcelDto.add(excelDbDTO);
            }

            //同步更新报表模型中的节点名称
            if (StringUtils.equals(MODEL_OPERATION, getOper())) {
                ReportMongoDBTemplate modelMongoDBTemplate = super.getReportTemplate("saveReportModel","reportModel");

                ReportMongoReportPO reportMongoReportPO = ReportMongoReportPO.builder()
                        .nodeKey(reportMongoModelCClassifyPO.getNodeId())
                        .nodeName(reportMongoModelCClassifyPO.getNodeName())
                        .build();
                modelMongoDBTemplate.setReportMongoPO(reportMongoReportPO);

                ReportMongoDBOPerationDTO excelDbDTO = ReportMongoDBOPerationDTO.builder()
                        .reportMongoPO(reportMongoReportPO)
                        .collectionName(modelMongoDBTemplate.getCollectionName())
                        .query(modelMongoDBTemplate.getQuery("updateNodeName"))
                        .update(modelMongoDBTemplate.getUpdate())
                        .build();
                updateModelDto.add(excelDbDTO);
            }
        }

        // Writes run in this order: inserts, classification updates, Excel name updates, then
        // report-model name updates. An exception stops the remaining writes and is formatted into
        // the saveClassify.exception message.
        try {
            if (CollectionUtils.isNotEmpty(saveDto)) {
                saveDto.forEach(dto -> {
                    reportMongoDBMapper.save(dto);
                });
            }

            if (CollectionUtils.isNotEmpty(updateDto)) {
                updateDto.forEach(dto -> {
                    reportMongoDBMapper.update(dto);
                });
            }

            if (CollectionUtils.isNotEmpty(updateExcelDto)) {
                updateExcelDto.forEach(dto -> {
                    reportMongoDBMapper.update(dto);
                });
            }

            if (CollectionUtils.isNotEmpty(updateModelDto)) {
                updateModelDto.forEach(dto -> {
                    reportMongoDBMapper.update(dto);
                });
            }

            vo.setResult(true);
        } catch (Exception e) {
            vo.setMessage(String.format(exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveClassify.exception"), e));
            vo.setResult(false);
        }

        return vo;
    }

    /**
     * Returns true when at least one entry has a null or empty nodeId.
     */
    private boolean checkParams() {
        List<ReportMongoModelCClassifyPO> checkList = classifyPOList.stream().filter(classifyPO -> StringUtils.isEmpty(classifyPO.getNodeId())).collect(Collectors.toList());
        return CollectionUtils.isNotEmpty(checkList);
    }

    /**
     * 把节点层次赋值到节点内
     * @param reportMongoDBTemplate
     * @param reportMongoModelCClassifyPO
     */
    private void setLevel(ReportMongoDBTemplate reportMongoDBTemplate, ReportMongoModelCClassifyPO reportMongoModelCClassifyPO) {
        // First looks for a stored parent through parentInfo. If none is stored, it scans earlier
        // batch entries, stopping at this node by identity, for one whose nodeId equals the
        // String.valueOf of parentCode. The last match wins. The level is the parent's level plus
        // 1, or 1 when no parent is found. For example, in a batch [A root, B parent A] with
        // neither stored, A gets 1 and B gets 2, while a child listed before its parent gets 1.
        ReportMongoModelCClassifyPO parentMongoPO = getReportPO(reportMongoDBTemplate, reportMongoModelCClassifyPO, "parentInfo");
        if (parentMongoPO == null) {
            for (ReportMongoModelCClassifyPO po : classifyPOList) {
                if (po == reportMongoModelCClassifyPO) {
                    break;
                }
                if (StringUtils.equals(po.getNodeId(), String.valueOf(reportMongoModelCClassifyPO.getParentCode()))) {
                    parentMongoPO = po;
                }
            }
        }
        if (parentMongoPO != null) {
            reportMongoModelCClassifyPO.setLevel(parentMongoPO.getLevel() + 1);
        } else {
            reportMongoModelCClassifyPO.setLevel(1);
        }
    }

    /**
     * 从MongoDB中获取数据
     * @param reportMongoDBTemplate 操作类
     * @param reportMongoPO 相关数据
     * @param action 查询操作描述
     * @return
     */
    private ReportMongoModelCClassifyPO getReportPO(ReportMongoDBTemplate reportMongoDBTemplate, ReportMongoPO reportMongoPO, String action) {
        // Runs the template query named by action on the template's collection and casts the
        // single result, which may be null, to a classification PO.
        ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder()
                .query(reportMongoDBTemplate.getQuery(action))
                .collectionName(reportMongoDBTemplate.getCollectionName())
                .reportMongoPO(reportMongoPO)
                .build();
        return (ReportMongoModelCClassifyPO) reportMongoDBMapper.get(dbDTO);
    }

    /**
     * 校验编码是否重复，本次入参内重复或数据库中已存在
     * @param reportMongoDBTemplate 数据源
     * @return "0" 不重复，"1" 重复，"2" 已被其他租户创建
     */
    private String isUnique(ReportMongoDBTemplate reportMongoDBTemplate) {

        // Reads the node from the template, so the caller must have set it first, as execute does
        // before validation.
        ReportMongoModelCClassifyPO reportMongoModelCClassifyPO = (ReportMongoModelCClassifyPO) reportMongoDBTemplate.getReportMongoPO();
        String key = reportMongoModelCClassifyPO.getNodeCode();
        // The key is always present, because cover counted every node_no of the same list.
        if (checkUniqueMap.get(key) > 1) {
            return "1";
        }
        String checkAction = "checkUnique";
        if (StringUtils.equals(EXCEL_OPERATION, getOper())) {
            checkAction = "checkUniqueName";
        }
        // The database check uses checkUnique by default and checkUniqueName in Excel mode. The
        // query runs on the template's collection with a blank PO.
        ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder()
                .query(reportMongoDBTemplate.getQuery(checkAction))
                .collectionName(reportMongoDBTemplate.getCollectionName())
                .reportMongoPO(getMongoPO())
                .build();
        List<ReportMongoPO> reportMongoPOList =(List<ReportMongoPO>) reportMongoDBMapper.getCollection(dbDTO);
        if (CollectionUtils.isNotEmpty(reportMongoPOList)) {
            // Any match created under another createUser returns "2", and matches that all share
            // this createUser return "1". No match returns "0".
            List<ReportMongoPO> unOwnerList = reportMongoPOList.stream().filter(reportMongoPO -> !StringUtils.equals(createUser, reportMongoPO.getCreateUser())).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(unOwnerList)) {
                return "2";
            } else {
                return "1";
            }
        } else {
            return "0";
        }
    }

    /**
     * 设置是新增或是更新操作
     * @param reportMongoModelCClassifyPO 本次操作的配置参数
     * @param reportMongoPO 查找出来的数据库数据
     * @param reportMongoDBTemplate 数据源
     */
    private void settingOper(ReportMongoModelCClassifyPO reportMongoModelCClassifyPO, ReportMongoPO reportMongoPO, ReportMongoDBTemplate reportMongoDBTemplate) {
        // In either mode, a stored match makes the node an update carrying the stored uniqueId,
        // set through the template's node, which is this same object. Without a match the node
        // gets a new Snowflake id and stays an insert.
        if (!isSyn) {
            if (reportMongoPO != null) {
                reportMongoModelCClassifyPO.setUpdate(true);
                reportMongoDBTemplate.getReportMongoPO().setUniqueId(reportMongoPO.getUniqueId());
            } else {
                reportMongoModelCClassifyPO.setUniqueId(SnowflakeIdWorker.getInstance().newId());
            }
        }
        if (isSyn) {
            if (reportMongoPO == null) {
                reportMongoModelCClassifyPO.setUniqueId(SnowflakeIdWorker.getInstance().newId());
                reportMongoModelCClassifyPO.setUpdate(false);
            } else {
                reportMongoModelCClassifyPO.setUpdate(true);
                reportMongoDBTemplate.getReportMongoPO().setUniqueId(reportMongoPO.getUniqueId());
            }
        }
    }

    /**
     * 非同步时，已带唯一Id但数据库中不存在的数据需跳过
     * @param reportMongoModelCClassifyPO 本次操作的配置参数
     * @param reportMongoPO 查找出来的数据库数据
     * @return
     */
    private boolean checkDataExit(ReportMongoModelCClassifyPO reportMongoModelCClassifyPO, ReportMongoPO reportMongoPO) {
        // Only applies outside sync mode. A node that arrives with a uniqueId but has no stored
        // match is skipped. In sync mode, or without a uniqueId, the node is never skipped here.
        if (!isSyn && reportMongoModelCClassifyPO.getUniqueId() != null) {
            return reportMongoPO == null;
        }
        return false;
    }

    /**
     * 检验数据规范性
     * 无论是新增还是更新，都需要检验同编号的是否存在，同编号的不可被其他租户修改
     * @param reportMongoModelCClassifyPO 本次操作的配置参数
     * @param reportMongoPO 查找出来的数据库数据
     * @param reportMongoDBTemplate 数据源
     * @return
     */
    private String checkDataMessage(ReportMongoModelCClassifyPO reportMongoModelCClassifyPO,
                                    ReportMongoModelCClassifyPO reportMongoPO,
                                    ReportMongoDBTemplate reportMongoDBTemplate) {
        String message = "";
        // Checks run in a fixed order and the first failure's message is returned. An empty string
        // means the node passed.
        if (reportMongoModelCClassifyPO.isUpdate() && reportMongoPO == null) {
            return exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveClassify.noConfigData");
        }
        // isUpdate is tested first inside isCanNotEdit, so the stored record it then reads is
        // never null there.
        if (isCanNotEdit(reportMongoModelCClassifyPO, reportMongoPO)) {
            return exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveClassify.sysNode");
        }

        // "2", meaning the match belongs to another tenant, is checked before "1", a duplicate, so
        // that message wins when both could apply.
        String uniqueStr = isUnique(reportMongoDBTemplate);
        if (StringUtils.equals("2", uniqueStr)) {
            return String.format(exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveClassify.hasData"), reportMongoModelCClassifyPO.getNodeCode());
        }
        if (StringUtils.equals("1", uniqueStr)) {
            // The duplicate message takes a label and a value: the name label and nodeName in
            // Excel mode, otherwise the code label and nodeCode.
            return String.format(exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveClassify.hasRepeatData"), StringUtils.equals(EXCEL_OPERATION, getOper()) ? exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.classify.name") : exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.classify.code"), StringUtils.equals(EXCEL_OPERATION, getOper()) ? reportMongoModelCClassifyPO.getNodeName() : reportMongoModelCClassifyPO.getNodeCode());
        }

        // Fails only for a new node with sys_node "0" and parent "-1" when the queryRootNode query
        // already finds records.
        boolean isCanSave = checkCanSaveNode(reportMongoModelCClassifyPO, reportMongoDBTemplate);
        if (!isCanSave) {
            return exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveClassify.sysClassify");
        }

        // Fails only for a node with sys_node "1" under a parent other than "-1" when the
        // sysParent query finds records.
        boolean isCanTenantSave = checkCanSaveTenantNode(reportMongoModelCClassifyPO, reportMongoDBTemplate);
        if (!isCanTenantSave) {
            return exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.saveClassify.operationSys");
        }

        return message;
    }

    /**
     * 校验系统参数不可新增二个根节点
     * @param reportMongoModelCClassifyPO
     * @param reportMongoDBTemplate
     * @return
     */
    private boolean checkCanSaveNode(ReportMongoModelCClassifyPO reportMongoModelCClassifyPO, ReportMongoDBTemplate reportMongoDBTemplate) {

        // All three conditions must hold before any query runs. Updates and non-root or non-"0"
        // nodes return true at once.
        if (StringUtils.equals("0", reportMongoModelCClassifyPO.getSysNode()) && StringUtils.equals("-1", String.valueOf(reportMongoModelCClassifyPO.getParentCode())) && !reportMongoModelCClassifyPO.isUpdate()) {
            ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder()
                    .query(reportMongoDBTemplate.getQuery("queryRootNode"))
                    .collectionName(reportMongoDBTemplate.getCollectionName())
                    .reportMongoPO(getMongoPO())
                    .build();
            List<ReportMongoPO> reportMongoPOList =(List<ReportMongoPO>) reportMongoDBMapper.getCollection(dbDTO);
            if (CollectionUtils.isNotEmpty(reportMongoPOList)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 校验租户参数不可在系统下进行新增或是更新
     * @param reportMongoModelCClassifyPO
     * @param reportMongoDBTemplate
     * @return
     */
    private boolean checkCanSaveTenantNode(ReportMongoModelCClassifyPO reportMongoModelCClassifyPO, ReportMongoDBTemplate reportMongoDBTemplate) {

        // Applies to both inserts and updates, unlike the root check above.
        if (StringUtils.equals("1", reportMongoModelCClassifyPO.getSysNode()) && !StringUtils.equals("-1", String.valueOf(reportMongoModelCClassifyPO.getParentCode()))) {
            ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder()
                    .query(reportMongoDBTemplate.getQuery("sysParent"))
                    .collectionName(reportMongoDBTemplate.getCollectionName())
                    .reportMongoPO(getMongoPO())
                    .build();
            List<ReportMongoPO> reportMongoPOList =(List<ReportMongoPO>) reportMongoDBMapper.getCollection(dbDTO);
            if (CollectionUtils.isNotEmpty(reportMongoPOList)) {
                return false;
            }
        }
        return true;
    }


    /**
     * 系统节点不可被租户重新编辑
     * @param paramsPO 本次操作的配置参数
     * @param reportMongoModelCClassifyPO 查找出来的数据库数据
     * @return
     */
    private boolean isCanNotEdit(ReportMongoModelCClassifyPO paramsPO, ReportMongoModelCClassifyPO reportMongoModelCClassifyPO) {
        // Tests the stored record's sys_node, not the incoming one, so the input cannot change it
        // to get past this check.
        return paramsPO.isUpdate() && StringUtils.equals("0", reportMongoModelCClassifyPO.getSysNode()) && StringUtils.equals("1", operationUser);
    }
}
