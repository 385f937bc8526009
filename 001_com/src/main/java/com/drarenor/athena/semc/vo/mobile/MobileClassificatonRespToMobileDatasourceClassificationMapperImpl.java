/*
 * Spring component that turns a classification response into its entity by copying id, name,
 * description, default flag and tenant id. Neither convert method carries over
 * mobileCustomAppList.
 */
package com.drarenor.athena.semc.vo.mobile;

import com.drarenor.athena.semc.entity.mobile.MobileDatasourceClassification;

import org.springframework.stereotype.Component;

@Component
public class MobileClassificatonRespToMobileDatasourceClassificationMapperImpl implements MobileClassificatonRespToMobileDatasourceClassificationMapper {

    @Override
    public MobileDatasourceClassification convert(MobileClassificatonResp source) {
        if ( source == null ) {
            return null;
        }

        MobileDatasourceClassification mobileDatasourceClassification = new MobileDatasourceClassification();

        mobileDatasourceClassification.setId( source.getId() );
        mobileDatasourceClassification.setClassificationName( source.getClassificationName() );
        mobileDatasourceClassification.setClassificationDescription( source.getClassificationDescription() );
        mobileDatasourceClassification.setDefaultFlag( source.getDefaultFlag() );
        mobileDatasourceClassification.setTenantId( source.getTenantId() );

        return mobileDatasourceClassification;
    }

    @Override
    public MobileDatasourceClassification convert(MobileClassificatonResp source, MobileDatasourceClassification target) {
        if ( source == null ) {
            return target;
        }

        target.setId( source.getId() );
        target.setClassificationName( source.getClassificationName() );
        target.setClassificationDescription( source.getClassificationDescription() );
        target.setDefaultFlag( source.getDefaultFlag() );
        target.setTenantId( source.getTenantId() );

        return target;
    }
}
