/*
 * Maintains the mapping of companies to mail domain suffixes and mail-system credentials as plain
 * rows, with no tenant condition in any query. Saving enforces that both company name and suffix
 * are unique across all mappings, checked in that order. Listing and deleting go straight to the
 * mapper, and the unread-count operation always answers with a failure.
 */
package com.drarenor.athena.semc.service.portal.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.drarenor.athena.semc.common.ErrorCodeConstant;
import com.drarenor.athena.semc.dto.message.EmailCompanyMappingDeleteReq;
import com.drarenor.athena.semc.dto.message.EmailCompanyMappingReq;
import com.drarenor.athena.semc.dto.message.EmailCompanyMappingSaveOrUpdateReq;
import com.drarenor.athena.semc.entity.message.EmailCompanyMapping;
import com.drarenor.athena.semc.mapper.message.EmailCompanyMappingMapper;
import com.drarenor.athena.semc.service.portal.MessageEmailConfigService;
import com.drarenor.athena.semc.util.ResponseEntityWrapperUtil;

import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

import lombok.RequiredArgsConstructor;

/**
 * Mail company mappings (company, mail domain suffix, corp id and secret of the mail system).
 */
@Service
@RequiredArgsConstructor
public class MessageEmailConfigServiceImpl implements MessageEmailConfigService {

    /**
     * Injected through the constructor generated by RequiredArgsConstructor because the field is
     * final.
     */
    private final EmailCompanyMappingMapper emailCompanyMappingMapper;

    @Override
    public ResponseEntity<?> listMailMessageConfig(EmailCompanyMappingReq req) {
        // The company-name filter is a substring match applied only when the name is non-blank;
        // rows come back in id order.
        return ResponseEntityWrapperUtil.wrapperOk(emailCompanyMappingMapper.selectList(new LambdaQueryWrapper<EmailCompanyMapping>()
                .like(StringUtils.isNotBlank(req.getCompanyName()), EmailCompanyMapping::getCompanyName, req.getCompanyName())
                .orderByAsc(EmailCompanyMapping::getId)));
    }

    @Override
    public ResponseEntity<?> saveOrUpdate(EmailCompanyMappingSaveOrUpdateReq req) {
        // The name check runs first, so a request that repeats both name and suffix reports only
        // the duplicate name. On update, the row's own id is excluded, letting it keep its values.
        if (exists(EmailCompanyMapping::getCompanyName, req.getCompanyName(), req.getId())) {
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.COMPANY_NAME_REPEAT, "公司名称重复");
        }
        if (exists(EmailCompanyMapping::getEmailSuffix, req.getEmailSuffix(), req.getId())) {
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.EMAIL_SUFFIX, "邮箱后缀重复");
        }
        EmailCompanyMapping mapping = new EmailCompanyMapping();
        BeanUtils.copyProperties(req, mapping);
        // The request's id decides between insert and update. After insert, the generated id is on
        // mapping and is what the response returns.
        if (Objects.isNull(req.getId())) {
            emailCompanyMappingMapper.insert(mapping);
        } else {
            emailCompanyMappingMapper.updateById(mapping);
        }
        return ResponseEntityWrapperUtil.wrapperOk(mapping.getId());
    }

    @Override
    public ResponseEntity<?> delete(EmailCompanyMappingDeleteReq mappingReq) {
        // A null or empty id list is rejected rather than treated as a no-op. Otherwise, the
        // response body is the number of rows deleted.
        if (CollectionUtils.isEmpty(mappingReq.getIds())) {
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_MISSING_ERROR, "ids is empty");
        }
        return ResponseEntityWrapperUtil.wrapperOk(emailCompanyMappingMapper.deleteBatchIds(mappingReq.getIds()));
    }

    /**
     * The unread count lives in the mail system of the mapping, which this program does not reach.
     */
    @Override
    public ResponseEntity<?> getUnreadCount() {
        return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, "mail system is not connected");
    }

    /**
     * Generic uniqueness probe: true when another row has the same value in the given column. When
     * id is present, that row is excluded, so a record never conflicts with itself.
     */
    private boolean exists(com.baomidou.mybatisplus.core.toolkit.support.SFunction<EmailCompanyMapping, ?> column, String value, Long id) {
        return emailCompanyMappingMapper.selectCount(new LambdaQueryWrapper<EmailCompanyMapping>()
                .eq(column, value).ne(Objects.nonNull(id), EmailCompanyMapping::getId, id)) > 0;
    }
}
