/*
 * Spring-registered mapper implementation that copies id, companyName, emailSuffix, corpId and
 * corpSecret by direct getter-to-setter assignment, with no checks or conversion. One overload
 * builds a new entity; the other writes into a given one.
 */
package com.drarenor.athena.semc.dto.message;

import com.drarenor.athena.semc.entity.message.EmailCompanyMapping;

import org.springframework.stereotype.Component;

@Component
public class EmailCompanyMappingSaveOrUpdateReqToEmailCompanyMappingMapperImpl implements EmailCompanyMappingSaveOrUpdateReqToEmailCompanyMappingMapper {

    @Override
    public EmailCompanyMapping convert(EmailCompanyMappingSaveOrUpdateReq source) {
        // A null source gives null, so callers must null-check the result.
        if (source == null) {
            return null;
        }
        EmailCompanyMapping emailCompanyMapping = new EmailCompanyMapping();
        emailCompanyMapping.setId(source.getId());
        emailCompanyMapping.setCompanyName(source.getCompanyName());
        emailCompanyMapping.setEmailSuffix(source.getEmailSuffix());
        emailCompanyMapping.setCorpId(source.getCorpId());
        emailCompanyMapping.setCorpSecret(source.getCorpSecret());
        return emailCompanyMapping;
    }

    @Override
    public EmailCompanyMapping convert(EmailCompanyMappingSaveOrUpdateReq source, EmailCompanyMapping target) {
        // A null source returns target unchanged; a non-null source with a null target throws
        // NullPointerException at the first setter.
        if (source == null) {
            return target;
        }
        // Every field is overwritten even with null, so a source without an id clears the target's
        // id.
        target.setId(source.getId());
        target.setCompanyName(source.getCompanyName());
        target.setEmailSuffix(source.getEmailSuffix());
        target.setCorpId(source.getCorpId());
        target.setCorpSecret(source.getCorpSecret());
        return target;
    }
}
