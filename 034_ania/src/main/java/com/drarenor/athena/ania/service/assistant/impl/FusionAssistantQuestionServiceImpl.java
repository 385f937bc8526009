/*
 * Manages a user's list of frequently asked questions per fusion assistant, using the authorised
 * user taken from AppAuthContextHolder. Adding runs checks in a fixed order: the DTO's own check,
 * access to the assistant through FusionAssistantService, a limit of 50 entries and a duplicate
 * check, and only then the insert. Errors are FusionException messages in traditional Chinese when
 * the request language is TW, and in simplified Chinese otherwise.
 */
package com.drarenor.athena.ania.service.assistant.impl;

import cn.hutool.core.lang.Assert;

import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.ania.common.exception.FusionException;
import com.drarenor.athena.ania.dto.assistant.FusionAssistantQuestionVo;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantInfoDto;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantQuestionAddDto;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantQuestionDeleteDto;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantQuestionQueryDto;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantVo;
import com.drarenor.athena.ania.mongo.domain.FusionAssistantQuestionItem;
import com.drarenor.athena.ania.mongo.repository.FusionAssistantQuestionItemMgDao;
import com.drarenor.athena.ania.service.assistant.FusionAssistantQuestionService;
import com.drarenor.athena.ania.service.assistant.FusionAssistantService;
import com.drarenor.athena.ania.util.LanguageUtils;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FusionAssistantQuestionServiceImpl implements FusionAssistantQuestionService {

    @Autowired
    private FusionAssistantService fusionAssistantService;
    @Autowired
    private FusionAssistantQuestionItemMgDao fusionAssistantQuestionItemMgDao;

    @Override
    public void add(FusionAssistantQuestionAddDto dto) {
        dto.check();
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        //判断是否有助理的使用权限
        FusionAssistantVo fusionAssistantVo = fusionAssistantService.assistantBaseInfo(
                new FusionAssistantInfoDto(dto.getAssistantId(), Boolean.TRUE), authoredUser);
        // A null base-info result means the user may not use the assistant, and nothing is stored.
        Assert.notNull(fusionAssistantVo, () -> new FusionException(LocalsEnum.isTw(LanguageUtils.processLanguage()) ? "沒有助理權限" : "没有助理权限"));

        //判断是否超过50条
        Long count = fusionAssistantQuestionItemMgDao.count(dto.getAssistantId(), authoredUser);
        // The count is taken before the insert, so stored entries stop at 50: with 49 stored the
        // add goes ahead, and with 50 it fails.
        if (count >= 50) {
            throw new FusionException(LocalsEnum.isTw(LanguageUtils.processLanguage()) ? "常用問題限制添加50條" : "常用问题限制添加50条");
        }
        //判断问题是否重复
        Long repetition = fusionAssistantQuestionItemMgDao.find(dto, authoredUser);
        // The repository's find for the add DTO returns a match count; any positive count rejects
        // the add as a duplicate.
        if (repetition > 0) {
            throw new FusionException(LocalsEnum.isTw(LanguageUtils.processLanguage()) ? "常用問題已存在" : "常用问题已存在");
        }
        //插入数据
        FusionAssistantQuestionItem item = new FusionAssistantQuestionItem();
        item.setAssistantId(dto.getAssistantId());
        item.setQuestion(dto.getQuestion());
        // Creation time, user id and tenant id come from the server clock and the authorised user,
        // not from the DTO.
        item.setCreateTime(new Date());
        item.setUserId(authoredUser.getUserId());
        item.setTenantId(authoredUser.getTenantId());
        fusionAssistantQuestionItemMgDao.insert(item);
    }

    @Override
    public List<FusionAssistantQuestionVo> findByAssistantId(FusionAssistantQuestionQueryDto dto) {
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        // The query DTO is passed to the repository together with the authorised user, and the
        // items it returns are converted to view objects.
        List<FusionAssistantQuestionItem> fusionAssistantQuestionItems = fusionAssistantQuestionItemMgDao.find(dto, authoredUser);
        return FusionAssistantQuestionVo.map(fusionAssistantQuestionItems);
    }

    @Override
    public void deleteQuestionItemById(FusionAssistantQuestionDeleteDto dto) {
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        // Deletion is handed to the repository with the authorised user alongside the DTO.
        fusionAssistantQuestionItemMgDao.remove(dto, authoredUser);
    }
}
