/*
 * Spring service that gives Employee rows ServiceImpl's generic CRUD and query methods through
 * EmployeeMapper, in a package scanned by DtdappDataSourceConfig.
 */
package com.drarenor.athena.dtdapp.dao.st;

import com.drarenor.athena.dtdapp.mapper.stmapper.EmployeeMapper;
import com.drarenor.athena.dtdapp.pojo.entity.st.Employee;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class EmployeeDAO extends ServiceImpl<EmployeeMapper, Employee> {
}
