/*
 * A Spring service that exposes the save, update, remove and query operations inherited from
 * MyBatis-Plus ServiceImpl for DorDodCheckResult rows through DorDodCheckResultMapper; it adds no
 * methods of its own.
 */
package com.drarenor.athena.dtdapp.dao;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.dtdapp.mapper.DorDodCheckResultMapper;
import com.drarenor.athena.dtdapp.pojo.entity.DorDodCheckResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class DorDoDCheckResultDAO extends ServiceImpl<DorDodCheckResultMapper, DorDodCheckResult> {
    private static final Logger log = LoggerFactory.getLogger(DorDoDCheckResultDAO.class);

}
