/*
 * Spring service bean with generic MyBatis-Plus create, read, update and delete operations for
 * ZtBug records, using ZtBugMapper and adding no methods.
 */
package com.drarenor.athena.dtdapp.dao.zentao;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.dtdapp.mapperzentao.ZtBugMapper;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtBug;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class ZtBugDAO extends ServiceImpl<ZtBugMapper, ZtBug> {
}
