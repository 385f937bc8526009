/*
 * Declares a DWService contract for ErrorSynonym records: one call saves a record whether new or
 * existing, and the other fetches one by id; both return a wildcard-typed ResultBean.
 */
package com.drarenor.athena.knowledgegraph.synonym.controller;

import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.synonym.domain.ErrorSynonym;
import com.drarenor.athena.knowledgegraph.synonym.domain.po.ResultBean;

public interface IErrorSynonymService extends DWService {
    ResultBean<?> insertOrUpdate(ErrorSynonym errorSynonym);

    /**
     * 获取修改前与修改后错误同义词、执行逻辑
     */
    ResultBean<?> getOne(String id);
}
