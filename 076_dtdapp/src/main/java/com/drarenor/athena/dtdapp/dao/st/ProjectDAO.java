/*
 * Spring service that gives Project rows ServiceImpl's generic CRUD and query methods through
 * ProjectMapper, in a package scanned by DtdappDataSourceConfig.
 */
package com.drarenor.athena.dtdapp.dao.st;

import com.drarenor.athena.dtdapp.mapper.stmapper.ProjectMapper;
import com.drarenor.athena.dtdapp.pojo.entity.st.Project;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class ProjectDAO extends ServiceImpl<ProjectMapper, Project> {
}
