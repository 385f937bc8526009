/*
 * Declares paradigm calls keyed by matrix, mechanism or app code. They cover reading and saving
 * paradigm conditions, saving and deleting whole paradigms, a no-argument initialisation, list
 * handling by code type, and sharing from raw maps. Saves and deletes report Boolean; most other
 * calls return Object.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.annotation.ScheduledCall;
import com.drarenor.athena.knowledgegraph.dto.ParadigmDto;
import com.drarenor.athena.knowledgegraph.vo.HandleParadigmListVo;
import com.drarenor.athena.knowledgegraph.vo.ParadigmConditionVO;

import java.util.List;
import java.util.Map;

public interface IParadigmService extends DWService {
    Object getParadigmCondition(String matrixCode) throws DWException;
    Object postSaveParadigmCondition(ParadigmConditionVO paradigm) throws DWException;
    @AllowAnonymous
    Boolean postSaveParadigm(ParadigmDto paradigm) throws DWException;

    @AllowAnonymous
    Boolean postDeleteParadigm(String matrixCode) throws DWException;
    Object getParadigmConditionByMechanismCode(String mechanismCode) throws DWException;
    @ScheduledCall
    @AllowAnonymous
    Object postHandleParadigmInit();
    Object getParadigmsByAppCode(String appCode) throws DWException;
    /**
     * Returns a typed HandleParadigmListVo, and the type string is passed through uninterpreted by
     * this interface.
     */
    HandleParadigmListVo postHandleParadigmList(String appCode, List<String> codes, String type) throws DWException;
    List<Map> postHandleParadigmShare(List<Map> params) throws DWException;
}
