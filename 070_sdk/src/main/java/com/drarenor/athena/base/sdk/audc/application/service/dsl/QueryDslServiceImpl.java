package com.drarenor.athena.base.sdk.audc.application.service.dsl;

import com.drarenor.athena.base.sdk.audc.infrastructure.mongo.QueryDslMapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>Title: QueryDslServiceImpl<／p>
 * <p>Description: 查询dsl<／p>
 */
@Service
public class QueryDslServiceImpl implements QueryDslService {

    @Autowired
    private QueryDslMapper queryDslMapper;

    /**
     * 获取DSL
     * @param pageUIElement
     * @return
     */
    @Override
    public List<Object> getDsl(List<Object> pageUIElement) {
        // The given tmActivityIds select the pageUIElement documents.
        return queryDslMapper.getDsl(pageUIElement);
    }
}
