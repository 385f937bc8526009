package com.drarenor.athena.semc.service.portal;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.entity.portal.TodosRefreshSet;

public interface TodosRefreshSetService extends IService<TodosRefreshSet> {

    TodosRefreshSet getRefreshSet(String frequency);

    int saveRefreshSet(TodosRefreshSet todosRefreshSet);
}
