/*
 * Manages third-party SSO records and their registration in IAM. The listing runs the mapper's
 * scope query for the current tenant, keeps the effective records and converts them into DTOs.
 * registerApp creates or updates the app in IAM, then reads its info back. The other methods work
 * on the table, taking the tenant and user from Utils.
 */
package com.drarenor.athena.semc.service.sso.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.semc.dto.erpsso.QuerySsoListReq;
import com.drarenor.athena.semc.dto.erpsso.RegisterDTO;
import com.drarenor.athena.semc.dto.erpsso.ThirdSsoInfoDto;
import com.drarenor.athena.semc.entity.sso.ThirdSsoInfo;
import com.drarenor.athena.semc.mapper.sso.ThirdSsoInfoMapper;
import com.drarenor.athena.semc.proxy.iam.service.IamService;
import com.drarenor.athena.semc.service.sso.IThirdSsoInfoService;
import com.drarenor.athena.semc.util.Utils;

import io.github.linpeilie.Converter;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ThirdSsoInfoServiceImpl extends ServiceImpl<ThirdSsoInfoMapper, ThirdSsoInfo> implements IThirdSsoInfoService {

    /**
     * validStatus value of an effective record: the listing keeps only these, and new records
     * without a status get it.
     */
    private static final Integer SSO_INFO_EFFECTIVE = 1;

    @Autowired
    private IamService iamService;

    @Autowired
    private Converter converter;

    @Override
    public List<ThirdSsoInfoDto> erpSsoInfoWithParams() {
        QuerySsoListReq req = new QuerySsoListReq();
        req.setTenantId(Utils.getTenantId());
        return baseMapper.queryThirdListByScope(req).stream()
                .filter(x -> SSO_INFO_EFFECTIVE.equals(x.getValidStatus()))
                .map(x -> {
                    // The converter copies the fields it maps, then code and name are set from
                    // appCode and appName.
                    ThirdSsoInfoDto dto = converter.convert(x, ThirdSsoInfoDto.class);
                    dto.setCode(x.getAppCode());
                    dto.setName(x.getAppName());
                    // A blank extend leaves ext as the converter set it. Otherwise the JSON object
                    // text is parsed and copied into a HashMap.
                    if (StringUtils.isNotBlank(x.getExtend())) {
                        dto.setExt(new HashMap<>(JSON.parseObject(x.getExtend())));
                    }
                    return dto;
                }).collect(Collectors.toList());
    }

    @Override
    public RegisterDTO registerApp(RegisterDTO registerDTO) {
        try {
            // No sid means the app is new in IAM and is registered; with a sid, its IAM info is
            // updated instead. Either call yields the sid used next.
            Long sid = registerDTO.getSid() == null ? iamService.registerApp(registerDTO) : iamService.updateAppInfoForIAM(registerDTO);
            if (sid == null) {
                throw new IllegalStateException("iam gave no app sid");
            }
            // A null answer becomes an empty DTO, and a missing sid is filled in, so the result
            // always carries the sid just used.
            RegisterDTO resp = iamService.queryAppInfo(sid, registerDTO.getId());
            if (resp == null) {
                resp = new RegisterDTO();
            }
            if (resp.getSid() == null) {
                resp.setSid(sid);
            }
            return resp;
        } catch (Exception e) {
            // Every failure, the missing sid included, is rethrown naming the app, with the cause
            // kept.
            throw new IllegalStateException("register app to iam failed: " + registerDTO.getName(), e);
        }
    }

    @Override
    public List<ThirdSsoInfo> existThirdSso(Long id, String appCode, String appName, String appToken) {
        // Same rule as the mobile duplicate check: same tenant, not this id, and an equal code, an
        // equal name, or an equal token when the token is non-blank.
        LambdaQueryWrapper<ThirdSsoInfo> wrapper = new LambdaQueryWrapper<ThirdSsoInfo>()
                .eq(ThirdSsoInfo::getTenantId, Utils.getTenantId())
                .ne(id != null, ThirdSsoInfo::getId, id)
                .and(w -> w.eq(ThirdSsoInfo::getAppCode, appCode).or().eq(ThirdSsoInfo::getAppName, appName)
                        .or(StringUtils.isNotBlank(appToken)).eq(StringUtils.isNotBlank(appToken), ThirdSsoInfo::getAppToken, appToken));
        return list(wrapper);
    }

    @Override
    public ThirdSsoInfo queryThirdSsoInfo(Long id) {
        return getById(id);
    }

    @Override
    public Long saveOrUpdateThirdSso(ThirdSsoInfo thirdSsoInfo) {
        if (thirdSsoInfo.getTenantId() == null) {
            thirdSsoInfo.setTenantId(Utils.getTenantId());
        }
        // Only new records without a status default to effective; updates keep whatever status
        // they carry.
        if (thirdSsoInfo.getId() == null && thirdSsoInfo.getValidStatus() == null) {
            thirdSsoInfo.setValidStatus(SSO_INFO_EFFECTIVE);
        }
        saveOrUpdate(thirdSsoInfo);
        return thirdSsoInfo.getId();
    }

    @Override
    public int updateThirdSsoStatus(Long id, Integer status) {
        // The current user id goes to the mapper with the id and new status, and the int result is
        // passed back unchanged.
        return baseMapper.updateThirdStatusById(id, status, Utils.getUserId());
    }
}
