/*
 * Reads state codes by primary key straight through the mapper, without the generic DAO base
 * class. Its single lookup never returns null.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis;

import com.drarenor.athena.apimgmt.dao.ApiMgmtStateCodeDao;
import com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper.ApiMgmtStateCodeMapper;
import com.drarenor.athena.apimgmt.model.StateCode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Repository;

@Primary
@Repository
public class ApiMgmtStateCodeDaoMybatisImpl implements ApiMgmtStateCodeDao {

    @Autowired
    private ApiMgmtStateCodeMapper stateCodeMapper;

    /**
     * An unknown code answers with the code itself as description.
     */
    @Override
    public StateCode getStateCodeByCode(String code) {
        StateCode tStateCode = stateCodeMapper.selectById(code);
        if (tStateCode == null) {
            // The fallback object is built on each miss and never inserted, so the table is left
            // unchanged.
            tStateCode = new StateCode();
            tStateCode.setCode(code);
            tStateCode.setDescription(code);
        }
        return tStateCode;
    }
}
