/*
 * Receives batches of news announcements that an external application pushes to
 * /semc/third/news/receive. Each request passes three steps in order. First the service checks the
 * app id and code and yields an error text, a tenant id and an application type. Then the
 * announcement dates are validated. Only after both checks pass is the list saved under that
 * tenant and type. Any failed check or thrown exception becomes a SYSTEM_ERROR fail response.
 */
package com.drarenor.athena.semc.controller.news;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.semc.common.ErrorCodeConstant;
import com.drarenor.athena.semc.common.enums.ApplicationTypeEnum;
import com.drarenor.athena.semc.dto.news.ThirdNewsAnnouncementReq;
import com.drarenor.athena.semc.dto.news.ThirdNewsReq;
import com.drarenor.athena.semc.service.news.ThirdNewsAnnouncementService;
import com.drarenor.athena.semc.util.ResponseEntityWrapperUtil;

import io.vavr.Tuple3;

import java.time.LocalDateTime;
import java.util.List;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/semc/third/news")
public class ThirdNewsAnnouncementController {
    private final static Logger log = LoggerFactory.getLogger(ThirdNewsAnnouncementController.class);

    @Resource
    private MessageUtils messageUtils;

    @Autowired
    private ThirdNewsAnnouncementService thirdNewsAnnouncementService;

    @PostMapping("/receive")
    public ResponseEntity<BaseResultDTO<Boolean>> receiveNewsList(@RequestBody @Valid ThirdNewsReq thirdNewsReq) {
        try {
            // The whole payload is logged as JSON before any check runs, so rejected requests are
            // recorded too.
            log.info("receive message. param:{}", JSON.toJSONString(thirdNewsReq));
            // _1 is an error message that is blank on success, _2 is the resolved tenant id, and
            // _3 is the application type, which is passed on when saving.
            Tuple3<String, String,ApplicationTypeEnum> tuple3 = thirdNewsAnnouncementService.checkAppCode(thirdNewsReq.getAppId(),thirdNewsReq.getAppCode());
            String error = tuple3._1;
            String tenantId = tuple3._2;
            // The request is rejected if an error is present or the tenant is blank. When the
            // tenant is blank but the error is also blank, the fail response carries that blank
            // error as its message.
            if(StringUtils.isNotBlank(error)||StringUtils.isBlank(tenantId)){
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, error);
            }
            List<ThirdNewsAnnouncementReq> thirdNewsAnnouncementReqs= thirdNewsReq.getThirdNewsAnnouncementReqs();
            // A non-blank message rejects the whole batch. Because the save comes only after this
            // check, nothing is stored when it fails.
            String errorMsg = thirdNewsAnnouncementService.checkNewsDateIsValid(thirdNewsAnnouncementReqs);
            if(StringUtils.isNotBlank(errorMsg)){
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, errorMsg);
            }
            // appId and appCode are passed as sent, while tenantId and the type come from the
            // check result rather than from the request.
            thirdNewsAnnouncementService.saveNewsList(thirdNewsAnnouncementReqs, thirdNewsReq.getAppId(), thirdNewsReq.getAppCode(), tenantId,tuple3._3);
        } catch (Exception e) {
            String msg = String.format(messageUtils.getMessage("system.exception.api.fail"), LocalDateTime.now(), "/semc/third/news/receive, message:" + e.getMessage());
            // Exceptions from any step, the save included, end here, and the caller receives only
            // the raw exception message in the fail body.
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, e.getMessage());
        }
        // This is reached only when both checks passed and the save did not throw.
        return ResponseEntityWrapperUtil.wrapperOk(true);
    }

}
