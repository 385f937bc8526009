/*
 * Spring bean that implements the entity-to-request conversion by copying id, companyName,
 * emailSuffix, corpId and corpSecret one to one.
 */
package com.drarenor.athena.semc.entity.message;

import com.drarenor.athena.semc.dto.message.EmailCompanyMappingSaveOrUpdateReq;

import org.springframework.stereotype.Component;

@Component
public class EmailCompanyMappingToEmailCompanyMappingSaveOrUpdateReqMapperImpl implements EmailCompanyMappingToEmailCompanyMappingSaveOrUpdateReqMapper {

    @Override
    public EmailCompanyMappingSaveOrUpdateReq convert(EmailCompanyMapping source) {
        if ( source == null ) {
            return null;
        }

        EmailCompanyMappingSaveOrUpdateReq emailCompanyMappingSaveOrUpdateReq = new EmailCompanyMappingSaveOrUpdateReq();

        emailCompanyMappingSaveOrUpdateReq.setId( source.getId() );
        emailCompanyMappingSaveOrUpdateReq.setCompanyName( source.getCompanyName() );
        emailCompanyMappingSaveOrUpdateReq.setEmailSuffix( source.getEmailSuffix() );
        emailCompanyMappingSaveOrUpdateReq.setCorpId( source.getCorpId() );
        emailCompanyMappingSaveOrUpdateReq.setCorpSecret( source.getCorpSecret() );

        return emailCompanyMappingSaveOrUpdateReq;
    }

    @Override
    public EmailCompanyMappingSaveOrUpdateReq convert(EmailCompanyMapping source, EmailCompanyMappingSaveOrUpdateReq target) {
        if ( source == null ) {
            return target;
        }

        target.setId( source.getId() );
        target.setCompanyName( source.getCompanyName() );
        target.setEmailSuffix( source.getEmailSuffix() );
        target.setCorpId( source.getCorpId() );
        target.setCorpSecret( source.getCorpSecret() );

        return target;
    }
}
