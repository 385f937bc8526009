/*
 * Copies stored assistant questions into SKC as command sets. brush looks up sub-assistant records
 * with version "1.0", optionally narrowed to one assistantId. For each one, it pages through that
 * assistant's question items for the given user, 100 at a time. Each item's tenant is resolved
 * through IAM, a create request is built, and it is passed to SkcService. An error for one
 * assistant is logged, and work moves on to the next assistant.
 */
package com.drarenor.athena.ania.service.brush;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.helper.IamHelper;
import com.drarenor.athena.ania.helper.dto.skc.command.AgentBaseInfoDto;
import com.drarenor.athena.ania.helper.dto.skc.command.CreateCommandSetsBrushDto;
import com.drarenor.athena.ania.helper.dto.skc.command.UserInfos;
import com.drarenor.athena.ania.mongo.domain.FusionAssistantQuestionItem;
import com.drarenor.athena.ania.mongo.domain.FusionAssistantSub;
import com.drarenor.athena.ania.mongo.repository.FusionAssistantQuestionItemMgDao;
import com.drarenor.athena.ania.mongo.repository.FusionAssistantSubMgDao;
import com.drarenor.athena.ania.service.assistant.SkcService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;

/**
 * @Description 同步助手常用语到 SKC
 */
@Component
public class BrushAssistantQuestionComponent {
    private static final Logger log = LoggerFactory.getLogger(BrushAssistantQuestionComponent.class);
    @Autowired
    private IamHelper iamHelper;
    @Autowired
    private SkcService skcService;
    @Autowired
    private FusionAssistantSubMgDao fusionAssistantSubMgDao;
    @Autowired
    private FusionAssistantQuestionItemMgDao fusionAssistantQuestionItemMgDao;


    /**
     * A blank or null assistantId syncs every version "1.0" assistant. userId only goes into the
     * page query as a filter.
     */
    public void brush(String assistantId,String userId){
        List<FusionAssistantSub> brushQuestAssistants = findBrushQuestAssistant(assistantId);
        for (int i = 0; i < brushQuestAssistants.size(); i++) {
            FusionAssistantSub fusionAssistant = brushQuestAssistants.get(i);
            try {
                int pageNum = 1;
                long totalMigrated = 0;
                boolean hasMoreData = true;
                while (hasMoreData) {
                    // Requests page pageNum with 100 items. The loop ends only when a page comes
                    // back null or empty, so the last call always returns nothing.
                    List<FusionAssistantQuestionItem> questionItems = fusionAssistantQuestionItemMgDao.findSkcListByAssistantId(fusionAssistant.getAssistantId(),userId,pageNum,100);
                    if (CollUtil.isEmpty(questionItems)){
                        hasMoreData = false;
                        // Clearing hasMoreData before continue makes the while condition fail,
                        // which ends paging for this assistant.
                        continue;
                    }
                    // Walks the page from its last item to its first, so within a page requests
                    // reach SKC in reverse of the query's order.
                    for (int k = questionItems.size() - 1; k >= 0; k--) {
                        FusionAssistantQuestionItem item = questionItems.get(k);
                        JSONObject tenantInfo = iamHelper.getRealTimeTenantToken(item.getTenantId());
                        Long tenantIdSid = tenantInfo.getLong("tenantSid");
                        String tenantName = tenantInfo.getString("tenantName");
                        // Items whose tenant has no tenantSid send no request, but they are still
                        // counted at the totalMigrated step below.
                        if (null == tenantIdSid){
                            continue;
                        }
                        AgentBaseInfoDto agentBaseInfoDto = new AgentBaseInfoDto();
                        agentBaseInfoDto.setSkillId(item.getAssistantId());
                        agentBaseInfoDto.setAgentName(fusionAssistant.getAssistantName());
                        CreateCommandSetsBrushDto createCommandSetsDto = new CreateCommandSetsBrushDto();
                        // 常用语名称取问题前50个字符
                        createCommandSetsDto.setName(StrUtil.sub(item.getQuestion(), 0, 50));
                        createCommandSetsDto.setContent(item.getQuestion());
                        createCommandSetsDto.setAgents(ListUtil.toList(agentBaseInfoDto));
                        // 设置租户信息和用户信息
                        UserInfos userInfos = new UserInfos();
                        userInfos.setTenantId(item.getTenantId());
                        userInfos.setTenantsid(tenantIdSid);
                        userInfos.setTenantName(tenantName);
                        userInfos.setUserId(item.getUserId());
                        // The user id is also used as the display name, because no separate name
                        // is read.
                        userInfos.setUserName(item.getUserId());
                        createCommandSetsDto.setUserInfos(ListUtil.toList(userInfos));
                        // 调用 SKC 服务创建常用语
                        skcService.createCommandBrush(createCommandSetsDto);
                    }
                    // Adds the full page size, skipped items included. For example, a page of 100
                    // with 3 skipped tenants adds 100.
                    totalMigrated += questionItems.size();
                    pageNum++;
                    log.info("已迁移{}条数据", totalMigrated);
                }
            }catch (Exception e){
                log.error("BrushAssistantQuestionComponent.question.brush.error,assistant={}",JSONUtil.toJsonStr(fusionAssistant),e);
            }
            log.info("assistantId={},常用语已同步完成",fusionAssistant.getAssistantId());
        }
        log.info("BrushAssistantQuestionComponent.question.finished");
    }

    /**
     * Builds the criteria incrementally, so the assistantId filter appears only when one is given.
     * The version filter always applies.
     */
    private List<FusionAssistantSub> findBrushQuestAssistant(String assistantId) {
        Criteria criteria = new Criteria();
        if (StrUtil.isNotBlank(assistantId)) {
            criteria.and("assistantId").is(assistantId);
        }
        // Version is matched as the string "1.0", so records that store it in another form are not
        // selected.
        criteria.and("version").is("1.0");
        return fusionAssistantSubMgDao.findList(new Query(criteria));
    }
}
