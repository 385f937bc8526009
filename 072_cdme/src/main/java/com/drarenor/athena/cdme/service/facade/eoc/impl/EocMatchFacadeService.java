/*
 * Resolves which EOC levels a monitor rule runs at and pairs those levels with trigger instances.
 * Both public methods fetch the dispatch EOC list for the rule's tenant and product through the
 * ESP client, then branch on MonitorHelper.calculateWeight results, which the existing comments
 * read as 0 tenant, 3 company and 8 company plus site. processEocMatchIns first checks a new level
 * list against the dispatch list in validEocLevel, throwing BusinessException on any cross-level
 * mismatch, and only then attaches an instance to each level. The injected client is the only
 * state.
 */
package com.drarenor.athena.cdme.service.facade.eoc.impl;

import com.drarenor.athena.cdme.core.enums.ErrorCodeEnum;
import com.drarenor.athena.cdme.core.exception.BusinessException;
import com.drarenor.athena.cdme.core.util.CollectionUtil;
import com.drarenor.athena.cdme.core.util.MonitorHelper;
import com.drarenor.athena.cdme.core.util.StringUtil;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.pojo.dto.TriggerRepDto;
import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;
import com.drarenor.athena.cdme.repository.model.MonitorTriggerInsModel;
import com.drarenor.athena.cdme.service.client.IEspClient;
import com.drarenor.athena.cdme.service.facade.eoc.IMatchFacadeService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Eoc Match
 */
@Service("cdmeEocMatchFacadeService")
public class EocMatchFacadeService implements IMatchFacadeService {

    /**
     * Queried afresh on every call of either public method; nothing is cached here.
     */
    private final IEspClient espClient;

    public EocMatchFacadeService(IEspClient espClient) {
        this.espClient = espClient;
    }

    /**
     * 匹配EOC
     */
    @Override
    public List<EocDto> match(MonitorRuleModel ruleModel) {
        //创建规则的租户层级
        EocDto originalRuleEoc = new EocDto(ruleModel.getEocCompanyId(), ruleModel.getEocSiteId(), ruleModel.getEocRegionId());

        //匹配调度中心eoc信息，eoc租户层级的层级关系
        List<EocDto> dispatchEocs = espClient.getDispatchEoc(ruleModel.getTenantId(), ruleModel.getProductName());

        //创建规则租户层级与调度信息eoc层级匹配
        return EocMatchFacadeService.this.match(dispatchEocs, originalRuleEoc);
    }

    /**
     * 匹配规则，根据创建规则层级和调度信息层级匹配
     */
    private List<EocDto> match(List<EocDto> eocDtos, EocDto originalRuleEoc) {
        //1. 调度信息为空，使用原创建规则层级
        if(CollectionUtil.isEmpty(eocDtos)) {
            return Collections.singletonList(originalRuleEoc);
        }
        // Only the first dispatch entry is weighed; later entries are only filtered by company
        // below.
        EocDto dispatchEoc = eocDtos.get(0);

        //2. 创建规则为租户层级，使用调度信息
        int ruleWeight = MonitorHelper.calculateWeight(originalRuleEoc);
        if(ruleWeight == 0) {
            // A rule weighing 0 adopts every dispatch entry, returning the client's list itself.
            return eocDtos;
        }
        int dispatchWeight = MonitorHelper.calculateWeight(dispatchEoc);

        //3. 创建规则公司层级
        if(ruleWeight == 3) {
            //调度信息为租户或公司层级，只记录原创建规则层级
            if (dispatchWeight == 0 || dispatchWeight == 3) {
                return Collections.singletonList(originalRuleEoc);
            }
            //调度信息为公司&工厂层级，取同公司的调度eoc信息
            if(dispatchWeight == 8) {
                // Example: rule company C1 against dispatch entries (C1,S1), (C2,S2), (C1,S3)
                // keeps the two C1 entries; with no C1 entry the call throws EOC_NOT_MATCH instead
                // of falling back.
                List<EocDto> result = eocDtos.stream()
                        .filter(eocDto -> StringUtils.equals(originalRuleEoc.getEocCompanyId(), eocDto.getEocCompanyId()))
                        .collect(Collectors.toList());
                if(CollectionUtil.isEmpty(result)) {
                    throw new BusinessException(ErrorCodeEnum.EOC_NOT_MATCH);
                }
                return result;
            }
        }

        //4. 其他情况使用原创建规则层级
        return Collections.singletonList(originalRuleEoc);
    }

    @Override
    public List<TriggerRepDto> processEocMatchIns(List<EocDto> newEocs, List<MonitorTriggerInsModel> insModels, MonitorRuleModel ruleModel) {
        //查询定时器层级信息
        List<EocDto> dispatchEocs = espClient.getDispatchEoc(ruleModel.getTenantId(), ruleModel.getProductName());

        //校验云端跨层级问题
        int newEocWeight = MonitorHelper.calculateWeight(newEocs.get(0));
        // Both lists must be non-empty, since get(0) on either runs before any validation.
        int dispatchWeight = MonitorHelper.calculateWeight(dispatchEocs.get(0));
        //新创建规则层级 newEocWeight 不得小于 调度中心内比对的旧层级 dispatchWeight
        //校验调度中心匹配的新规则层级与旧调度层级
        validEocLevel(newEocs, dispatchEocs, newEocWeight, dispatchWeight);

        if(CollectionUtil.isEmpty(insModels)) {
            // With no instances, each new level is returned with a null instance, in newEocs
            // order.
            return newEocs.stream().map(eocMap -> new TriggerRepDto(eocMap, null)).collect(Collectors.toList());
        }

        //调度信息为租户层级，所有新eoc沿用第一个定时器
        if(dispatchWeight == 0) {
            // Every new level shares the first instance; validation has already ensured
            // newEocWeight is nonzero.
            return newEocs.stream().map(eocMap -> new TriggerRepDto(eocMap, insModels.get(0))).collect(Collectors.toList());
        }
        List<TriggerRepDto> result = new ArrayList<>();
        //匹配规则：公司层级
        if(newEocWeight == 3) {
            newEocs.stream().forEach(newEoc -> {
                // Per level the first instance with an equal company id wins, else null; e.g.
                // instances for C1 and C2 with levels C1 and C3 give (C1, C1 instance) and (C3,
                // null).
                Optional<MonitorTriggerInsModel> optional = insModels.stream().filter(ins -> StringUtils.equals(newEoc.getEocCompanyId(), ins.getEocCompanyId())).findFirst();
                result.add(new TriggerRepDto(newEoc, optional.orElse(null)));
            });
        }
        //匹配规则：公司&工厂层级
        if(newEocWeight == 8) {
            newEocs.stream().forEach(newEoc -> {
                // Company ids must match and the instance's site id must be blank or equal;
                // because findFirst is used, a blank-site instance listed before an exact-site one
                // is chosen, so insModels order matters.
                Optional<MonitorTriggerInsModel> optional = insModels.stream()
                        .filter(ins -> (StringUtil.isBlank(ins.getEocSiteId()) || StringUtils.equals(newEoc.getEocSiteId(), ins.getEocSiteId())) && StringUtils.equals(newEoc.getEocCompanyId(), ins.getEocCompanyId())).findFirst();
                result.add(new TriggerRepDto(newEoc, optional.orElse(null)));
            });
        }
        // A newEocWeight other than 3 or 8 enters neither branch and yields an empty list.
        return result;
    }

    /**
     * Throws unless the new list is above weight 0, not below the dispatch weight, and, when
     * dispatch weighs more than 0, covers exactly the dispatch ids.
     */
    private void validEocLevel(List<EocDto> newEocDtos, List<EocDto> dispatchEocs, int newEocWeight, int dispatchWeight) {
        //新规则是租户层级,直接拦截
        if(newEocWeight == 0) {
            throw new BusinessException(ErrorCodeEnum.CROSS_LEVEL_TENANT_LEVEL_ERR);
        }
        if (newEocWeight < dispatchWeight) {
            throw new BusinessException(ErrorCodeEnum.CROSS_LEVEL_NEW_GRETTER_OLD_ERR);
        }
        //调度信息为租户层级，无需比对
        if(dispatchWeight == 0) {
            return;
        }

        //对新旧eoc信息分别进行set排重后比对
        Set<String> newR = new HashSet<>();
        Set<String> oldR = new HashSet<>();
        // Site ids are compared only when both sides weigh 8, otherwise company ids; e.g. new
        // (C1,S1),(C1,S2) at weight 8 against a weight-3 entry C1 gives {C1} on both sides and
        // passes, duplicates collapsing.
        boolean isEocSiteLevel = newEocWeight == dispatchWeight && newEocWeight == 8;
        //newEocs:新规则层级，dispatchEocs:调度中心的旧层级
        for(EocDto newEocDto : newEocDtos) {
            //新旧均为公司&工厂层级时比对工厂ID，否则比对公司ID
            if(isEocSiteLevel) {
                newR.add(newEocDto.getEocSiteId());
            } else {
                newR.add(newEocDto.getEocCompanyId());
            }
        }
        for(EocDto dispatchEoc : dispatchEocs) {
            if(isEocSiteLevel) {
                oldR.add(dispatchEoc.getEocSiteId());
            }else {
                oldR.add(dispatchEoc.getEocCompanyId());
            }
        }
        //新旧集合一致才通过
        if (newR.size() == oldR.size() && newR.equals(oldR)) {
            return;
        }
        // Any extra or missing id, such as new {C1,C2} against old {C1}, ends here.
        throw new BusinessException(ErrorCodeEnum.CROSS_LEVEL_NEW_EOC_NOT_MATCH);
    }
}
