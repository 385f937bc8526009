/*
 * Sends a notice on behalf of an assistant as a CREATED message action. The caller comes from the
 * thread's auth context rather than the request, and their tenant ID is stamped onto the notice.
 * When the request lacks the assistant's name or icon URL, both are filled from the stored
 * assistant base info, and a missing assistant aborts the send with a ServiceException.
 */
package com.drarenor.athena.ania.controller.dialogue;

import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.StrUtil;

import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.common.ServiceException;
import com.drarenor.athena.ania.common.enums.notice.MessageAction;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantInfoDto;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantVo;
import com.drarenor.athena.ania.dto.notice.NoticeDto;
import com.drarenor.athena.ania.service.assistant.FusionAssistantService;
import com.drarenor.athena.ania.service.notice.NoticeService;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(value = "assistant")
@RequestMapping("/ania/assistant/notice")
public class NoticeController {

    private static final Logger log = LoggerFactory.getLogger(NoticeController.class);

    @Autowired
    private NoticeService noticeService;

    @Autowired
    private FusionAssistantService fusionAssistantService;

    @PostMapping("/send")
    @ApiOperation("通知")
    private ResultBean<String> send(@Validated @RequestBody NoticeDto dto){
        // The user from the auth context is used later for the tenant ID in every case, not only
        // when assistant details must be looked up.
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        // StrUtil.isBlank treats null, empty and whitespace-only strings alike; if either field is
        // blank, both the icon URL and the name are overwritten below, even one the caller did
        // send.
        if(StrUtil.isBlank(dto.getAssistantName()) || StrUtil.isBlank(dto.getIconUrl())){
            //没传递助理名称或者图标地址，去数据库查询助理信息
            FusionAssistantInfoDto param = FusionAssistantInfoDto.builder().assistantId(dto.getAssistantId()).auth(false).build();
            FusionAssistantVo fusionAssistantVo = fusionAssistantService.assistantBaseInfo(param,authoredUser);
            // If no assistant is found, the supplier's ServiceException is thrown, so nothing is
            // sent and the DTO is left without the looked-up values.
            Assert.notNull(fusionAssistantVo,()->new ServiceException("发送通知消息失败，未找到助理信息"));
            dto.setIconUrl(fusionAssistantVo.getIconUrl());
            dto.setAssistantName(fusionAssistantVo.getAssistantName());
        }
        //设置租户ID
        dto.setTenantId(authoredUser.getTenantId());
        // The notice always goes out with the CREATED action, and the response carries no data.
        noticeService.noticeMessage(MessageAction.CREATED,dto);
        return ResultBean.success();
    }

}
