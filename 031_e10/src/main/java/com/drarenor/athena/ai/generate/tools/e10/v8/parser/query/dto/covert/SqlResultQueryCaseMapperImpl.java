/*
 * Implements the list mapping: to walks the input list and hands each SqlResult to
 * sqlResultToSclQueryCase, which copies seven fields one by one into a new SclQueryCase.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.query.dto.covert;

import com.drarenor.athena.ai.generate.tools.db.bo.SclQueryCase;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.query.dto.SqlResult;

import java.util.ArrayList;
import java.util.List;

public class SqlResultQueryCaseMapperImpl implements SqlResultQueryCaseMapper {

    @Override
    public List<SclQueryCase> to(List<SqlResult> dto) {
        // A null list yields null rather than an empty list, and an empty list yields a new empty
        // list.
        if ( dto == null ) {
            return null;
        }

        List<SclQueryCase> list = new ArrayList<SclQueryCase>( dto.size() );
        for ( SqlResult sqlResult : dto ) {
            list.add( sqlResultToSclQueryCase( sqlResult ) );
        }

        return list;
    }

    protected SclQueryCase sqlResultToSclQueryCase(SqlResult sqlResult) {
        // A null element becomes a null entry, so the output keeps the input's size and order.
        if ( sqlResult == null ) {
            return null;
        }

        SclQueryCase sclQueryCase = new SclQueryCase();

        // Only these seven properties are copied; the execution result that SqlUtil stores on
        // SqlResult is not carried over.
        sclQueryCase.setId( sqlResult.getId() );
        sclQueryCase.setBusinessObjectId( sqlResult.getBusinessObjectId() );
        sclQueryCase.setName( sqlResult.getName() );
        sclQueryCase.setDescription( sqlResult.getDescription() );
        sclQueryCase.setRelatedEntities( sqlResult.getRelatedEntities() );
        sclQueryCase.setSqlExample( sqlResult.getSqlExample() );
        sclQueryCase.setProductVersionId( sqlResult.getProductVersionId() );

        return sclQueryCase;
    }
}
