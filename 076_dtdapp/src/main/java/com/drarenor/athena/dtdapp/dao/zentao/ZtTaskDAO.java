package com.drarenor.athena.dtdapp.dao.zentao;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.dtdapp.mapperzentao.ZtTaskMapper;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtTask;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

/**
 * Generic CRUD for ZtTask comes from the MyBatis-Plus ServiceImpl base; nothing else is added.
 */
@Slf4j
@Service
public class ZtTaskDAO extends ServiceImpl<ZtTaskMapper, ZtTask> {
}
