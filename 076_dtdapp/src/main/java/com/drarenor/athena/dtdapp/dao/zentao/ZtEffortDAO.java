/*
 * Spring service bean with generic MyBatis-Plus create, read, update and delete operations for
 * ZtEffort records through ZtEffortMapper, with no added methods.
 */
package com.drarenor.athena.dtdapp.dao.zentao;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.dtdapp.mapperzentao.ZtEffortMapper;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtEffort;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class ZtEffortDAO extends ServiceImpl<ZtEffortMapper, ZtEffort> {
}
