/*
 * Looks up the CDC consumption route row for a given topic and consumer group through
 * MyBatis-Plus. The constructor passes its mapper to the base class, and the query uses the
 * inherited mapper field.
 */
package com.drarenor.athena.cdme.service.srp.db.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.drarenor.athena.cdme.repository.dao.CdmeMonitorCdcTopicRouteMapper;
import com.drarenor.athena.cdme.repository.model.MonitorCdcTopicRouteModel;
import com.drarenor.athena.cdme.service.srp.db.AbstractRepositorService;
import com.drarenor.athena.cdme.service.srp.db.IMonitorCdcTopicRouteService;

import org.springframework.stereotype.Service;

@Service(value = "cdmeMonitorCdcTopicRouteService")
public class MonitorCdcTopicRouteService extends AbstractRepositorService<CdmeMonitorCdcTopicRouteMapper, MonitorCdcTopicRouteModel> implements IMonitorCdcTopicRouteService {

    public MonitorCdcTopicRouteService(CdmeMonitorCdcTopicRouteMapper mapper) {
        super(mapper);
    }

    /**
     * 获取topic所在的cdc消费路由信息
     *
     * @param topicName
     * @param groupName
     * @return
     */
    @Override
    public MonitorCdcTopicRouteModel getByTopicAndGroup(String topicName, String groupName) {

        // Topic name and consumer group must both match exactly. The raw "limit 1" appended at the
        // end keeps selectOne from failing when several rows match, and the result is null when
        // none match.
        LambdaQueryWrapper<MonitorCdcTopicRouteModel> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(MonitorCdcTopicRouteModel::getTopicName, topicName);
        queryWrapper.eq(MonitorCdcTopicRouteModel::getConsumerGroup,groupName);
        queryWrapper.last("limit 1");

        return mapper.selectOne(queryWrapper);
    }

}
