/*
 * Splits an application's GMC bulletins into those the user has read and those not yet read. Each
 * query loads the user's read sids from MySQL for the user and tenant, then fetches one page of
 * bulletins from GMC and filters that page by sid. The filtering is therefore per fetched page,
 * and unreadCount counts only the unread bulletins on that page. Saving marks sids as read and
 * inserts only those not already recorded.
 */
package com.drarenor.athena.ania.service.gmc.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.ania.dto.gmc.GmcBulletinUnReadSaveDTO;
import com.drarenor.athena.ania.env.EnvProperties;
import com.drarenor.athena.ania.mapper.mysql.EchoBulletinReadRecordMapper;
import com.drarenor.athena.ania.mysql.domain.EchoBulletinReadRecord;
import com.drarenor.athena.ania.service.gmc.EchoGmcService;
import com.drarenor.athena.ania.util.LanguageUtils;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * The bulletins of an application come from GMC (rest-url.gmcUrl); which ones a user has read is
 * kept in MySQL (echo_bulletin_read_record).
 */
@Service
public class EchoGmcServiceImpl implements EchoGmcService {

    /**
     * Path appended to the GMC base URI from EnvProperties.
     */
    private static final String BULLETIN_LIST = "/api/gmc/v2/bulletin/list";

    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private EchoBulletinReadRecordMapper echoBulletinReadRecordMapper;

    @Override
    public Object queryReadBulletinList(String appCode, AuthoredUser authoredUser, Integer pageNumber, Integer pageSize) {
        Set<String> read = readSids(authoredUser);
        return bulletins(appCode, authoredUser, pageNumber, pageSize).stream()
                .filter(b -> read.contains(((JSONObject) b).getString("sid"))).collect(Collectors.toList());
    }

    @Override
    public Object queryUnreadBulletinList(String appCode, AuthoredUser authoredUser, Integer pageNumber, Integer pageSize) {
        Set<String> read = readSids(authoredUser);
        List<Object> unread = bulletins(appCode, authoredUser, pageNumber, pageSize).stream()
                .filter(b -> !read.contains(((JSONObject) b).getString("sid"))).collect(Collectors.toList());
        // Example: a page of 10 bulletins of which 3 sids are already read gives unreadCount 7 and
        // those 7 bulletins in list.
        return new JSONObject().fluentPut("unreadCount", unread.size()).fluentPut("list", unread);
    }

    @Override
    public Boolean saveReadBulletin(AuthoredUser authoredUser, GmcBulletinUnReadSaveDTO gmcBulletinUnReadSaveDTO) {
        Set<String> read = readSids(authoredUser);
        // Drops sids already read and repeats within the request. Example: read {a} and a request
        // of [a, b, b] inserts only b, and saving the same sids again inserts nothing.
        List<String> sids = gmcBulletinUnReadSaveDTO.getSidList().stream().filter(sid -> !read.contains(sid)).distinct().collect(Collectors.toList());
        // The batch insert runs only when something is left to insert; the method returns true
        // either way.
        if (!sids.isEmpty()) {
            echoBulletinReadRecordMapper.insertBatch(authoredUser.getUserId(), authoredUser.getTenantId(), sids);
        }
        return true;
    }

    private Set<String> readSids(AuthoredUser user) {
        // Every read record of this user in this tenant, across all applications, collected as a
        // set of sids.
        return echoBulletinReadRecordMapper.selectList(new QueryWrapper<EchoBulletinReadRecord>()
                        .eq("user_id", user.getUserId()).eq("tenant_id", user.getTenantId()))
                .stream().map(EchoBulletinReadRecord::getSid).collect(Collectors.toSet());
    }

    private JSONArray bulletins(String appCode, AuthoredUser user, Integer pageNumber, Integer pageSize) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The caller's token is forwarded to GMC in a header named token.
        headers.add("token", user.getToken());
        JSONObject body = new JSONObject().fluentPut("appCode", appCode).fluentPut("tenantId", user.getTenantId())
                .fluentPut("lang", LanguageUtils.processLanguage()).fluentPut("pageNum", pageNumber).fluentPut("pageSize", pageSize);
        JSONObject result = restTemplate.postForObject(envProperties.getGmcUri() + BULLETIN_LIST, new HttpEntity<>(body, headers), JSONObject.class);
        // A null response, or one without data, yields an empty array, so both queries then return
        // empty results.
        JSONArray data = result == null ? null : result.getJSONArray("data");
        // the bulletins as JSONObjects (the answer's list holds plain maps)
        return data == null ? new JSONArray() : JSON.parseArray(data.toJSONString());
    }
}
