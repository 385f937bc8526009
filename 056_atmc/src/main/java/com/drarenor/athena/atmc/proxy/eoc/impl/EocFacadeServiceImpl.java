/*
 * Resolves a task-performer definition into a flat list of people. query walks each identity of
 * the given user definition and substitutes "${key}" placeholders in its value from the supplied
 * data. It then dispatches on the performer type, either to an employee lookup on eocService or,
 * for the action type, to a data request on atdmService. A convertFrom helper maps each lookup
 * result into TmUserResponseDto entries carrying department, employee, user and status fields, and
 * all entries are appended in identity order. No state is kept between calls besides the injected
 * services.
 */
package com.drarenor.athena.atmc.proxy.eoc.impl;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atmc.http.restful.aglie.AglieService;
import com.drarenor.athena.atmc.http.restful.aglie.model.QueryDataByActionVO;
import com.drarenor.athena.atmc.http.restful.atdm.AtdmService;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocDeptEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocDirectEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocDutyEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserIdentityDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;
import com.drarenor.athena.atmc.proxy.eoc.EocFacadeService;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EocFacadeServiceImpl implements EocFacadeService {

    /**
     * Backs every person lookup in query: the user, deptDirector, duty, deptUser and
     * personInCharge identities.
     */
    @Autowired
    private EocService eocService;

    @Autowired
    private AglieService aglieService;

    /**
     * Used in query only for identities of type action.
     */
    @Autowired
    private AtdmService atdmService;

    @Override
    public List<TmUserResponseDto> query(TmUserDTO userDTO, String chargeStr, JSONObject data, Map<String, String> businessUnit) {
        // An empty list, not null, is returned when there is no definition or no identities, so
        // callers can iterate without checks.
        List<TmUserResponseDto> retList = new ArrayList<>();
        if(null == userDTO) {
            return retList;
        }
        List<TmUserIdentityDTO> identities = userDTO.getIdentities();
        if (null == identities || identities.isEmpty()) {
            return retList;
        }
        for(TmUserIdentityDTO tempDto : identities) {

            String type = tempDto.getPerformerType();
            String value = tempDto.getPerformerValue();
            // Placeholders are resolved before the filter below. A "${key}" value whose key is
            // absent from data becomes empty, and the identity is then skipped unless its type is
            // personInCharge or action.
            value = checkAndUseCustomDefine(value, data);
            // personInCharge always passes because it uses chargeStr instead of value, action
            // needs only a type, and every other type needs a non-empty value. The isEmpty check
            // also keeps a null type out of the switch, where switching on a null string would
            // throw. Example: type duty with value "" is skipped, while type action with value ""
            // goes on.
            if (Objects.equal(type, "personInCharge") || !StringUtils.isEmpty(type) && ("action".equals(type) || !StringUtils.isEmpty(value))) {
                switch (type) {
                    case "user":
                        // A single employee is wrapped into a one-element list so that every
                        // branch can use addAll.
                        EocEmployeeDTO userDto = eocService.getEmployeeByUserId(value);
                        retList.addAll(convertFromEmployee(userDto));
                        break;
                    case "deptDirector":
                        EocDirectEmployeeDTO directorDto = eocService.getDirectorEmployee(value);
                        retList.addAll(convertFromDirector(directorDto));
                        break;
                    case "duty":
                        List<EocDutyEmployeeDTO> dutyDtoList = eocService.getDutyEmployees(value, null, null);
                        retList.addAll(convertFromDuty(dutyDtoList));
                        break;
                    case "deptUser":
                        List<EocDeptEmployeeDTO> deptDtoList = eocService.getDepartEmployees(value);
                        retList.addAll(convertFromDept(deptDtoList));
                        break;
                    case "personInCharge":
                        // The lookup key is chargeStr from the caller, not the identity's value,
                        // so personInCharge ignores performerValue entirely.
                        EocEmployeeDTO chargeDto = eocService.getEmployeeByUserId(chargeStr);
                        retList.addAll(convertFromEmployee(chargeDto));
                        break;
                    case "action":
                        // The request carries the identity's action plus the full data and
                        // businessUnit that were passed to query.
                        QueryDataByActionVO queryDataByActionVO = new QueryDataByActionVO();
                        queryDataByActionVO.setTmAction(tempDto.getPerformerAction());
                        queryDataByActionVO.setBpmData(data);
                        queryDataByActionVO.setBusinessUnit(businessUnit);
                        BaseResultDTO<JSONObject> aglieQueryDataResponseDTO = atdmService.getDataByAction(queryDataByActionVO);
                        if (aglieQueryDataResponseDTO.getStatus() == 200) {
                            if (aglieQueryDataResponseDTO.getResponse() != null) {
                                // 返回数据暂未处理

                            }
                        }
                        break;
                    default:
                        // Unknown performer types add nothing. Here continue has the same effect
                        // as break, since the switch ends the loop body.
                        continue;
                }
            }
        }
        return retList;
    }

    /**
     * Department fields come only from the first entry of getDepts and stay unset when that list
     * is null or empty. User fields stay unset when getUser is null. The result is a one-element
     * list.
     */
    private List<TmUserResponseDto> convertFromEmployee(EocEmployeeDTO employeeDTO) {
        List<TmUserResponseDto> retList = new ArrayList<>();
        TmUserResponseDto dto = new TmUserResponseDto();
        if (null != employeeDTO.getDepts() && !employeeDTO.getDepts().isEmpty()) {
            dto.setDeptId(employeeDTO.getDepts().get(0).getId());
            dto.setDeptName(employeeDTO.getDepts().get(0).getName());
        }
        dto.setEmpId(employeeDTO.getId());
        dto.setEmpName(employeeDTO.getName());
        dto.setStatus(employeeDTO.getStatus());
        if (null != employeeDTO.getUser()) {
            dto.setUserId(employeeDTO.getUser().getId());
            dto.setUserName(employeeDTO.getUser().getName());
        }
        retList.add(dto);
        return retList;
    }

    /**
     * Copies a director record field for field into a one-element list.
     */
    private List<TmUserResponseDto> convertFromDirector(EocDirectEmployeeDTO directorDto) {
        List<TmUserResponseDto> retList = new ArrayList<>();
        TmUserResponseDto dto = new TmUserResponseDto();
        dto.setDeptId(directorDto.getDeptId());
        dto.setDeptName(directorDto.getDeptName());
        dto.setEmpId(directorDto.getId());
        dto.setEmpName(directorDto.getName());
        dto.setUserId(directorDto.getUserId());
        dto.setUserName(directorDto.getUserName());
        dto.setStatus(directorDto.getStatus());
        retList.add(dto);
        return retList;
    }

    /**
     * Produces one output entry per duty employee, in input order. An empty input gives an empty
     * list.
     */
    private List<TmUserResponseDto> convertFromDuty(List<EocDutyEmployeeDTO> dutyDtoList) {
        List<TmUserResponseDto> retList = new ArrayList<>();
        for(EocDutyEmployeeDTO tempDto : dutyDtoList) {
            TmUserResponseDto dto = new TmUserResponseDto();
            dto.setDeptId(tempDto.getDeptId());
            dto.setDeptName(tempDto.getDeptName());
            dto.setEmpId(tempDto.getId());
            dto.setEmpName(tempDto.getName());
            dto.setUserId(tempDto.getUserId());
            dto.setUserName(tempDto.getUserName());
            dto.setStatus(tempDto.getStatus());
            retList.add(dto);
        }
        return retList;
    }

    /**
     * Uses the same mapping as convertFromDuty, except that the employee id and name come from
     * getEmpId and getEmpName.
     */
    private List<TmUserResponseDto> convertFromDept(List<EocDeptEmployeeDTO> deptDtoList) {
        List<TmUserResponseDto> retList = new ArrayList<>();
        for(EocDeptEmployeeDTO tempDto : deptDtoList) {
            TmUserResponseDto dto = new TmUserResponseDto();
            dto.setDeptId(tempDto.getDeptId());
            dto.setDeptName(tempDto.getDeptName());
            dto.setEmpId(tempDto.getEmpId());
            dto.setEmpName(tempDto.getEmpName());
            dto.setUserId(tempDto.getUserId());
            dto.setUserName(tempDto.getUserName());
            dto.setStatus(tempDto.getStatus());
            retList.add(dto);
        }
        return retList;
    }

    // "${key}" 形式的值从 data 中取 key 对应的值
    private String checkAndUseCustomDefine(String value, JSONObject data) {
        if (!StringUtils.isBlank(value)
                && value.startsWith("$")) {
            // Drops the first two characters and the last one, so "${deptCode}" gives the key
            // "deptCode". Any non-blank value starting with "$" is cut this way.
            String defineKey = value.substring(2, value.length() - 1);
            // A missing key yields an empty string, which makes query skip the identity for types
            // that need a value.
            if (!data.containsKey(defineKey)) {
                return "";
            }
            return data.getString(defineKey);
        }
        return value;
    }
}
