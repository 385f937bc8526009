/*
 * Builds a JobBench from a TemplateBench by copying each scalar field directly and converting the
 * two nested lists. The `convert` overloads either return a new JobBench or fill one the caller
 * passes in. Lanes go through the list overload of `convert` declared on the mapper interface.
 * Jobs go through a second mapper that the constructor fetches from the Spring context, so that
 * bean must exist before this component is built.
 */
package com.drarenor.athena.semc.entity.temp;

import com.drarenor.athena.semc.entity.bench.JobBench;
import com.drarenor.athena.semc.entity.bench.JobBenchCustom;

import io.github.linpeilie.mapstruct.SpringContextUtils4Msp;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class TemplateBenchToJobBenchMapperImpl implements TemplateBenchToJobBenchMapper {

    /**
     * Set once, by bean name, in the constructor rather than by field injection; it is used by
     * both `convert` overloads for the job list.
     */
    private TemplateBenchCustomToJobBenchCustomMapper templateBenchCustomToJobBenchCustomMapper;

    public TemplateBenchToJobBenchMapperImpl() {
        this.templateBenchCustomToJobBenchCustomMapper = SpringContextUtils4Msp.getBean(
                "templateBenchCustomToJobBenchCustomMapper",
                TemplateBenchCustomToJobBenchCustomMapper.class
        );
    }

    @Override
    public JobBench convert(TemplateBench templateBench) {
        // A null source gives null, not an empty JobBench.
        if (templateBench == null) {
            return null;
        } else {
            JobBench jobBench = new JobBench();
            jobBench.setCreateTime(templateBench.getCreateTime());
            jobBench.setModifyTime(templateBench.getModifyTime());
            jobBench.setCreateUserId(templateBench.getCreateUserId());
            jobBench.setModifyUserId(templateBench.getModifyUserId());
            jobBench.setDelTime(templateBench.getDelTime());
            jobBench.setDelFlag(templateBench.getDelFlag());
            jobBench.setDelUserId(templateBench.getDelUserId());
            jobBench.setId(templateBench.getId());
            jobBench.setName(templateBench.getName());
            jobBench.setParentId(templateBench.getParentId());
            jobBench.setTemplateId(templateBench.getTemplateId());
            jobBench.setLabelIndex(templateBench.getLabelIndex());
            jobBench.setTenantId(templateBench.getTenantId());
            // Lanes become JobBench objects through the list overload of `convert`, not through
            // this single-object method.
            jobBench.setLaneList(convert(templateBench.getLaneList()));
            jobBench.setJobList(templateBenchCustomToJobBenchCustomMapper.convert(templateBench.getJobList()));
            return jobBench;
        }
    }

    @Override
    public JobBench convert(TemplateBench templateBench, JobBench jobBench) {
        // A null source leaves the target untouched and returns it as given, even if the target is
        // itself null.
        if (templateBench == null) {
            return jobBench;
        } else {
            // From here on the target must be non-null, or the first setter throws a
            // NullPointerException.
            jobBench.setCreateTime(templateBench.getCreateTime());
            jobBench.setModifyTime(templateBench.getModifyTime());
            jobBench.setCreateUserId(templateBench.getCreateUserId());
            jobBench.setModifyUserId(templateBench.getModifyUserId());
            jobBench.setDelTime(templateBench.getDelTime());
            jobBench.setDelFlag(templateBench.getDelFlag());
            jobBench.setDelUserId(templateBench.getDelUserId());
            jobBench.setId(templateBench.getId());
            jobBench.setName(templateBench.getName());
            jobBench.setParentId(templateBench.getParentId());
            jobBench.setTemplateId(templateBench.getTemplateId());
            jobBench.setLabelIndex(templateBench.getLabelIndex());
            jobBench.setTenantId(templateBench.getTenantId());
            // An existing lane list is refilled in place, so the target keeps the same list
            // instance. For example, a target holding [a, b] whose source converts to [c] ends up
            // with that same list holding [c]. If the conversion yields null, the target's list is
            // replaced with null.
            if (jobBench.getLaneList() != null) {
                List<JobBench> list = convert(templateBench.getLaneList());
                if (list != null) {
                    jobBench.getLaneList().clear();
                    jobBench.getLaneList().addAll(list);
                } else {
                    jobBench.setLaneList(null);
                }
            } else {
                // With no existing list, the target only gets one when the conversion is non-null;
                // otherwise it stays null.
                List<JobBench> list = convert(templateBench.getLaneList());
                if (list != null) {
                    jobBench.setLaneList(list);
                }
            }

            // Jobs follow the same keep-or-replace rule as lanes, using the mapper fetched in the
            // constructor.
            if (jobBench.getJobList() != null) {
                List<JobBenchCustom> list = templateBenchCustomToJobBenchCustomMapper.convert(templateBench.getJobList());
                if (list != null) {
                    jobBench.getJobList().clear();
                    jobBench.getJobList().addAll(list);
                } else {
                    jobBench.setJobList(null);
                }
            } else {
                List<JobBenchCustom> list = templateBenchCustomToJobBenchCustomMapper.convert(templateBench.getJobList());
                if (list != null) {
                    jobBench.setJobList(list);
                }
            }

            return jobBench;
        }
    }
}
