/*
 * A Spring service that exposes the CRUD and batch operations inherited from MyBatis-Plus
 * ServiceImpl for DorDodInfo rows through DorDodInfoMapper; it defines nothing beyond them.
 */
package com.drarenor.athena.dtdapp.dao;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.dtdapp.mapper.DorDodInfoMapper;
import com.drarenor.athena.dtdapp.pojo.entity.DorDodInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class DorDodCheckInfoDAO extends ServiceImpl<DorDodInfoMapper, DorDodInfo> {
    private static final Logger log = LoggerFactory.getLogger(DorDodCheckInfoDAO.class);

}
