/*
 * Returns the users matching the given EOC query parameters. It keeps only those whose status flag
 * is true and, when an app code is given, only those CAC lists for that app, then copies each
 * remaining user into a UserInfoDTO. Any stage that leaves no users returns a new empty list.
 */
package com.drarenor.athena.atmc.user.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;

import com.drarenor.athena.atmc.http.restful.cac.CacService;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocTenantAllUserDTO;
import com.drarenor.athena.atmc.user.model.dto.UserInfoDTO;
import com.drarenor.athena.atmc.user.model.req.GetEligibleUserReq;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserInfoService {


    private static final Logger log = LoggerFactory.getLogger(UserInfoService.class);
    @Autowired
    private EocService eocService;

    @Autowired
    private CacService cacService;

    public List<UserInfoDTO> getEligibleUser(GetEligibleUserReq req) {
        List<EocTenantAllUserDTO.EocUserDTO> userList = eocService.getAllUserByParams(req.getEocParams());
        if(CollectionUtil.isEmpty(userList)){
            return new ArrayList<>();
        }
        //过滤账号停用的用户
        userList = userList.stream().filter(EocTenantAllUserDTO.EocUserDTO::getStatus).collect(Collectors.toList());
        if(CollectionUtil.isEmpty(userList)){
            return new ArrayList<>();
        }

        if(StringUtils.isNotBlank(req.getAppCode())){
            //需要根据应用过滤账号
            List<String> userIds = cacService.queryUserByAppCode(req.getAppCode());
            // Membership is checked with List.contains, so each user costs a linear scan of the
            // app's user IDs.
            userList = userList.stream().filter(eocUserDTO -> userIds.contains(eocUserDTO.getUserId())).collect(Collectors.toList());
        }

        if(CollectionUtil.isEmpty(userList)){
            return new ArrayList<>();
        }
        List<UserInfoDTO> userInfoDTOList = new ArrayList<>();
        userList.forEach(eocUserDTO -> {
            // Hutool copies properties by matching names, so UserInfoDTO fields without a
            // same-named EocUserDTO property stay unset.
            userInfoDTOList.add(BeanUtil.copyProperties(eocUserDTO, UserInfoDTO.class));
        });
        return userInfoDTOList;
    }
}
