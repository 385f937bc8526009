package com.drarenor.athena.base.sdk.audc.application.service.dsl;

import java.util.List;

/**
 * <p>Title: QueryDslService<／p>
 * <p>Description: 查询dsl<／p>
 */
public interface QueryDslService {




    /**
     * 获取DSL
     * @param pageUIElement
     * @return
     */
    List<Object> getDsl(List<Object> pageUIElement);
}
