/*
 * Maps four POST endpoints for like/dislike feedback on reports: saving, cancelling, submitting a
 * written user response and reading feedback back. Each one validates its JSON body with
 * @Validated before calling AgileReportFeedBackService. Whatever the service returns is wrapped in
 * ResultBean.success, so errors reach the caller only as validation failures or exceptions from
 * the service.
 */
package com.drarenor.athena.ania.controller.agile;

import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.dto.agile.AgileDataFeedBackDto;
import com.drarenor.athena.ania.dto.agile.AgileDataFeedBackQueryDto;
import com.drarenor.athena.ania.service.agile.AgileReportFeedBackService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 点赞/点踩控制层
 */
@RestController
@RequestMapping("/user")
public class AgileReportFeedbackController {

    @Autowired
    private AgileReportFeedBackService agileReportFeedBackService;

    /**
     * 点赞/点踩
     * @param dto
     * @return
     */
    @PostMapping(value = "/feedback" ,name = "点赞/点踩")
    public  ResultBean saveFeedback(@Validated @RequestBody AgileDataFeedBackDto dto){
        return ResultBean.success(agileReportFeedBackService.saveFeedback(dto));
    }

    /**
     * 取消点赞/点踩
     * @param dto
     * @return
     */
    @PostMapping(value = "/cancel",name = "取消点赞/点踩")
    public  ResultBean cancelFeedback(@Validated @RequestBody AgileDataFeedBackDto dto){
        // Cancelling takes the same DTO type, with the same validation rules, as saving. The
        // removal itself is done by deleteFeedback.
        return ResultBean.success(agileReportFeedBackService.deleteFeedback(dto));
    }

    /**
     * 用户反馈意见
     * @param dto
     * @return
     */
    @PostMapping(value = "/answerBack",name = "用户反馈意见")
    public  ResultBean answerBack(@Validated @RequestBody AgileDataFeedBackDto dto){
        // Written responses also arrive as AgileDataFeedBackDto, so they go through the same
        // validation constraints as a like or dislike.
        return ResultBean.success(agileReportFeedBackService.answerBack(dto));
    }


    /**
     * 获取用户反馈意见
     * @param dto
     * @return
     */
    @PostMapping(value = "/getFeedback" ,name = "获取用户反馈意见")
    public  ResultBean getFeedback(@Validated @RequestBody AgileDataFeedBackQueryDto dto){
        // Reading uses a separate query DTO, and the service's result becomes the ResultBean
        // payload without further shaping.
        return ResultBean.success(agileReportFeedBackService.getFeedback(dto));
    }
}
