/*
 * Stores checklist records and tracks per-item check results across three tables. initDorDodInfo
 * saves one info row per submitted VO under a fresh trace id, then creates one result row per
 * selected check item, with the developer or the qc person as checker. getDorDodCheckResult and
 * getDorDodCheckResultDetail query result rows by batch number plus optional filters; the former
 * regroups them per trace id under their info row. updateDorDodCheckResult and
 * auditDorDodCheckResult write outcomes back to rows keyed by trace id, check id and checker id.
 * Auditing or calling back dor items also resets the status of that trace's and checker's dod
 * rows.
 */
package com.drarenor.athena.dtdapp.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.dtdapp.dao.DorDoDCheckItemDAO;
import com.drarenor.athena.dtdapp.dao.DorDoDCheckResultDAO;
import com.drarenor.athena.dtdapp.dao.DorDodCheckInfoDAO;
import com.drarenor.athena.dtdapp.pojo.entity.DorDodCheckItem;
import com.drarenor.athena.dtdapp.pojo.entity.DorDodCheckResult;
import com.drarenor.athena.dtdapp.pojo.entity.DorDodInfo;
import com.drarenor.athena.dtdapp.pojo.vo.DorDodCallBackVO;
import com.drarenor.athena.dtdapp.pojo.vo.DorDodCheckItemVO;
import com.drarenor.athena.dtdapp.pojo.vo.DorDodCheckResultVO;
import com.drarenor.athena.dtdapp.pojo.vo.DorDodInfoVO;
import com.drarenor.athena.dtdapp.util.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DorDodService {
    /**
     * Holds the info rows, one per submitted VO; getDorDodCheckResult joins back to them by trace
     * id.
     */
    @Autowired
    private DorDodCheckInfoDAO dorDodCheckInfoDAO;
    /**
     * Holds one result row per check item and checker; every update in this class filters on trace
     * id and checker id.
     */
    @Autowired
    private DorDoDCheckResultDAO dorDodCheckResultDAO;
    /**
     * Item catalogue, read whole by initDorDodCheckResult to fill each result row's check_type and
     * check_result_type.
     */
    @Autowired
    private DorDoDCheckItemDAO dorDoDCheckItemDAO;
    /**
     * Covers both saveBatch calls, since initDorDodCheckResult runs inside this call, so info rows
     * and result rows are written or rolled back together.
     */
    @Transactional
    public void initDorDodInfo(List<DorDodInfoVO> dorDodInfoList) throws Exception {
        // The creator id comes from the request's service context profile, not from the VOs;
        // String.valueOf turns a missing userId into the text "null" rather than failing.
        Map<String, Object> profile = DWServiceContext.getContext().getProfile();
        String userId = String.valueOf(profile.get("userId"));
        List<DorDodInfo> list = new ArrayList<>();
        for (DorDodInfoVO dorDodInfoVO : dorDodInfoList) {
            DorDodInfo dorDodInfo = new DorDodInfo();
            // Copies same-named properties, then overwrites the four id columns and the audit
            // fields below.
            BeanUtils.copyProperties(dorDodInfoVO, dorDodInfo);
            // All four item lists on each VO must be non-null, as each is streamed directly; an
            // empty list just gives an empty column.
            List<DorDodCheckItem> develop_dor_info = dorDodInfoVO.getDevelop_dor_info();
            List<Long> devDorIds = develop_dor_info.stream().map(DorDodCheckItem::getId).collect(Collectors.toList());
            List<DorDodCheckItem> qc_dor_info = dorDodInfoVO.getQc_dor_info();
            List<Long> qcDorIds = qc_dor_info.stream().map(DorDodCheckItem::getId).collect(Collectors.toList());
            List<DorDodCheckItem> develop_dod_info = dorDodInfoVO.getDevelop_dod_info();
            List<Long> devDoDIds = develop_dod_info.stream().map(DorDodCheckItem::getId).collect(Collectors.toList());
            List<DorDodCheckItem> qc_dod_info = dorDodInfoVO.getQc_dod_info();
            List<Long> qcDodIds = qc_dod_info.stream().map(DorDodCheckItem::getId).collect(Collectors.toList());
            // Each column stores the selected item ids comma-joined, e.g. items with ids 3 and 7
            // give "3,7" and an empty list gives "".
            dorDodInfo.setDevelop_dor(StringUtils.join(devDorIds, ","));
            dorDodInfo.setDevelop_dod(StringUtils.join(devDoDIds, ","));
            dorDodInfo.setQc_dor(StringUtils.join(qcDorIds, ","));
            dorDodInfo.setQc_dod(StringUtils.join(qcDodIds, ","));
            dorDodInfo.setCreate_by(userId);
            dorDodInfo.setCreate_time(DateUtils.getDateTimeNow());
            String uuid = UUID.randomUUID().toString();
            dorDodInfo.setTrace_id(uuid);
            // The trace id is also written back onto the VO, because initDorDodCheckResult copies
            // VO properties onto each result row and that is how the result rows get the same
            // trace id as their info row.
            dorDodInfoVO.setTrace_id(uuid);
            list.add(dorDodInfo);
        }
        // Info rows are saved before the result rows are built, so the trace ids must already be
        // set on the VOs at this point.
        dorDodCheckInfoDAO.saveBatch(list);
        initDorDodCheckResult(dorDodInfoList);
    }

    /**
     * Builds the result rows for VOs that already carry their trace id, expanding each of the four
     * item lists into one row per item with status "0".
     */
    private void initDorDodCheckResult(List<DorDodInfoVO> dorDodInfoList) throws Exception {
        List<DorDodCheckResult> dorDodCheckResults = new ArrayList<>();
        // Loads every catalogue item with an empty query, so the lookup below covers any id the
        // caller may send.
        List<DorDodCheckItem> dorDodCheckItems = dorDoDCheckItemDAO.getBaseMapper().selectList(new QueryWrapper<>());
        // Keyed by item id; if two catalogue rows share an id the later one wins through the merge
        // function.
        Map<Long, DorDodCheckItem> collect = dorDodCheckItems.stream().collect(Collectors.toMap(DorDodCheckItem::getId, Function.identity(), (a, b) -> b));
        for (DorDodInfoVO dorDodInfo : dorDodInfoList) {
            List<DorDodCheckItem> develop_dor_info = dorDodInfo.getDevelop_dor_info();
            List<DorDodCheckItem> qc_dor_info = dorDodInfo.getQc_dor_info();
            List<DorDodCheckItem> develop_dod_info = dorDodInfo.getDevelop_dod_info();
            List<DorDodCheckItem> qc_dod_info = dorDodInfo.getQc_dod_info();
            for (DorDodCheckItem s : develop_dor_info) {
                DorDodCheckResult dorDodCheckResult = new DorDodCheckResult();
                // Copies the VO's same-named properties, including the trace id set earlier, onto
                // the new result row before item-specific fields are filled in.
                BeanUtils.copyProperties(dorDodInfo, dorDodCheckResult);
                // Each submitted id must exist in the catalogue, because check_type and
                // check_result_type are read from the stored item while check_item is taken from
                // the submitted one.
                DorDodCheckItem dorDodCheckItem = collect.get(s.getId());
                dorDodCheckResult.setCheck_id(s.getId());
                dorDodCheckResult.setCheck_type(dorDodCheckItem.getCheck_type());
                dorDodCheckResult.setCheck_item(s.getCheck_item());
                dorDodCheckResult.setCheck_result_type(dorDodCheckItem.getCheck_result_type());
                // Development lists are assigned to the developer, as in the develop_dod loop;
                // both qc loops assign the qc person instead.
                dorDodCheckResult.setChecker_id(dorDodInfo.getDeveloper_id());
                dorDodCheckResult.setChecker_name(dorDodInfo.getDeveloper_name());
                dorDodCheckResult.setCreate_time(DateUtils.getDateTimeNow());
                dorDodCheckResult.setStatus("0");
                dorDodCheckResults.add(dorDodCheckResult);
            }

            for (DorDodCheckItem s : qc_dor_info) {
                DorDodCheckResult dorDodCheckResult = new DorDodCheckResult();
                BeanUtils.copyProperties(dorDodInfo, dorDodCheckResult);
                DorDodCheckItem dorDodCheckItem = collect.get(s.getId());
                dorDodCheckResult.setCheck_id(s.getId());
                dorDodCheckResult.setCheck_type(dorDodCheckItem.getCheck_type());
                dorDodCheckResult.setCheck_item(s.getCheck_item());
                dorDodCheckResult.setCheck_result_type(dorDodCheckItem.getCheck_result_type());
                dorDodCheckResult.setChecker_id(dorDodInfo.getQc_id());
                dorDodCheckResult.setChecker_name(dorDodInfo.getQc_name());
                dorDodCheckResult.setCreate_time(DateUtils.getDateTimeNow());
                dorDodCheckResult.setStatus("0");
                dorDodCheckResults.add(dorDodCheckResult);
            }

            for (DorDodCheckItem s : develop_dod_info) {
                DorDodCheckResult dorDodCheckResult = new DorDodCheckResult();
                BeanUtils.copyProperties(dorDodInfo, dorDodCheckResult);
                DorDodCheckItem dorDodCheckItem = collect.get(s.getId());
                dorDodCheckResult.setCheck_id(s.getId());
                dorDodCheckResult.setCheck_type(dorDodCheckItem.getCheck_type());
                dorDodCheckResult.setCheck_item(s.getCheck_item());
                dorDodCheckResult.setCheck_result_type(dorDodCheckItem.getCheck_result_type());
                dorDodCheckResult.setChecker_id(dorDodInfo.getDeveloper_id());
                dorDodCheckResult.setChecker_name(dorDodInfo.getDeveloper_name());
                dorDodCheckResult.setCreate_time(DateUtils.getDateTimeNow());
                dorDodCheckResult.setStatus("0");
                dorDodCheckResults.add(dorDodCheckResult);
            }

            for (DorDodCheckItem s : qc_dod_info) {
                DorDodCheckResult dorDodCheckResult = new DorDodCheckResult();
                BeanUtils.copyProperties(dorDodInfo, dorDodCheckResult);
                DorDodCheckItem dorDodCheckItem = collect.get(s.getId());
                dorDodCheckResult.setCheck_id(s.getId());
                dorDodCheckResult.setCheck_type(dorDodCheckItem.getCheck_type());
                dorDodCheckResult.setCheck_item(s.getCheck_item());
                dorDodCheckResult.setCheck_result_type(dorDodCheckItem.getCheck_result_type());
                dorDodCheckResult.setChecker_id(dorDodInfo.getQc_id());
                dorDodCheckResult.setChecker_name(dorDodInfo.getQc_name());
                dorDodCheckResult.setCreate_time(DateUtils.getDateTimeNow());
                dorDodCheckResult.setStatus("0");
                dorDodCheckResults.add(dorDodCheckResult);
            }
        }
        // One batch insert for all VOs, e.g. two VOs with 2 development dor items and 1 qc dod
        // item each give 6 rows.
        dorDodCheckResultDAO.saveBatch(dorDodCheckResults);
    }

    /**
     * queryList must hold at least one element: the batch, checker, status, audit and type filters
     * come only from the first element, while trace ids are taken from every element.
     */
    public List<DorDodCheckResultVO> getDorDodCheckResult(List<DorDodCheckResult> queryList) throws Exception {
        List<DorDodCheckResultVO> result = new ArrayList<>();
        DorDodCheckResult dorDodCheckResult = queryList.get(0);
        // Trace ids of all elements are collected, including nulls from elements without one.
        List<String> queryTraceIds = queryList.stream().map(DorDodCheckResult::getTrace_id).collect(Collectors.toList());
        String batch_no = dorDodCheckResult.getBatch_no();
        String checker_id = dorDodCheckResult.getChecker_id();
        String status = dorDodCheckResult.getStatus();
        String audit_status = dorDodCheckResult.getAudit_status();
        String check_type = dorDodCheckResult.getCheck_type();
        QueryWrapper<DorDodCheckResult> queryWrapper = new QueryWrapper<>();
        // Batch number is always applied; the other filters are added only when non-empty.
        LambdaQueryWrapper<DorDodCheckResult> queryWrapperLambada = queryWrapper.lambda()
                .eq(DorDodCheckResult::getBatch_no, batch_no);
        if(StringUtils.isNotEmpty(checker_id)){
            queryWrapperLambada.eq(DorDodCheckResult::getChecker_id,checker_id);
        }
        if(StringUtils.isNotEmpty(status)){
            queryWrapperLambada.eq(DorDodCheckResult::getStatus,status);
        }
        if(StringUtils.isNotEmpty(audit_status)){
            queryWrapperLambada.eq(DorDodCheckResult::getAudit_status,audit_status);
        }
        if(StringUtils.isNotEmpty(check_type)){
            // "dor" and "dod" widen to both the development and qc variants; any other text, such
            // as "qc_dod", must match check_type exactly.
            switch (check_type){
                case "dor":
                    queryWrapperLambada.in(DorDodCheckResult::getCheck_type, Arrays.asList("dev_dor", "qc_dor"));
                    break;
                case "dod":
                    queryWrapperLambada.in(DorDodCheckResult::getCheck_type, Arrays.asList("dev_dod", "qc_dod"));
                    break;
                default:
                    queryWrapperLambada.eq(DorDodCheckResult::getCheck_type,check_type);
            }
        }
        // Limits the rows to the given trace ids when the list is non-empty.
        if(CollectionUtils.isNotEmpty(queryTraceIds)){
            queryWrapperLambada.in(DorDodCheckResult::getTrace_id,queryTraceIds);
        }

        List<DorDodCheckResult> dorDodCheckResults = dorDodCheckResultDAO.getBaseMapper().selectList(queryWrapper);
        if(CollectionUtils.isEmpty(dorDodCheckResults)){
            // With no matching result rows the info table is not queried and an empty list is
            // returned.
            return result;
        }
        List<String> collect = dorDodCheckResults.stream().map(DorDodCheckResult::getTrace_id).collect(Collectors.toList());

        // Result rows are regrouped under their info rows, so the output has one entry per info
        // row found, not one per result row.
        List<DorDodInfo> dorDodInfos = dorDodCheckInfoDAO.getBaseMapper().selectList(new QueryWrapper<DorDodInfo>().lambda().in(DorDodInfo::getTrace_id, collect));
        for (DorDodInfo dorDodInfo : dorDodInfos) {
            DorDodCheckResultVO dorDodCheckResultVO = new DorDodCheckResultVO();
            BeanUtils.copyProperties(dorDodInfo,dorDodCheckResultVO);
            // Picks the result rows belonging to this info row; at least one exists because the
            // info rows were found by these rows' trace ids.
            List<DorDodCheckResult> collect2 = dorDodCheckResults.stream().filter(e -> StringUtils.equals(dorDodInfo.getTrace_id(), e.getTrace_id())).collect(Collectors.toList());
            // A JSON round-trip converts the result rows into item VOs, carrying over only
            // properties whose names the two classes share.
            List<DorDodCheckItemVO> dorDodCheckItemVOS = JSONArray.parseArray(JSON.toJSONString(collect2), DorDodCheckItemVO.class);
            dorDodCheckResultVO.setCheck_item_info(dorDodCheckItemVOS);
            // Checker id and name come from the first matching row; without a checker_id filter
            // the group can hold rows of several checkers and only the first is reported.
            dorDodCheckResultVO.setChecker_id(collect2.get(0).getChecker_id());
            dorDodCheckResultVO.setChecker_name(collect2.get(0).getChecker_name());
            result.add(dorDodCheckResultVO);
        }
        return result;
    }

    /**
     * Every item's row is updated in one transaction, so a failure rolls back all items of all
     * VOs.
     */
    @Transactional
    public void updateDorDodCheckResult(List<DorDodCheckResultVO> dorDodCheckResults) throws Exception {
        for (DorDodCheckResultVO dorDodCheckResultVO : dorDodCheckResults) {
            List<DorDodCheckItemVO> check_item_info = dorDodCheckResultVO.getCheck_item_info();
            // Each item updates only the row matching the VO's trace id and checker id plus the
            // item's check id, so items from another checker's rows are not touched.
            for (DorDodCheckItemVO dorDodCheckItemVO : check_item_info) {
                DorDodCheckResult dorDodCheckResult = new DorDodCheckResult();
                // Sets status to "1" and audit_status to "0" along with the submitted need_check
                // and check_result and the update time.
                dorDodCheckResult.setStatus("1");
                dorDodCheckResult.setAudit_status("0");
                dorDodCheckResult.setNeed_check(dorDodCheckItemVO.getNeed_check());
                dorDodCheckResult.setCheck_result(dorDodCheckItemVO.getCheck_result());
                dorDodCheckResult.setUpdate_time(DateUtils.getDateTimeNow());
                dorDodCheckResultDAO.update(dorDodCheckResult,new UpdateWrapper<DorDodCheckResult>().lambda()
                        .eq(DorDodCheckResult::getTrace_id,dorDodCheckResultVO.getTrace_id())
                        .eq(DorDodCheckResult::getCheck_id,dorDodCheckItemVO.getCheck_id())
                        .eq(DorDodCheckResult::getChecker_id,dorDodCheckResultVO.getChecker_id()));
            }
        }
    }

    /**
     * Writes audit outcomes item by item like updateDorDodCheckResult, then resets the status of
     * related dod rows whenever dor items were audited.
     */
    @Transactional
    public void auditDorDodCheckResult(List<DorDodCheckResultVO> dorDodCheckResults) throws Exception {
        for (DorDodCheckResultVO dorDodCheckResultVO : dorDodCheckResults) {
            List<DorDodCheckItemVO> check_item_info = dorDodCheckResultVO.getCheck_item_info();
            for (DorDodCheckItemVO dorDodCheckItemVO : check_item_info) {
                DorDodCheckResult dorDodCheckResult = new DorDodCheckResult();
                // Sets audit_status to "1" and stores need_check, check_result and audit_time,
                // leaving status as the update step left it.
                dorDodCheckResult.setAudit_status("1");
                dorDodCheckResult.setNeed_check(dorDodCheckItemVO.getNeed_check());
                dorDodCheckResult.setCheck_result(dorDodCheckItemVO.getCheck_result());
                dorDodCheckResult.setAudit_time(DateUtils.getDateTimeNow());
                dorDodCheckResultDAO.update(dorDodCheckResult,new UpdateWrapper<DorDodCheckResult>().lambda()
                        .eq(DorDodCheckResult::getTrace_id,dorDodCheckResultVO.getTrace_id())
                        .eq(DorDodCheckResult::getCheck_id,dorDodCheckItemVO.getCheck_id())
                        .eq(DorDodCheckResult::getChecker_id,dorDodCheckResultVO.getChecker_id()));
            }

            // Any check type containing "dor" counts here; every item must have a non-null check
            // type, as contains is called on it.
            List<String> checkTypeList = check_item_info.stream().map(e -> e.getCheck_type()).filter(e -> e.contains("dor")).distinct().collect(Collectors.toList());//查询下是否有dor的审批 修改下对应的dod状态
            if(CollectionUtils.isNotEmpty(checkTypeList)){
                List<String> dodCheckTypeList  = new ArrayList<>();
                // Maps each dor type to its dod counterpart, e.g. items typed dev_dor and dev_dod
                // give ["dev_dod"], so only the development dod rows are reset.
                if(checkTypeList.contains("dev_dor")){
                    dodCheckTypeList.add("dev_dod");
                }
                if(checkTypeList.contains("qc_dor")){
                    dodCheckTypeList.add("qc_dod");
                }
                LambdaUpdateWrapper<DorDodCheckResult> lambdaUpdateWrapper = new UpdateWrapper<DorDodCheckResult>().lambda()
                        .eq(DorDodCheckResult::getTrace_id, dorDodCheckResultVO.getTrace_id())
                        .eq(DorDodCheckResult::getChecker_id, dorDodCheckResultVO.getChecker_id())
                        .in(DorDodCheckResult::getCheck_type, dodCheckTypeList);
                // The matching dod rows of the same trace and checker get status "0" and a new
                // update time.
                DorDodCheckResult dorDodCheckResult = new DorDodCheckResult();
                dorDodCheckResult.setStatus("0");
                dorDodCheckResult.setUpdate_time(DateUtils.getDateTimeNow());
                dorDodCheckResultDAO.update(dorDodCheckResult,lambdaUpdateWrapper);
            }
        }
    }

    /**
     * For each callback entry, first resets status to "0" and audit_status to "-1" on the entry's
     * rows, then when flag equals "1" in any case, also sets the related dod rows' status and
     * audit_status to "-1".
     */
    @Transactional
    public void callbackDorDodCheckResult(List<DorDodCallBackVO> dorDodCallBackVOLists) throws Exception {
        for (DorDodCallBackVO dodCallBackVO : dorDodCallBackVOLists) {
            String flag = dodCallBackVO.getFlag();
            List<DorDodCheckItemVO> check_item_info = dodCallBackVO.getCheck_item_info();
            List<Long> checkIdList = new ArrayList<>();
            List<String> checkTypeList = new ArrayList<>();
            // An empty or null item list leaves both lists empty, so the first update below is not
            // limited by check id.
            if(CollectionUtils.isNotEmpty(check_item_info)){
               checkIdList = check_item_info.stream().map(DorDodCheckItemVO::getCheck_id).distinct().collect(Collectors.toList());
               checkTypeList = check_item_info.stream().map(DorDodCheckItemVO::getCheck_type).distinct().collect(Collectors.toList());
            }

            DorDodCheckResult dorDodCheckResult = new DorDodCheckResult();
            dorDodCheckResult.setStatus("0");
            dorDodCheckResult.setAudit_status("-1");
            dorDodCheckResult.setUpdate_time(DateUtils.getDateTimeNow());
            LambdaUpdateWrapper<DorDodCheckResult> lambdaUpdateWrapper = new UpdateWrapper<DorDodCheckResult>().lambda()
                    .eq(DorDodCheckResult::getTrace_id, dodCallBackVO.getTrace_id())
                    .eq(DorDodCheckResult::getChecker_id, dodCallBackVO.getChecker_id());
            // Without check ids, every row of this trace and checker is reset, dor and dod alike.
            if(CollectionUtils.isNotEmpty(checkIdList)){
                lambdaUpdateWrapper.in(DorDodCheckResult::getCheck_id,checkIdList);
            }
            dorDodCheckResultDAO.update(dorDodCheckResult,lambdaUpdateWrapper);
            // This second update runs after the first, so a dod row changed by both ends with
            // status "-1".
            if(StringUtils.equalsIgnoreCase(flag,"1")){
                List<String> dodCheckTypeList  = new ArrayList<>();
                // Only dev_dor and qc_dor lead to dod rows, e.g. types ["qc_dor"] give ["qc_dod"].
                if(checkTypeList.contains("dev_dor")){
                    dodCheckTypeList.add("dev_dod");
                }
                if(checkTypeList.contains("qc_dor")){
                    dodCheckTypeList.add("qc_dod");
                }
                LambdaUpdateWrapper<DorDodCheckResult> lambdaUpdateWrapper2 = new UpdateWrapper<DorDodCheckResult>().lambda()
                        .eq(DorDodCheckResult::getTrace_id, dodCallBackVO.getTrace_id())
                        .eq(DorDodCheckResult::getChecker_id, dodCallBackVO.getChecker_id())
                        .in(DorDodCheckResult::getCheck_type, dodCheckTypeList);
                DorDodCheckResult dorDodCheckResult2 = new DorDodCheckResult();
                dorDodCheckResult2.setStatus("-1");
                dorDodCheckResult2.setAudit_status("-1");
                dorDodCheckResult2.setUpdate_time(DateUtils.getDateTimeNow());
                // Skipped when no dor type was sent, e.g. when the item list was empty or held
                // only dod items.
                if(CollectionUtils.isNotEmpty(dodCheckTypeList)){
                    dorDodCheckResultDAO.update(dorDodCheckResult2,lambdaUpdateWrapper2);
                }
            }
        }
    }

    /**
     * Returns result rows without regrouping, read from a JSON parameter object; the filters are
     * the same as getDorDodCheckResult's except that there is no trace id filter.
     */
    public List<DorDodCheckResult> getDorDodCheckResultDetail(JSONObject queryParam) throws Exception{
        List<DorDodCheckResult> result = new ArrayList<>();
        // Batch number is always applied as an equality filter, even when the key is absent.
        String batch_no = queryParam.getString("batch_no");
        String checker_id =queryParam.getString("checker_id");
        String status = queryParam.getString("status");
        String audit_status = queryParam.getString("audit_status");
        String check_type = queryParam.getString("check_type");
        QueryWrapper<DorDodCheckResult> queryWrapper = new QueryWrapper<>();
        LambdaQueryWrapper<DorDodCheckResult> queryWrapperLambada = queryWrapper.lambda()
                .eq(DorDodCheckResult::getBatch_no, batch_no);
        if(StringUtils.isNotEmpty(checker_id)){
            queryWrapperLambada.eq(DorDodCheckResult::getChecker_id,checker_id);
        }
        if(StringUtils.isNotEmpty(status)){
            queryWrapperLambada.eq(DorDodCheckResult::getStatus,status);
        }
        if(StringUtils.isNotEmpty(audit_status)){
            queryWrapperLambada.eq(DorDodCheckResult::getAudit_status,audit_status);
        }
        if(StringUtils.isNotEmpty(check_type)){
            switch (check_type){
                case "dor":
                    queryWrapperLambada.in(DorDodCheckResult::getCheck_type,Arrays.asList("dev_dor","qc_dor"));
                    break;
                case "dod":
                    queryWrapperLambada.in(DorDodCheckResult::getCheck_type,Arrays.asList("dev_dod","qc_dod"));
                    break;
                default:
                    queryWrapperLambada.eq(DorDodCheckResult::getCheck_type,check_type);
            }
        }
        List<DorDodCheckResult> dorDodCheckResults = dorDodCheckResultDAO.getBaseMapper().selectList(queryWrapper);
        // Both branches return a list, so callers get an empty list, never null, when nothing
        // matches.
        if(CollectionUtils.isEmpty(dorDodCheckResults)){
            return result;
        }
        return dorDodCheckResults;
    }
}
