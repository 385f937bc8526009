/*
 * Copies a TemplateBenchCustom into a JobBenchCustom field by field, either into a new object or
 * into one the caller passes in. Both paths set the same thirteen properties in the same order,
 * audit fields first.
 */
package com.drarenor.athena.semc.entity.temp;

import com.drarenor.athena.semc.entity.bench.JobBenchCustom;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean so it can be injected wherever the mapper interface is asked for.
 */
@Component
public class TemplateBenchCustomToJobBenchCustomMapperImpl implements TemplateBenchCustomToJobBenchCustomMapper {

    @Override
    public JobBenchCustom convert(TemplateBenchCustom source) {
        // Null in gives null out, so callers must check the result before use.
        if ( source == null ) {
            return null;
        }

        JobBenchCustom jobBenchCustom = new JobBenchCustom();

        // These audit and soft-delete values come from the source's BaseEntity base.
        jobBenchCustom.setCreateTime( source.getCreateTime() );
        jobBenchCustom.setModifyTime( source.getModifyTime() );
        jobBenchCustom.setCreateUserId( source.getCreateUserId() );
        jobBenchCustom.setModifyUserId( source.getModifyUserId() );
        jobBenchCustom.setDelTime( source.getDelTime() );
        jobBenchCustom.setDelFlag( source.getDelFlag() );
        jobBenchCustom.setDelUserId( source.getDelUserId() );
        // The source id is carried over unchanged; no field is renamed or transformed.
        jobBenchCustom.setId( source.getId() );
        jobBenchCustom.setBenchId( source.getBenchId() );
        jobBenchCustom.setSystemId( source.getSystemId() );
        jobBenchCustom.setLabelIndex( source.getLabelIndex() );
        jobBenchCustom.setTenantId( source.getTenantId() );
        jobBenchCustom.setNameZh( source.getNameZh() );

        return jobBenchCustom;
    }

    @Override
    public JobBenchCustom convert(TemplateBenchCustom source, JobBenchCustom target) {
        // With a null source the target is returned untouched; a null target with a non-null
        // source throws NullPointerException at the first setter.
        if ( source == null ) {
            return target;
        }

        // Every setter overwrites the target's value, even with null, so target data is replaced
        // wherever the source field is empty.
        target.setCreateTime( source.getCreateTime() );
        target.setModifyTime( source.getModifyTime() );
        target.setCreateUserId( source.getCreateUserId() );
        target.setModifyUserId( source.getModifyUserId() );
        target.setDelTime( source.getDelTime() );
        target.setDelFlag( source.getDelFlag() );
        target.setDelUserId( source.getDelUserId() );
        target.setId( source.getId() );
        target.setBenchId( source.getBenchId() );
        target.setSystemId( source.getSystemId() );
        target.setLabelIndex( source.getLabelIndex() );
        target.setTenantId( source.getTenantId() );
        target.setNameZh( source.getNameZh() );

        return target;
    }
}
