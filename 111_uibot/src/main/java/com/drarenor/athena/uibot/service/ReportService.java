/*
 * Declares the report endpoints' service contract: operations, list and detail queries, a
 * system-tenant check, development-mode data access, index creation and a data merge. Every method
 * takes the servlet request, from which an implementation can read the caller, and returns an HTTP
 * response entity.
 */
package com.drarenor.athena.uibot.service;

import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.core.ReportDataReturnSaveVO;
import com.drarenor.athena.uibot.domain.core.ReportDataReturnVO;
import com.drarenor.athena.uibot.domain.dto.DevelopmentDataDTO;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.ResponseEntity;

public interface ReportService {
    /**
     * 实时运转模式操作接口
     * @param afcOperationDTO
     * @param request
     * @return
     */
    ResponseEntity<?> oper(HttpServletRequest request, AFCOperationDTO afcOperationDTO);

    /**
     * 清册查询接口
     * @param modular
     * @param request
     * @return
     */
    ResponseEntity<?> query(HttpServletRequest request, String modular);

    /**
     * 明细查询接口
     * @param request
     * @param id 清册的id
     * @return
     */
    ResponseEntity<?> design(HttpServletRequest request, String modular, String id);

    /**
     * 检查当前用户，是否是系统用户
     * @param request
     * @return
     */
    ResponseEntity<?> isSysRole(HttpServletRequest request);

    /**
     * Runs a development-mode data request, with the caller-supplied secret key passed alongside
     * the request data.
     */
    ResponseEntity<ReportDataReturnVO> developmentMode(HttpServletRequest request, String secKey,
            DevelopmentDataDTO developmentDataDTO);

    /**
     * Creates an index named name on collectionName, gated by the caller-supplied secret key.
     */
    ResponseEntity<ReportDataReturnSaveVO> createIndex(HttpServletRequest request, String secKey,String name,
            String index,String collectionName);

    /**
     * 数据合并
     * @param request
     * @param afcOperationDTO
     * @return
     */
    ResponseEntity<?> megreData(HttpServletRequest request, Map<String, Object> afcOperationDTO);
}
