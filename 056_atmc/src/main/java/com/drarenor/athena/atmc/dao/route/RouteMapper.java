/*
 * Route mapper with two aggregates per main task: the highest order, boxed so it can carry null,
 * and a route count.
 */
package com.drarenor.athena.atmc.dao.route;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.route.Route;

import java.util.Map;

/**
 * RouteMapper
 */
public interface RouteMapper extends BaseMapper<Route> {
    Integer selectMaxOrderByMainTaskId(Long mainTaskId);
    int countRouteNumByMainTaskId(Long mainTaskId);
}
