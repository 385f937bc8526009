package com.drarenor.athena.semc.service.portal.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.semc.entity.portal.TodoField;
import com.drarenor.athena.semc.mapper.portal.TodoFieldMapper;
import com.drarenor.athena.semc.service.portal.TodoFieldService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 待办条件表 服务实现类
 * </p>
 *
 */
@Service
public class TodoFieldServiceImpl extends ServiceImpl<TodoFieldMapper, TodoField> implements TodoFieldService {
}
