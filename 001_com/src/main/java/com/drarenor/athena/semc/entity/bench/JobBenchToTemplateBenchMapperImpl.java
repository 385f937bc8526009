/*
 * Converts a JobBench into a TemplateBench as a Spring component, either into a new object or into
 * a given one. Both forms copy the audit, deletion, identity and tenant fields directly. Lanes are
 * mapped with the list form of convert, and the job list goes to a
 * JobBenchCustomToTemplateBenchCustomMapper bean.
 */
package com.drarenor.athena.semc.entity.bench;

import com.drarenor.athena.semc.entity.temp.TemplateBench;
import com.drarenor.athena.semc.entity.temp.TemplateBenchCustom;

import io.github.linpeilie.mapstruct.SpringContextUtils4Msp;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class JobBenchToTemplateBenchMapperImpl implements JobBenchToTemplateBenchMapper {

    /**
     * This bean is looked up by name and type through SpringContextUtils4Msp while the object is
     * constructed, not injected, so it must be obtainable by then. Both convert methods need it
     * for the job list.
     */
    private JobBenchCustomToTemplateBenchCustomMapper jobBenchCustomToTemplateBenchCustomMapper=
            (JobBenchCustomToTemplateBenchCustomMapper) SpringContextUtils4Msp.getBean("jobBenchCustomToTemplateBenchCustomMapper",JobBenchCustomToTemplateBenchCustomMapper.class);


    @Override
    public TemplateBench convert(JobBench jobBench) {
        // A null source yields null, not an empty TemplateBench.
        if ( jobBench == null ) {
            return null;
        }

        TemplateBench templateBench = new TemplateBench();

        templateBench.setCreateTime( jobBench.getCreateTime() );
        templateBench.setModifyTime( jobBench.getModifyTime() );
        templateBench.setCreateUserId( jobBench.getCreateUserId() );
        templateBench.setModifyUserId( jobBench.getModifyUserId() );
        templateBench.setDelTime( jobBench.getDelTime() );
        templateBench.setDelFlag( jobBench.getDelFlag() );
        templateBench.setDelUserId( jobBench.getDelUserId() );
        templateBench.setId( jobBench.getId() );
        templateBench.setName( jobBench.getName() );
        templateBench.setParentId( jobBench.getParentId() );
        templateBench.setTemplateId( jobBench.getTemplateId() );
        templateBench.setLabelIndex( jobBench.getLabelIndex() );
        templateBench.setTenantId( jobBench.getTenantId() );
        // The list overload of convert maps the lanes and returns List<TemplateBench>.
        templateBench.setLaneList( convert( jobBench.getLaneList() ) );
        templateBench.setJobList( jobBenchCustomToTemplateBenchCustomMapper.convert(jobBench.getJobList()));

        return templateBench;
    }


    @Override
    public TemplateBench convert(JobBench jobBench, TemplateBench templateBench) {
        // A null source returns the target untouched. Otherwise the target must be non-null, since
        // its setters are called directly.
        if ( jobBench == null ) {
            return templateBench;
        }
        templateBench.setCreateTime( jobBench.getCreateTime() );
        templateBench.setModifyTime( jobBench.getModifyTime() );
        templateBench.setCreateUserId( jobBench.getCreateUserId() );
        templateBench.setModifyUserId( jobBench.getModifyUserId() );
        templateBench.setDelTime( jobBench.getDelTime() );
        templateBench.setDelFlag( jobBench.getDelFlag() );
        templateBench.setDelUserId( jobBench.getDelUserId() );
        templateBench.setId( jobBench.getId() );
        templateBench.setName( jobBench.getName() );
        templateBench.setParentId( jobBench.getParentId() );
        templateBench.setTemplateId( jobBench.getTemplateId() );
        templateBench.setLabelIndex( jobBench.getLabelIndex() );
        templateBench.setTenantId( jobBench.getTenantId() );
        // An existing target lane list is cleared and refilled in place, so other holders of that
        // list see the change. For example, a target list [a, b] with source lanes mapping to [c]
        // ends as the same object holding [c]. A null mapped list sets the field to null instead.
        if ( templateBench.getLaneList() != null ) {
            List<TemplateBench> list = convert( jobBench.getLaneList() );
            if ( list != null ) {
                templateBench.getLaneList().clear();
                templateBench.getLaneList().addAll( list );
            }
            else {
                templateBench.setLaneList( null );
            }
        }
        else {
            // With no target list yet, the field is set only when the mapped list is non-null.
            List<TemplateBench> list = convert( jobBench.getLaneList() );
            if ( list != null ) {
                templateBench.setLaneList( list );
            }
        }
        // Jobs follow the lane rule: refill an existing list in place, set it to null on a null
        // result, otherwise set the list only when it is non-null.
        if ( templateBench.getJobList() != null ) {
            List<TemplateBenchCustom> list = jobBenchCustomToTemplateBenchCustomMapper.convert( jobBench.getJobList() );
            if ( list != null ) {
                templateBench.getJobList().clear();
                templateBench.getJobList().addAll( list );
            }
            else {
                templateBench.setJobList( null );
            }
        }
        else {
            List<TemplateBenchCustom> list = jobBenchCustomToTemplateBenchCustomMapper.convert( jobBench.getJobList() );
            if ( list != null ) {
                templateBench.setJobList( list );
            }
        }

        return templateBench;
    }
}
