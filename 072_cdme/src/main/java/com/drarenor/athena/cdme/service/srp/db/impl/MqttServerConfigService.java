/*
 * Reads MQTT server configuration rows, always skipping those whose is_deleted flag is not 0. It
 * returns the full list, the single row for one business source, or the distinct business source
 * names. MonitorRuleCdcService uses those names to decide whether a database name belongs in its
 * cache keys.
 */
package com.drarenor.athena.cdme.service.srp.db.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.drarenor.athena.cdme.repository.dao.CdmeMqttServerConfigMapper;
import com.drarenor.athena.cdme.repository.model.MqttServerConfigModel;
import com.drarenor.athena.cdme.service.srp.db.AbstractRepositorService;
import com.drarenor.athena.cdme.service.srp.db.IMqttServerConfigService;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service(value = "cdmeMqttServerConfigService")
public class MqttServerConfigService extends AbstractRepositorService<CdmeMqttServerConfigMapper, MqttServerConfigModel> implements IMqttServerConfigService {

    private static final Logger LOGGER = LoggerFactory.getLogger(MqttServerConfigService.class);
    public MqttServerConfigService(CdmeMqttServerConfigMapper mapper) {
        super(mapper);
    }

    @Override
    public List<MqttServerConfigModel> getServerList() {
        LOGGER.info("开始查询mqtt服务配置信息");
        // The empty check below returns a new empty list rather than null when no live row exists.
        List<MqttServerConfigModel> mqttServerConfigModels = mapper.selectList(Wrappers.<MqttServerConfigModel>lambdaQuery()
                .eq(MqttServerConfigModel::getIsDeleted, 0));
        LOGGER.info("查询mqtt服务配置信息结果：{}",mqttServerConfigModels);
        if (CollectionUtils.isNotEmpty(mqttServerConfigModels)) {
            return mqttServerConfigModels;
        }
        return Lists.newArrayList();
    }

    @Override
    public MqttServerConfigModel getServerListByBusinessSources(String businessSources) {
        LOGGER.info("开始查询mqtt服务配置信息:{}",businessSources);
        // Returns null when no live row has this business source. No limit is added, so more than
        // one live row for it makes selectOne raise an error.
        MqttServerConfigModel mqttServerConfigModels = mapper.selectOne(Wrappers.<MqttServerConfigModel>lambdaQuery()
                .eq(MqttServerConfigModel::getIsDeleted, 0)
                .eq(MqttServerConfigModel::getBusinessSources, businessSources)
        );
        LOGGER.info("查询mqtt服务配置信息结果：{}",mqttServerConfigModels);
        return mqttServerConfigModels;
    }

    @Override
    public List<String> getbusinessSourcesList(){
        // Selecting "distinct business_sources" fills only that field, giving one model per live
        // source; lambda() keeps this select while the is_deleted filter is added.
        QueryWrapper<MqttServerConfigModel> queryWrapper = new QueryWrapper<>();
        queryWrapper.select("distinct business_sources");

        LambdaQueryWrapper<MqttServerConfigModel> distinctDbName = queryWrapper.lambda()
                .eq(MqttServerConfigModel::getIsDeleted, 0);

        List<MqttServerConfigModel> mqttServerConfigModels = mapper.selectList(distinctDbName);

        // The models are mapped to their source names; an empty result yields a new empty list.
        if(CollectionUtils.isNotEmpty(mqttServerConfigModels))
        {
            return mqttServerConfigModels.stream().map(MqttServerConfigModel::getBusinessSources).collect(Collectors.toList());
        }
        return Lists.newArrayList();
    }
}
