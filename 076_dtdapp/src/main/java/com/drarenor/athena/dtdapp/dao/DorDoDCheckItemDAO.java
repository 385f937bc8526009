/*
 * Spring service that gives DorDodCheckItem rows the generic CRUD and query methods of ServiceImpl
 * through DorDodCheckItemMapper; it adds no methods of its own.
 */
package com.drarenor.athena.dtdapp.dao;

import com.drarenor.athena.dtdapp.mapper.DorDodCheckItemMapper;
import com.drarenor.athena.dtdapp.pojo.entity.DorDodCheckItem;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class DorDoDCheckItemDAO extends ServiceImpl<DorDodCheckItemMapper, DorDodCheckItem> {
}
