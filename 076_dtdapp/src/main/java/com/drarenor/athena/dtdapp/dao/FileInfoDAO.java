/*
 * A Spring service that exposes the CRUD and batch operations inherited from MyBatis-Plus
 * ServiceImpl for FileInfo rows through FileInfoMapper; it defines nothing beyond them.
 */
package com.drarenor.athena.dtdapp.dao;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.dtdapp.mapper.FileInfoMapper;
import com.drarenor.athena.dtdapp.pojo.entity.FileInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class FileInfoDAO extends ServiceImpl<FileInfoMapper, FileInfo> {
    private static final Logger log = LoggerFactory.getLogger(FileInfoDAO.class);

}
