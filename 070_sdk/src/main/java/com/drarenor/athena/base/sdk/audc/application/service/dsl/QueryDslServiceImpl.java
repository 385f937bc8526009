package com.drarenor.athena.base.sdk.audc.application.service.dsl;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * <p>Title: QueryDslServiceImpl<／p>
 * <p>Description: 查询dsl<／p>
 */
@Service
public class QueryDslServiceImpl implements QueryDslService {



    /**
     * 获取DSL
     * @param pageUIElement
     * @return
     */
    @Override
    public List<Object> getDsl(List<Object> pageUIElement) {
        // Returns the input list itself, unchanged; no lookup is made here.
        return pageUIElement;
    }
}
