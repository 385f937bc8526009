/*
 * Spring service that gives ZtTypeAssociations rows ServiceImpl's generic CRUD and query methods
 * through ZtTypeAssociationsMapper, without adding any methods.
 */
package com.drarenor.athena.dtdapp.dao.st;

import com.drarenor.athena.dtdapp.mapper.stmapper.ZtTypeAssociationsMapper;
import com.drarenor.athena.dtdapp.pojo.entity.st.ZtTypeAssociations;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class ZtTypeAssociationsDAO extends ServiceImpl<ZtTypeAssociationsMapper, ZtTypeAssociations> {
}
