/*
 * Spring bean that copies a JobBenchCustom into a TemplateBenchCustom field by field, either into
 * a new object or into one the caller supplies. Both methods copy the same thirteen properties,
 * audit fields first; isPermission and labelDataCategory are not carried over.
 */
package com.drarenor.athena.semc.entity.bench;

import com.drarenor.athena.semc.entity.temp.TemplateBenchCustom;

import org.springframework.stereotype.Component;

@Component
public class JobBenchCustomToTemplateBenchCustomMapperImpl implements JobBenchCustomToTemplateBenchCustomMapper {

    @Override
    public TemplateBenchCustom convert(JobBenchCustom jobBenchCustom) {
        // A null source gives null, not an empty template.
        if (jobBenchCustom == null) {
            return null;
        }
        TemplateBenchCustom templateBenchCustom = new TemplateBenchCustom();
        templateBenchCustom.setCreateTime(jobBenchCustom.getCreateTime());
        templateBenchCustom.setModifyTime(jobBenchCustom.getModifyTime());
        templateBenchCustom.setCreateUserId(jobBenchCustom.getCreateUserId());
        templateBenchCustom.setModifyUserId(jobBenchCustom.getModifyUserId());
        templateBenchCustom.setDelTime(jobBenchCustom.getDelTime());
        templateBenchCustom.setDelFlag(jobBenchCustom.getDelFlag());
        templateBenchCustom.setDelUserId(jobBenchCustom.getDelUserId());
        // The source id is copied as well, so the template holds the same primary key value as the
        // job bench row.
        templateBenchCustom.setId(jobBenchCustom.getId());
        templateBenchCustom.setBenchId(jobBenchCustom.getBenchId());
        templateBenchCustom.setSystemId(jobBenchCustom.getSystemId());
        templateBenchCustom.setLabelIndex(jobBenchCustom.getLabelIndex());
        templateBenchCustom.setTenantId(jobBenchCustom.getTenantId());
        // nameZh is copied even though it is not a column on JobBenchCustom, so any value set on
        // it in memory moves across.
        templateBenchCustom.setNameZh(jobBenchCustom.getNameZh());
        return templateBenchCustom;
    }

    /**
     * Writes into an existing target and returns that same object. The target must be non-null
     * whenever the source is non-null, or the first setter throws NullPointerException.
     */
    @Override
    public TemplateBenchCustom convert(JobBenchCustom jobBenchCustom, TemplateBenchCustom templateBenchCustom) {
        if (jobBenchCustom == null) {
            // With no source, the target is returned untouched.
            return templateBenchCustom;
        }
        // Every setter runs even when the source value is null, so null source fields overwrite
        // whatever the target already held.
        templateBenchCustom.setCreateTime(jobBenchCustom.getCreateTime());
        templateBenchCustom.setModifyTime(jobBenchCustom.getModifyTime());
        templateBenchCustom.setCreateUserId(jobBenchCustom.getCreateUserId());
        templateBenchCustom.setModifyUserId(jobBenchCustom.getModifyUserId());
        templateBenchCustom.setDelTime(jobBenchCustom.getDelTime());
        templateBenchCustom.setDelFlag(jobBenchCustom.getDelFlag());
        templateBenchCustom.setDelUserId(jobBenchCustom.getDelUserId());
        templateBenchCustom.setId(jobBenchCustom.getId());
        templateBenchCustom.setBenchId(jobBenchCustom.getBenchId());
        templateBenchCustom.setSystemId(jobBenchCustom.getSystemId());
        templateBenchCustom.setLabelIndex(jobBenchCustom.getLabelIndex());
        templateBenchCustom.setTenantId(jobBenchCustom.getTenantId());
        templateBenchCustom.setNameZh(jobBenchCustom.getNameZh());
        return templateBenchCustom;
    }

}
