package com.drarenor.athena.atmc.http.restful.eoc.impl;

import com.drarenor.athena.atmc.http.restful.eoc.model.EocTenantAllUserDTO;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.atmc.http.constant.EocApiConstant;
import com.drarenor.athena.eoc.sdk.meta.dto.EocResultDTO;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;
import org.springframework.stereotype.Service;

@Service
public class EocServiceImpl {

    @Value("${eoc.uri:}")
    private String eocUri;

    @Autowired
    private RestTemplate restTemplate;

    public List<EocTenantAllUserDTO.EocUserDTO> getEmployeeInfoByUserId(Collection<String> userIds) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("digi-middleware-auth-user", AppAuthContextHolder.getContext().getAuthoredUser().getToken());
        Map<String, Object> param = new HashMap<>();
        param.put("userIds", new ArrayList<>(userIds));
        EocResultDTO<List<EocTenantAllUserDTO.EocUserDTO>> result = restTemplate.exchange(eocUri + EocApiConstant.EMP_INFOS, HttpMethod.POST,
                new HttpEntity<>(param, headers), new ParameterizedTypeReference<EocResultDTO<List<EocTenantAllUserDTO.EocUserDTO>>>() {
                }).getBody();
        return result == null || result.getData() == null ? Collections.emptyList() : result.getData();
    }

}
