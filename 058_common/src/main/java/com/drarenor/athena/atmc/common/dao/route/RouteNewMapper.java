/*
 * Exposes only the generic MyBatis-Plus CRUD methods for Route entities and adds no queries of its
 * own.
 */
package com.drarenor.athena.atmc.common.dao.route;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.route.Route;

import org.springframework.stereotype.Component;

@Component
public interface RouteNewMapper extends BaseMapper<Route> {

}
