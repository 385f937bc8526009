/*
 * Hands each DSL read and write straight to QueryDslMapper and adds no logic of its own. Results
 * come back unchanged, including a null list when nothing matches.
 */
package com.drarenor.athena.base.sdk.dsl.application.service.dsl;

import com.drarenor.athena.base.sdk.dsl.infrastructure.meta.PageDsl;
import com.drarenor.athena.base.sdk.dsl.infrastructure.mongo.QueryDslMapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class QueryDslServiceImpl implements QueryDslService {

    /**
     * The mapper's Mongo template is optional. These calls therefore depend on the uibot-dsl
     * template having been created.
     */
    @Autowired
    private QueryDslMapper queryDslMapper;


    @Override
    public List<PageDsl> getDsl(List<PageDsl> pageDslList, String status) {
        return this.queryDslMapper.getDsl(pageDslList,status);
    }

    @Override
    public void saveDsl(PageDsl pageDsl) {
        queryDslMapper.saveDsl(pageDsl);
    }

    @Override
    public List<PageDsl> getDslByCodes(List<String> codes, String status) {
        return queryDslMapper.getDslByCodes(codes,status);
    }
}
