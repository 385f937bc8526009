/*
 * Serves news-type authorization under /semc/news/type/auth. A GET reads the news types already
 * granted to one authId, and a POST saves an edited set of grants. Both delegate all the work to
 * NewsAnnouncementTypeAuthService and wrap the result with ResponseEntityWrapperUtil. The
 * controller keeps no state apart from the injected service, and the two calls need no particular
 * order.
 */
package com.drarenor.athena.semc.controller.news;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.semc.dto.news.SaveNewsTypeAuthReq;
import com.drarenor.athena.semc.service.news.NewsAnnouncementTypeAuthService;
import com.drarenor.athena.semc.util.ResponseEntityWrapperUtil;
import com.drarenor.athena.semc.vo.news.NewsTypeAuthVO;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 消息管理-信息类型授权 接口
 **/
@RestController
@RequestMapping("/semc/news/type/auth")
public class NewsAnnouncementTypeAuthController {
    private final static Logger log = LoggerFactory.getLogger(NewsAnnouncementTypeAuthController.class);

    @Resource
    private NewsAnnouncementTypeAuthService newsAnnouncementTypeAuthService;

    /**
     * 查询授权ID已授权信息类型
     * @param authId
     * @return
     */
    @GetMapping("/queryAuthNewsTypeList")
    public ResponseEntity<BaseResultDTO<NewsTypeAuthVO>> queryAuthNewsTypeList(@RequestParam("authId") String authId){
        // @RequestParam makes authId required, so Spring rejects a request without it before this
        // line runs. The VO the service returns is wrapped without being inspected.
        NewsTypeAuthVO newsTypeAuthVO = newsAnnouncementTypeAuthService.queryAuthRelNewsType(authId);
        return ResponseEntityWrapperUtil.wrapperOk(newsTypeAuthVO);
    }

    /**
     * 编辑保存授权信息类型
     * @param saveNewsTypeAuthReq
     * @return
     */
    @PostMapping("/saveNewsTypeAuth")
    public ResponseEntity<BaseResultDTO<Boolean>> saveNewsTypeAuth(@RequestBody @Valid SaveNewsTypeAuthReq saveNewsTypeAuthReq){
        // The service returns nothing that is checked here, so the call counts as successful only
        // by not throwing. An exception is not caught in this method and goes on to Spring's own
        // handling instead of becoming a fail response.
        newsAnnouncementTypeAuthService.saveNewsTypeAuth(saveNewsTypeAuthReq);
        // The body is always true at this point, because every failure has already left the method
        // as an exception.
        return ResponseEntityWrapperUtil.wrapperOk(true);
    }

}
