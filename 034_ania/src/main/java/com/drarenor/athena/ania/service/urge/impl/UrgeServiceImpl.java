/*
 * Reads and stores the current user's urge settings per assistant, keyed by assistant code, user
 * id and tenant id from the auth context. A query falls back from the user's saved AniaUrgeSet to
 * the assistant's own Urge and then to built-in defaults. An update checks that the urge-type list
 * matches the declared count. It then inserts or overwrites the user's record and recomputes
 * urgeWayShow from the list's urgeWay values.
 */
package com.drarenor.athena.ania.service.urge.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.dto.GlobalUrgeAndDetailBO;
import com.drarenor.athena.ania.mongo.domain.AniaUrgeSet;
import com.drarenor.athena.ania.mongo.domain.Assistant;
import com.drarenor.athena.ania.mongo.domain.Urge;
import com.drarenor.athena.ania.mongo.repository.AniaUrgeSetDao;
import com.drarenor.athena.ania.service.assistant.AssistantService;
import com.drarenor.athena.ania.service.urge.UrgeService;
import com.drarenor.athena.ania.util.BaseUseUtils;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UrgeServiceImpl implements UrgeService {

    private static final Logger log = LoggerFactory.getLogger(UrgeServiceImpl.class);

    @Autowired
    private MessageUtils messageUtils;

    @Resource
    private AniaUrgeSetDao aniaUrgeSetDao;

    @Resource
    private AssistantService assistantService;


    @Override
    public GlobalUrgeAndDetailBO queryGlobalUrge(String assistantCode) {
        GlobalUrgeAndDetailBO result = new GlobalUrgeAndDetailBO();

        // User and tenant come from the auth context, not the parameters, so the lookup is tied to
        // the caller.
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        AniaUrgeSet aniaUrgeSet = aniaUrgeSetDao.findAllByAssistantCodeAndIamIdAndTenantId(assistantCode, authoredUser.getUserId(), authoredUser.getTenantId());
        log.info("用户设置的催办规则,userId:{},result:{}",authoredUser.getUserId(), BaseUseUtils.toJsonString(aniaUrgeSet));

        // With no user record, the assistant's Urge is copied field by field when present.
        if (Objects.isNull(aniaUrgeSet)) {
            Assistant assistant = assistantService.getAssistant(assistantCode);
            Urge urge = assistant.getUrge();
            if(Objects.nonNull(urge)){
                result.setCount(urge.getCount()).setIamId(authoredUser.getUserId()).setEffectiveStatus(urge.getEffectiveStatus())
                        .setIntervalInMinutes(urge.getIntervalInMinutes()).setStartAfter(urge.getStartAfter()).setUrgeWayShow(urge.getUrgeWayShow());
                result.setUrgeTypes(urge.getUrgeTypes());

                log.info("未查询到该用户催办规则,返回助理设置的催办,userId:{},,result:{}",authoredUser.getUserId(), BaseUseUtils.toJsonString(result));

                return result;

            }
            //设置默认
            result.setCount(1).setIamId(authoredUser.getUserId()).setEffectiveStatus(true).setIntervalInMinutes(30).setStartAfter(30).setUrgeWayShow(3);
            // Built-in default: count 1, startAfter 30, intervalInMinutes 30, effective,
            // urgeWayShow 3.
            List<JSONObject> data = new ArrayList<>(result.getCount());
            // Builds one entry per count, numbering from 1. Positions 1, 2 and 3 get urgeWay 0, 1
            // and 2, and later ones get 0, so the default count of 1 yields a single entry with
            // numberOfTime 1 and urgeWay 0.
            for(int i=1; i <= result.getCount(); i++){
                int urgeWay = 0;
                if(i==2){
                    urgeWay = 1;
                }else if(i==3){
                    urgeWay = 2;
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.fluentPut("numberOfTime", i).fluentPut("urgeWay", urgeWay);
                data.add(jsonObject);
            }
            result.setUrgeTypes(data);
            log.info("未查询到该用户催办规则和助理设置的催办,返回默认值,userId:{},,result:{}",authoredUser.getUserId(), BaseUseUtils.toJsonString(result));
            return result;
        }

        // A saved record is copied onto the result through same-named properties.
        BeanUtils.copyProperties(aniaUrgeSet, result);

        return result;
    }

    @Override
    public void update(GlobalUrgeAndDetailBO userGlobalUrgeAndDetail) {
        // An empty urge-type list, or one whose size differs from count (e.g. count 2 with three
        // entries), goes to BaseUseUtils.businessException with the param-missing message.
        if(CollectionUtils.isEmpty(userGlobalUrgeAndDetail.getUrgeTypes()) ||
                userGlobalUrgeAndDetail.getCount() != userGlobalUrgeAndDetail.getUrgeTypes().size()){
            BaseUseUtils.businessException(messageUtils.getMessage("error.message.common.param-missing"));
        }

        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        // Identity is overwritten from the auth context before lookup, so the record is keyed to
        // the caller's user and tenant whatever was submitted.
        userGlobalUrgeAndDetail.setIamId(authoredUser.getUserId());
        userGlobalUrgeAndDetail.setTenantId(authoredUser.getTenantId());

        AniaUrgeSet aniaUrgeSet = aniaUrgeSetDao.findAllByAssistantCodeAndIamIdAndTenantId(userGlobalUrgeAndDetail.getAssistantCode(), userGlobalUrgeAndDetail.getIamId(), userGlobalUrgeAndDetail.getTenantId());
        // With no record yet, a new one is inserted with createTime and updateTime both set to
        // now. An existing record instead gets the submitted properties copied over it and is
        // saved with a new updateTime.
        if (Objects.isNull(aniaUrgeSet)) {
            aniaUrgeSet = new AniaUrgeSet();
            BeanUtils.copyProperties(userGlobalUrgeAndDetail, aniaUrgeSet);
            aniaUrgeSet.setCreateTime(new Date());
            aniaUrgeSet.setUpdateTime(new Date());
            aniaUrgeSet.setUrgeTypes(userGlobalUrgeAndDetail.getUrgeTypes());
            // urgeWayShow is derived from the list rather than taken from the caller.
            aniaUrgeSet.setUrgeWayShow(getUrgeWayShow(aniaUrgeSet.getUrgeTypes()));
            aniaUrgeSetDao.insert(aniaUrgeSet);
            return;
        }

        BeanUtils.copyProperties(userGlobalUrgeAndDetail, aniaUrgeSet);
        aniaUrgeSet.setUrgeTypes(userGlobalUrgeAndDetail.getUrgeTypes());
        aniaUrgeSet.setUrgeWayShow(getUrgeWayShow(aniaUrgeSet.getUrgeTypes()));
        aniaUrgeSet.setUpdateTime(new Date());
        aniaUrgeSetDao.save(aniaUrgeSet);
    }

    /**
     * Returns the single urgeWay when every entry shares one value, and 3 when two or more
     * distinct values occur. For example, urgeWay values 1 and 1 give 1, while 0 and 2 give 3. An
     * empty list gives 0.
     */
    private int getUrgeWayShow(List<JSONObject> urgeTypes) {
        Map<Integer,Integer> nums = new HashMap<>();
        int onlYUrgeWay = 0;
        for(JSONObject jsonObject : urgeTypes){
            Integer urgeWay = jsonObject.getInteger("urgeWay");
            if(nums.containsKey(urgeWay)){
                nums.put(urgeWay, nums.get(urgeWay) + 1);
            }else {
                nums.put(urgeWay, 1);
                onlYUrgeWay = urgeWay;
            }
        }

        if(nums.size() > 1){
            return 3;
        }
        return onlYUrgeWay;
    }
}
