/*
 * Manages single-sign-on records for external applications (ErpSsoInfo) and their key/value
 * parameters (ErpSsoParam), stored through two MyBatis-Plus mappers and linked only by ssoInfoId.
 * Writes go through saveOrUpdateSsoInfo, which in one transaction saves the record and replaces
 * its parameter rows. Reads either fold the parameters into each record's ext map, or, on the
 * launch path, merge request-supplied dynamic parameters and build an "_fullpath" launch URL in
 * generateFullPath. Tenant, user id and user token come from AppAuthContextHolder, so saving,
 * status and bind-flag updates, and URL building need an authenticated context on the calling
 * thread.
 */
package com.drarenor.athena.semc.service.sso.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.semc.common.Constants;
import com.drarenor.athena.semc.common.enums.ErpAppNameEnum;
import com.drarenor.athena.semc.dto.erpsso.AddSsoInfoReq;
import com.drarenor.athena.semc.dto.erpsso.QueryDisplayReq;
import com.drarenor.athena.semc.dto.erpsso.QuerySsoListReq;
import com.drarenor.athena.semc.entity.sso.ErpSsoInfo;
import com.drarenor.athena.semc.entity.sso.ErpSsoParam;
import com.drarenor.athena.semc.mapper.sso.ErpSsoInfoMapper;
import com.drarenor.athena.semc.mapper.sso.ErpSsoParamMapper;
import com.drarenor.athena.semc.service.sso.IErpSsoInfoService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ErpSsoInfoServiceImpl extends ServiceImpl<ErpSsoInfoMapper, ErpSsoInfo> implements IErpSsoInfoService {
    @Autowired
    ErpSsoParamMapper erpSsoParamMapper;
    /**
     * Same mapper type as the inherited baseMapper; some methods use this field and others use
     * baseMapper.
     */
    @Autowired
    ErpSsoInfoMapper erpSsoInfoMapper;

    @Override
    public List<ErpSsoInfo> querySsoList(String tenantId, Integer protocolType) {
        QuerySsoListReq querySsoListReq = new QuerySsoListReq();
        if (StringUtils.isNotBlank(tenantId)) {
            querySsoListReq.setTenantId(tenantId);
        }
        querySsoListReq.setProtocolType(protocolType);
        List<ErpSsoInfo> ssoInfoList = erpSsoInfoMapper.querySsoListByScope(querySsoListReq);
        if (CollectionUtils.isEmpty(ssoInfoList)) {
            return ssoInfoList;
        }
        List<ErpSsoParam> ssoParamList = erpSsoParamMapper.selectList(Wrappers.emptyWrapper());
        if (CollectionUtils.isEmpty(ssoParamList)) {
            return ssoInfoList;
        }
        // groupingBy throws NullPointerException if any parameter row has a null ssoInfoId.
        Map<Long, List<ErpSsoParam>> infoIdMap = ssoParamList.stream().collect(Collectors.groupingBy(ErpSsoParam::getSsoInfoId));
        // 参数包装为sso对象的ext对象
        ssoInfoList.forEach(x -> {
            // Each record gets a map of its own parameters. For example, rows (1,"host","h1") and
            // (1,"port","80") give record 1 {host=h1, port=80}; records with no rows keep their
            // ext as is.
            List<ErpSsoParam> paramList = infoIdMap.get(x.getId());
            if (CollectionUtils.isNotEmpty(paramList)) {
                HashMap<String, Object> paramMap = Maps.newHashMap();
                paramList.forEach(y -> paramMap.put(y.getParam(), y.getValue()));
                // An existing ext is merged rather than replaced, and a parameter value overwrites
                // an ext entry with the same key.
                if (MapUtils.isEmpty(x.getExt())) {
                    x.setExt(paramMap);
                } else {
                    x.getExt().putAll(paramMap);
                }
            }
        });

        return ssoInfoList;
    }


    @Override
    public List<ErpSsoInfo> existByNameOrAppToken(Long id, String appCode, String appName, String appToken) {
        QueryWrapper<ErpSsoInfo> infoQueryWrapper = new QueryWrapper<>();
        if (id != null) {
            infoQueryWrapper.ne("id", id);
        }
        // The app_token condition is added only for a non-blank token, so records with empty
        // tokens don't count as clashes with each other.
        if (StringUtils.isBlank(appToken)) {
            infoQueryWrapper.and(x -> x.eq("name", appName).or().eq("code", appCode));
        } else {
            infoQueryWrapper.and(x -> x.eq("name", appName).or().eq("code", appCode).or().eq("app_token", appToken));
        }

        return erpSsoInfoMapper.selectList(infoQueryWrapper);
    }

    @Override
    @Transactional
    public Long saveOrUpdateSsoInfo(AddSsoInfoReq addSsoInfoReq) {

        // 保存或更新sso
        String tenantId = AppAuthContextHolder.getContext().getAuthoredUser().getTenantId();
        // Every column is copied from the request onto a fresh entity; the tenant always comes
        // from the logged-in user, not the request.
        ErpSsoInfo erpSsoInfo = new ErpSsoInfo();
        // 新增id为null，更新id不为null
        erpSsoInfo.setId(addSsoInfoReq.getId());
        erpSsoInfo.setAppSid(addSsoInfoReq.getAppSid());
        erpSsoInfo.setTenantId(tenantId);
        erpSsoInfo.setCode(addSsoInfoReq.getCode());
        erpSsoInfo.setName(addSsoInfoReq.getName());
        erpSsoInfo.setAppDesc(addSsoInfoReq.getDesc());
        erpSsoInfo.setLocationType(addSsoInfoReq.getLocationType());
        erpSsoInfo.setPrefix(addSsoInfoReq.getPrefix());
        erpSsoInfo.setClientLocation(addSsoInfoReq.getClientLocation());
        erpSsoInfo.setProtocolType(addSsoInfoReq.getProtocolType());
        erpSsoInfo.setCasServerUrl(addSsoInfoReq.getCasServerUrl());
        // 未传时默认为不需要base64
        erpSsoInfo.setBase64Encode(addSsoInfoReq.getBase64Encode() == null ? Constants.ERP_URL_NO_NEEDBASE64 : addSsoInfoReq.getBase64Encode());

        // 无流程接口字段
        erpSsoInfo.setAppToken(addSsoInfoReq.getAppToken());
        erpSsoInfo.setCallBackUrl(String.format("http://www.%s.com", addSsoInfoReq.getCode()));
        erpSsoInfo.setAppId(addSsoInfoReq.getAppId());
        erpSsoInfo.setAppSecret(addSsoInfoReq.getAppSecret());
        erpSsoInfo.setUserBindFlag(addSsoInfoReq.getUserBindFlag());
        // 保存sso
        if (erpSsoInfo.getId() == null) {
            // saveSsoParam reads erpSsoInfo.getId() straight after this call, so it relies on
            // insert writing the generated key back into the entity.
            erpSsoInfoMapper.insert(erpSsoInfo);
            // 保存参数
            saveSsoParam(addSsoInfoReq, tenantId, erpSsoInfo.getId());
        } else {
            // 更新sso
            erpSsoInfoMapper.updateById(erpSsoInfo);
            // 删除参数信息
            deleteErpSsoParams(erpSsoInfo.getId());
            // 保存参数
            saveSsoParam(addSsoInfoReq, tenantId, erpSsoInfo.getId());
        }
        return erpSsoInfo.getId();
    }

    /**
     * ext arrives as a JSON object string; parseObject yields null for a null or blank string, and
     * then nothing is inserted. Each value is stored via String.valueOf, so {"port":8080} becomes
     * param "port", value "8080".
     */
    private void saveSsoParam(AddSsoInfoReq addSsoInfoReq, String tenantId, Long ssoId) {
        List<ErpSsoParam> erpSsoParamList = Lists.newArrayList();
        JSONObject jsonObject = JSONObject.parseObject(addSsoInfoReq.getExt());
        if (jsonObject != null) {
            jsonObject.forEach((k, v) -> {
                ErpSsoParam erpSsoParam = new ErpSsoParam();
                erpSsoParam.setSsoInfoId(ssoId);
                erpSsoParam.setTenantId(tenantId);
                erpSsoParam.setParam(k);
                erpSsoParam.setValue(String.valueOf(v));
                erpSsoParamList.add(erpSsoParam);
            });
            // 批量插入
            erpSsoParamMapper.batchInsertSsoParamList(erpSsoParamList);
        }
    }


    @Override
    public void deleteErpSsoParams(Long ssoId) {
        ErpSsoParam param = new ErpSsoParam();
        param.setSsoInfoId(ssoId);
        QueryWrapper<ErpSsoParam> queryWrapper = new QueryWrapper<>();
        queryWrapper.setEntity(param);
        erpSsoParamMapper.delete(queryWrapper);
    }


    @Override
    public ErpSsoInfo querySsoInfo(Long ssoId) {
        QueryWrapper<ErpSsoInfo> infoQueryWrapper = new QueryWrapper<>();
        infoQueryWrapper.eq("id", ssoId);
        ErpSsoInfo erpSsoInfo = erpSsoInfoMapper.selectOne(infoQueryWrapper);

        QueryWrapper<ErpSsoParam> paramWrapper = new QueryWrapper<>();
        paramWrapper.eq("sso_info_id", ssoId);
        List<ErpSsoParam> ssoParamList = erpSsoParamMapper.selectList(paramWrapper);
        if (CollectionUtils.isNotEmpty(ssoParamList)) {
            HashMap<String, Object> paramMap = Maps.newHashMap();
            ssoParamList.forEach(y -> paramMap.put(y.getParam(), y.getValue()));
            erpSsoInfo.setExt(paramMap);
        }
        return erpSsoInfo;
    }

    @Override
    public int updateSsoStatus(Long ssoInfoId, Integer status) {
        // Records the acting user's id alongside the new status; the return value is the mapper's
        // affected-row count.
        return baseMapper.updateStatusById(ssoInfoId, status, AppAuthContextHolder.getContext().getAuthoredUser().getUserId());
    }

    @Override
    public void updateBindFlag(List<Long> ssoIdList, Integer userBindFlag) {
        // Applies one bind flag to every id in the list in a single mapper call, again stamping
        // the current user id.
        baseMapper.updateBindFlag(ssoIdList, userBindFlag, AppAuthContextHolder.getContext().getAuthoredUser().getUserId());
    }

    @Override
    public List<ErpSsoInfo> querySsoListByScope(QuerySsoListReq querySsoListReq) {
        return baseMapper.querySsoListByScope(querySsoListReq);
    }

    @Override
    public List<String> queryTenantIdByAppId(String appId) {
        return baseMapper.queryTenantIdByAppId(appId);
    }

    @Override
    public Map<Long, ErpSsoInfo> getErpInfoMap(List<String> csIdList) {
        Map<Long, ErpSsoInfo> erpInfoMap = new HashMap<>();
        if (CollectionUtils.isEmpty(csIdList)) {
            return erpInfoMap;
        }
        QuerySsoListReq querySsoListReq = new QuerySsoListReq();
        List<Long> idList = csIdList.stream().map(Long::parseLong).collect(Collectors.toList());
        querySsoListReq.setIdList(idList);
        List<ErpSsoInfo> erpInfoList = erpSsoInfoMapper.querySsoListByScope(querySsoListReq);
        erpInfoMap = erpInfoList.stream().collect(Collectors.toMap(ErpSsoInfo::getId, Function.identity(), (a, b) -> a));
        return erpInfoMap;
    }

    @Override
    public List<ErpSsoInfo> erpSsoInfoWithParams() {
        // 查询到可使用的可接入系统信息
        QueryWrapper<ErpSsoInfo> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("valid_status", Constants.VALID_STATUS_ENABLE);
        List<ErpSsoInfo> infos = erpSsoInfoMapper.selectList(queryWrapper);
        // 查询全部系统参数
        List<ErpSsoParam> params = erpSsoParamMapper.selectList(Wrappers.emptyWrapper());
        for (ErpSsoInfo info : infos) {
            generateFullPath(info, params);
        }
        return infos;
    }

    @Override
    public ErpSsoInfo erpSsoInfoWithParams(AuthoredUser user, QueryDisplayReq req) {
        // 查询到指定的可接入系统信息
        QueryWrapper<ErpSsoInfo> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("valid_status", Constants.VALID_STATUS_ENABLE);
        queryWrapper.eq("code", req.getErpAppName());
        List<ErpSsoInfo> infos = erpSsoInfoMapper.selectList(queryWrapper);
        if(CollectionUtils.isEmpty(infos)){
            return null;
        }
        ErpSsoInfo info = infos.get(0);
        // 查询对应系统参数
        QueryWrapper<ErpSsoParam> queryParamWrapper = new QueryWrapper<>();
        queryParamWrapper.eq("sso_info_id", info.getId());
        List<ErpSsoParam> params = erpSsoParamMapper.selectList(queryParamWrapper);
        //e10的参数名称映射
        if(ErpAppNameEnum.E10.getValue().equalsIgnoreCase(req.getErpAppName())){
            preDealForE10(req.getDynamicParams());
        }
        addDynamicParams(info, params,req.getDynamicParams() );
        generateFullPath(info, params);
        return info;
    }

    /**
     * Renames keys case-insensitively in place: PRID becomes ProgramId and CompanyId becomes
     * accountId. For example {prid=P1, companyid=C9, x=1} ends as {x=1, ProgramId=P1,
     * accountId=C9}.
     */
    private void preDealForE10(Map<String, String> dynamicParams) {
        Map<String, String> params = new HashMap<>();
        Iterator<Map.Entry<String, String>> iterator = dynamicParams.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String, String> entry = iterator.next();
            if("PRID".equalsIgnoreCase(entry.getKey())){
                // Removal goes through the iterator to avoid ConcurrentModificationException; the
                // renamed entries are collected aside and added only after the loop.
                iterator.remove();
                params.put("ProgramId",entry.getValue());
            }else if("CompanyId".equalsIgnoreCase(entry.getKey())) {
                iterator.remove();
                params.put("accountId",entry.getValue());
            }
        }
        if(CollectionUtils.isNotEmpty(params)){
            dynamicParams.putAll(params);
        }
    }

    /**
     * Overlays request values onto the loaded parameters in memory only; nothing is persisted.
     */
    private void addDynamicParams(ErpSsoInfo info, List<ErpSsoParam> params, Map<String, String> dynamicParams) {
        if (CollectionUtils.isEmpty(dynamicParams)) {
            return;
        }
        dynamicParams.entrySet().forEach(dynamicPara -> {
            // Matching ignores case and updates the first hit while keeping the stored name, so
            // stored ProgramId=A with dynamic programid=B yields ProgramId=B.
            Optional<ErpSsoParam> paramOptional = params.stream().filter(param -> param.getParam().equalsIgnoreCase(dynamicPara.getKey())).findFirst();
            if(paramOptional.isPresent()){
                paramOptional.get().setValue(dynamicPara.getValue());
            }else{
                ErpSsoParam param = new ErpSsoParam();
                // New entries get the record's id so the ssoInfoId filter in generateFullPath
                // includes them.
                param.setSsoInfoId(info.getId());
                param.setParam(dynamicPara.getKey());
                param.setValue(dynamicPara.getValue());
                params.add(param);
            }
        });
    }

    /**
     * 组装参数对象路径
     * @param info
     */
    private void generateFullPath(ErpSsoInfo info, List<ErpSsoParam> params) {
        if (info.getProtocolType().equals(1)) {
            StringBuilder stringBuilder = new StringBuilder();
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder.append(StringUtils.stripToEmpty(info.getPrefix())).append(StringUtils.stripToEmpty(info.getClientLocation())).append(StringUtils.stripToEmpty(info.getSuffix()));
            // "?" is appended only for the prescribed-route location type; otherwise the query
            // text follows the base directly.
            if (info.getLocationType() != null && Constants.PRESCRIBED_ROUTE.equals(info.getLocationType())) {
                stringBuilder.append("?");
            }
            // appToken, curLocale and appCode each end with "&" so the next segment can follow
            // without a separator.
            stringBuilder2.append("appToken").append("=").append(info.getAppToken()).append("&");
            // 增补当前语言
            stringBuilder2.append("curLocale=").append(LocaleContextHolder.getLocale()).append("&");
            // 增补appCode
            stringBuilder2.append("appCode=").append(info.getCode()).append("&");
            // appId-补入无流程接口sso信息
            if (StringUtils.isBlank(info.getAppId())) {
                // With no appId the user's token is sent; with an appId the tenant, callback URL,
                // appId and bindMode are sent instead.
                stringBuilder2.append("userToken").append("=").append(AppAuthContextHolder.getContext().getAuthoredUser().getToken());
            }else {
                stringBuilder2.append("tenantId").append("=").append(AppAuthContextHolder.getContext().getAuthoredUser().getTenantId()).append("&");
                stringBuilder2.append("callBackUrl").append("=").append(info.getCallBackUrl()).append("&")
                        .append("appId").append("=").append(info.getAppId()).append("&")
                        .append("bindMode").append("=").append(info.getUserBindFlag());
            }
            if (Constants.BindFlagEnum.NO.getFlag().equals(info.getUserBindFlag())) {
                // The preceding segment ends without "&", so one is added before the extra
                // userToken.
                stringBuilder2.append("&");
                stringBuilder2.append("userToken").append("=").append(AppAuthContextHolder.getContext().getAuthoredUser().getToken());
            }
            for (ErpSsoParam param : params) {
                // Only this record's parameters with non-null name and value are appended, each
                // prefixed with "&".
                if (Objects.equals(info.getId(), param.getSsoInfoId()) && null != param.getParam() && null != param.getValue()) {
                    stringBuilder2.append("&");
                    stringBuilder2.append(param.getParam()).append("=").append(param.getValue());
                }
            }
            if (null == info.getExt()) {
                info.setExt(new HashMap<>());
            }
            String str1 = stringBuilder.toString();
            String str2 = stringBuilder2.toString();
            // Only the query part is Base64-encoded (UTF-8), leaving the base address readable in
            // front of it.
            if (Constants.ERP_URL_NEEDBASE64.equals(info.getBase64Encode())) {
                //Base64编码 UTF-8
                str2 = Base64.getEncoder().encodeToString(str2.getBytes(StandardCharsets.UTF_8));
            }
            String fullpath = str1 + str2;
            info.getExt().put("_fullpath", fullpath);
        }
        // 无流程和cas方案直接使用回调地址
        if(info.getProtocolType().equals(2)){
            if (null == info.getExt()) {
                info.setExt(new HashMap<>());
            }
            info.getExt().put("_fullpath", info.getCallBackUrl());
        }
        if(info.getProtocolType().equals(3)){
            if (null == info.getExt()) {
                info.setExt(new HashMap<>());
            }
            info.getExt().put("_fullpath", info.getCallBackUrl());
        }
    }
}
