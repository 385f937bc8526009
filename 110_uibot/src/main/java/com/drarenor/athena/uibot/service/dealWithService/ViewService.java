/*
 * Splits the word codes tied to the requested fields into shown and hidden sets for the current
 * user's tenant. wordsByAbility loads the word-to-capability rows and calls serviceCapability.
 * serviceCapability builds enabled and disabled capability code sets from four sources in order:
 * the tenant's records, the request's own enabled and disabled codes, product capabilities, and
 * public capabilities. A word is included when any of its rows points to an enabled code.
 */
package com.drarenor.athena.uibot.service.dealWithService;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.uibot.domain.word.ProductCapability;
import com.drarenor.athena.uibot.domain.word.SysCapability;
import com.drarenor.athena.uibot.domain.word.TenantCapability;
import com.drarenor.athena.uibot.domain.word.WordAbilityVo;
import com.drarenor.athena.uibot.domain.word.WordCapability;
import com.drarenor.athena.uibot.domain.word.WordQuery;
import com.drarenor.athena.uibot.mapper.ProductCapabilityMapper;
import com.drarenor.athena.uibot.mapper.SysCapabilityMapper;
import com.drarenor.athena.uibot.mapper.TenantCapabilityMapper;
import com.drarenor.athena.uibot.mapper.WordCapabilityMapper;
import com.drarenor.athena.uibot.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class ViewService {

    @Autowired
    WordCapabilityMapper wordCapabilityMapper;


    @Autowired
    TenantCapabilityMapper tenantCapabilityMapper;

    @Autowired
    ProductCapabilityMapper productCapabilityMapper;

    @Autowired
    SysCapabilityMapper sysCapabilityMapper;

    /**
     * Both keys are present in the returned map, so callers get empty sets rather than null when
     * there are no fields or no matching words.
     */
    public Map<String,Set<String>> wordsByAbility(WordQuery request){
        AuthoredUser authoredUser = CommonUtil.getCurrentUser();
        Map<String,Set<String>> result= new HashMap();
        result.put("excludes",new HashSet<>());
        result.put("includes",new HashSet<>());
        if(CollectionUtils.isEmpty(request.getFields())){
            return result;
        }
        String tenantId = authoredUser.getTenantId();
        // The request's tenant collection must be non-null and must accept additions.
        request.getTenants().add(tenantId);
        List<WordCapability> words = wordCapabilityMapper.selectWordsBysc(request.getFields());
        if(words.isEmpty()){
            return result;
        }
        Set<String> allWords = new HashSet<>();
        Set<String> includes = new HashSet<>();
        WordAbilityVo vo = serviceCapability(request);
        // A word code can appear on several rows, and it is included if any row's capability is
        // enabled. For example, rows (W, A enabled) and (W, B not enabled) put W in includes, and
        // removeAll then drops W from the excludes.
        for (WordCapability word : words) {
            allWords.add(word.getWordCode());
            if(null!=word.getScCode() && vo.getEnabled().contains(word.getScCode())){
                includes.add(word.getWordCode());
            }
        }
        allWords.removeAll(includes);
        result.get("excludes").addAll(allWords);
        result.get("includes").addAll(includes);
        return result;
    }

    /**
     * The first classification of a code wins: each later source adds a code to enabled only if it
     * is not already disabled, and request-disabled codes are added only if not already enabled.
     * Tenant records with status 1 are disabled, and any other or null status counts as enabled.
     */
    public WordAbilityVo serviceCapability(WordQuery request){
        WordAbilityVo vo = new WordAbilityVo();
        AuthoredUser authoredUser = CommonUtil.getCurrentUser();
        String tenantId = authoredUser.getTenantId();
        List<TenantCapability> tenantServiceCapabilities = tenantCapabilityMapper.selectTenantScInfos(tenantId);
        tenantServiceCapabilities.forEach(tsc ->{
            if(null!=tsc.getStatus() && 1L==tsc.getStatus().longValue()){
                vo.getDisabled().add(tsc.getScCode());
            }else {
                vo.getEnabled().add(tsc.getScCode());
            }
        });

        if(CollectionUtils.isNotEmpty(request.getEnabledAcCodes()) ){
            request.getEnabledAcCodes().forEach(ascode ->{
                if(!vo.getDisabled().contains(ascode)){
                    vo.getEnabled().add(ascode);
                }

            });
        }
        if(CollectionUtils.isNotEmpty(request.getDisabledAcCodes())){
            request.getDisabledAcCodes().forEach(accode ->{
                if(!vo.getEnabled().contains(accode)){
                    vo.getDisabled().add(accode);
                }

            });
        }
        if(CollectionUtils.isNotEmpty(request.getProduct())){
            List<String> products = new ArrayList<>();
            request.getProduct().forEach(p ->{
                // Null products are skipped, and the rest are trimmed before the product
                // capability lookup.
                if(null!= p && !products.contains(p)){
                    products.add(p.trim());
                }

            });
            request.setProduct(products);
            request.getTenants().add(tenantId);
            List<ProductCapability> productScCodes = productCapabilityMapper.selectServiceCapabilityRelations("product", products);
            productScCodes.forEach(code ->{
                if(!vo.getDisabled().contains(code.getScCode())){
                    vo.getEnabled().add(code.getScCode());
                }
            });

        }
        // Public capabilities are enabled unless an earlier source already disabled them.
        List<SysCapability> publicScs = sysCapabilityMapper.selectServiceScs(1);
        publicScs.forEach(code ->{
            if(!vo.getDisabled().contains(code.getCode())){
                vo.getEnabled().add(code.getCode());
            }
        });
        return vo;
    }
    
}
