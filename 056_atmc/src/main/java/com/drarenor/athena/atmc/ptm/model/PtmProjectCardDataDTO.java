package com.drarenor.athena.atmc.ptm.model;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmProjectCardDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmProjectDTO;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.List;

/**
 * project card 数据
 * 包括 projectCard项目卡 project项目 相关用户
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class PtmProjectCardDataDTO {

    /**
     * projectCard信息
     */
    private PtmProjectCardDTO projectCard;

    /**
     * 关联用户
     */
    private List<String> relatedUsers;

    /**
     * 项目数据
     */
    private List<PtmProjectDTO> project;

    /**
     * 变动类型
     */
    private String changeType;

}
