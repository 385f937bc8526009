/*
 * Looks up a MasterActivity by code and returns it as a fastjson JSONObject, or null when none is
 * found.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.neo4jbasepkg.master.domain.MasterActivity;
import com.drarenor.athena.athena_deployer_service.neo4jbasepkg.master.repository.MasterActivityRepository;
import com.drarenor.athena.athena_deployer_service.service.deploy.ActivityService;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class ActivityServiceImpl implements ActivityService {

    @Autowired
    private MasterActivityRepository masterActivityRepository;

    @Override
    public JSONObject queryByCode(String code) {
        MasterActivity activity = masterActivityRepository.findByCode(code);
        if (activity == null) {
            return null;
        }
        // Serializing to JSON text and parsing it again turns the entity into a generic key-value
        // JSONObject.
        return JSON.parseObject(JSON.toJSONString(activity));
    }
}
