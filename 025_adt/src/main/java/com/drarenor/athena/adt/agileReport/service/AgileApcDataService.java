package com.drarenor.athena.adt.agileReport.service;

import com.drarenor.athena.adt.agileReport.controller.dto.AthenaApcMessageReqDTO;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import javax.servlet.http.HttpServletRequest;

/*
    阿小邦接收訂閱戰情中心服務
 */
public interface AgileApcDataService {


    /***
     * 接收戰情中心事件後統一入口
     * @param request http請求
     * @param apcMessageReqDTO 事件接收集合
     * @param user 用戶認證
     * @param locale 語言
     * @return response
     */
    public Object processMessage(HttpServletRequest request, AthenaApcMessageReqDTO apcMessageReqDTO, AuthoredUser user, String locale);

}
