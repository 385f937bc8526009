/*
 * Serves create, update and query calls for employee entry records, where request and response
 * both carry a list under the same key. Each call reads std_data.parameter from the JSON body.
 * Entries are turned into EmployeeEntryInfo entities for MyBatis-Plus, and stored rows are turned
 * back into VOs. Attachments are stored as JSON text and rebuilt through AttachmentUtils on the
 * way out. Create and update each run in one transaction, so a rejected entry undoes every write
 * of that call.
 */
package com.drarenor.athena.dtdapp.provider.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.eai.DigiSrvcode;
import com.drarenor.app.service.DWEAIResult;
import com.drarenor.athena.dtdapp.mapper.EmployeeEntryInfoMapper;
import com.drarenor.athena.dtdapp.pojo.entity.EmployeeEntryInfo;
import com.drarenor.athena.dtdapp.pojo.vo.EmployeeEntryInfoVO;
import com.drarenor.athena.dtdapp.provider.IEmployeeEntryService;
import com.drarenor.athena.dtdapp.util.AttachmentUtils;
import com.drarenor.athena.dtdapp.util.DateUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 員工入職信息檔案 (employee_entry_info): std_data.parameter.employee_entry_info lists the entries, keyed by emp_no;
 * report_attachment / work_report_attachment ({"data":[{"id":...}]}) are kept in report_attachment_id /
 * work_report_attachment_id.
 */
@Slf4j
@Service
public class EmployeeEntryServiceImpl implements IEmployeeEntryService {

    /**
     * Serves both as the key of the request array and as the key of the response map.
     */
    private static final String ENTRY_INFO = "employee_entry_info";

    @Autowired
    private EmployeeEntryInfoMapper employeeEntryInfoMapper;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public DWEAIResult postCreateEmployeeEntryInfo(Map<String, String> params, String body) throws Exception {
        // Fails before any database access when the list is missing, is empty, or has an entry
        // without emp_no; this also keeps the in() below from receiving an empty list.
        List<EmployeeEntryInfoVO> entries = entries(body);
        List<String> empNos = entries.stream().map(EmployeeEntryInfo::getEmp_no).collect(Collectors.toList());
        // Checks only rows that are already stored; the first clash found aborts the whole call
        // before anything is inserted.
        List<EmployeeEntryInfo> existing = employeeEntryInfoMapper.selectList(new LambdaQueryWrapper<EmployeeEntryInfo>().in(EmployeeEntryInfo::getEmp_no, empNos));
        if (!existing.isEmpty()) {
            throw new DWBusinessException("emp_no " + existing.get(0).getEmp_no() + " already exists");
        }
        // create_date and update_date are set here because toEntity drops any id and dates sent in
        // the request; inserts happen in request order.
        entries.forEach(entry -> employeeEntryInfoMapper.insert(toEntity(entry).setCreate_date(DateUtils.getDateTimeNow()).setUpdate_date(DateUtils.getDateTimeNow())));
        // Answers only the emp_no of each created entry; two entries A1 and B2, for example, give
        // [{emp_no:A1},{emp_no:B2}].
        return result(empNos.stream().map(empNo -> Collections.singletonMap("emp_no", empNo)).collect(Collectors.toList()));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public DWEAIResult postUpdateEmployeeEntryInfo(Map<String, String> params, String body) throws Exception {
        List<EmployeeEntryInfoVO> entries = entries(body);
        for (EmployeeEntryInfoVO entry : entries) {
            // Updates every row with that emp_no from the entity's fields. Under MyBatis-Plus's
            // default field strategy, null fields keep their stored value, so an omitted
            // attachment is not changed. Zero matched rows throws, and rollbackFor = Exception
            // then also rolls back the updates made for earlier entries.
            if (employeeEntryInfoMapper.update(toEntity(entry).setUpdate_date(DateUtils.getDateTimeNow()),
                    new LambdaQueryWrapper<EmployeeEntryInfo>().eq(EmployeeEntryInfo::getEmp_no, entry.getEmp_no())) == 0) {
                throw new DWBusinessException("emp_no " + entry.getEmp_no() + " does not exist");
            }
        }
        // Reads the rows back after all updates, so the answer shows the stored state ordered by
        // id, not in request order.
        return result(entryInfos(entries.stream().map(EmployeeEntryInfo::getEmp_no).collect(Collectors.toList())));
    }

    @Override
    public DWEAIResult getEmployeeEntryInfo(Map<String, String> params, String body) throws DWException {
        JSONArray empNos = parameter(body).getJSONArray("emp_no");
        // Without an emp_no array the filter is null, and every stored entry is returned.
        return result(entryInfos(empNos == null ? null : empNos.toJavaList(String.class)));
    }

    private List<EmployeeEntryInfoVO> entryInfos(List<String> empNos) {
        // The in() condition applies only to a non-empty list, so null or empty means no filter;
        // rows come back in ascending id order.
        return employeeEntryInfoMapper.selectList(new LambdaQueryWrapper<EmployeeEntryInfo>()
                .in(empNos != null && !empNos.isEmpty(), EmployeeEntryInfo::getEmp_no, empNos).orderByAsc(EmployeeEntryInfo::getId))
                .stream().map(info -> {
                    EmployeeEntryInfoVO vo = new EmployeeEntryInfoVO();
                    // copyProperties fills the VO fields whose names and types match the entity;
                    // the two attachment fields are then built from the stored id strings.
                    BeanUtils.copyProperties(info, vo);
                    vo.setReport_attachment(AttachmentUtils.getAttachment(info.getReport_attachment_id()));
                    vo.setWork_report_attachment(AttachmentUtils.getAttachment(info.getWork_report_attachment_id()));
                    return vo;
                }).collect(Collectors.toList());
    }

    /** the entry's fields; an attachment given replaces the stored one */
    private static EmployeeEntryInfo toEntity(EmployeeEntryInfoVO entry) {
        EmployeeEntryInfo info = new EmployeeEntryInfo();
        // id, create_date and update_date are never taken from the request, so a caller cannot set
        // keys or timestamps.
        BeanUtils.copyProperties(entry, info, "id", "create_date", "update_date");
        if (entry.getReport_attachment() != null) {
            // The attachment object is stored as JSON text, which is the string entryInfos later
            // passes to AttachmentUtils.getAttachment.
            info.setReport_attachment_id(JSON.toJSONString(entry.getReport_attachment()));
        }
        if (entry.getWork_report_attachment() != null) {
            info.setWork_report_attachment_id(JSON.toJSONString(entry.getWork_report_attachment()));
        }
        return info;
    }

    private static List<EmployeeEntryInfoVO> entries(String body) throws DWBusinessException {
        JSONArray entries = parameter(body).getJSONArray(ENTRY_INFO);
        List<EmployeeEntryInfoVO> result = entries == null ? Collections.emptyList() : entries.toJavaList(EmployeeEntryInfoVO.class);
        // A single entry without emp_no rejects the whole batch.
        if (result.isEmpty() || result.stream().anyMatch(e -> StringUtils.isEmpty(e.getEmp_no()))) {
            throw new DWBusinessException(ENTRY_INFO + " with emp_no is required");
        }
        return result;
    }

    private static JSONObject parameter(String body) {
        // JSONPath gives null when std_data or parameter is missing; the empty object then makes
        // every lookup return null.
        JSONObject parameter = (JSONObject) JSONPath.eval(JSON.parseObject(body), "$.std_data.parameter");
        return parameter == null ? new JSONObject() : parameter;
    }

    private static DWEAIResult result(Object entries) {
        // Success code, the string 0 and the message success, with the payload placed under
        // employee_entry_info.
        return new DWEAIResult(DigiSrvcode.SUCCESS.getCode(), "0", "success", Collections.singletonMap(ENTRY_INFO, entries));
    }
}
