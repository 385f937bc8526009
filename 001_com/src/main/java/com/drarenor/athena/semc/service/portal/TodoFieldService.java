package com.drarenor.athena.semc.service.portal;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.entity.portal.TodoField;

public interface TodoFieldService extends IService<TodoField> {

}
