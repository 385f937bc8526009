/*
 * Converts solution plans between ApplicationConfig documents, the business object and the DTOs by
 * copying same-name properties with Hutool BeanUtil. Every method returns null for null input.
 */
package com.drarenor.athena.convertor.assembly;

import cn.hutool.core.bean.BeanUtil;

import com.drarenor.athena.bo.assembly.SolutionPlan;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanBaseDTO;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanDetailDTO;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanListDTO;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanSaveDTO;
import com.drarenor.athena.mongodb.domain.application.ApplicationConfig;

import java.util.List;
import java.util.stream.Collectors;

/**
 * 解决方案在文档、业务对象与 DTO 之间的转换（同名字段复制）
 */
public class SolutionConvertor {

    public static final SolutionConvertor INSTANCE = new SolutionConvertor();

    public SolutionPlan toBO(ApplicationConfig entity) {
        return entity == null ? null : BeanUtil.copyProperties(entity, SolutionPlan.class);
    }

    public ApplicationConfig toEntity(SolutionPlan solution) {
        return solution == null ? null : BeanUtil.copyProperties(solution, ApplicationConfig.class);
    }

    public SolutionPlanListDTO entityToListDTO(ApplicationConfig entity) {
        return entity == null ? null : BeanUtil.copyProperties(entity, SolutionPlanListDTO.class);
    }

    public List<SolutionPlanListDTO> entitySetToListDTO(List<ApplicationConfig> entities) {
        // A null list gives null rather than an empty list. Each element goes through
        // entityToListDTO, so a null element becomes a null entry.
        return entities == null ? null : entities.stream().map(this::entityToListDTO).collect(Collectors.toList());
    }

    public SolutionPlanDetailDTO toDto(SolutionPlan solution) {
        return solution == null ? null : BeanUtil.copyProperties(solution, SolutionPlanDetailDTO.class);
    }

    public SolutionPlanBaseDTO saveDTOToBaseDTO(SolutionPlanSaveDTO saveDTO) {
        return saveDTO == null ? null : BeanUtil.copyProperties(saveDTO, SolutionPlanBaseDTO.class);
    }
}
