/*
 * Declares a MapStruct mapper that turns a list of parsed SqlResult items into SclQueryCase
 * records, reached through the INSTANCE field.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.query.dto.covert;

import com.drarenor.athena.ai.generate.tools.db.bo.SclQueryCase;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.query.dto.SqlResult;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper
public interface SqlResultQueryCaseMapper {
    /**
     * Mappers.getMapper loads the class named after this interface with the Impl suffix, so
     * SqlResultQueryCaseMapperImpl serves every call made through INSTANCE.
     */
    SqlResultQueryCaseMapper INSTANCE = Mappers.getMapper(SqlResultQueryCaseMapper.class);

    List<SclQueryCase> to(List<SqlResult> dto);
}
