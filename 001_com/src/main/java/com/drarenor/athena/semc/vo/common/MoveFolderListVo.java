package com.drarenor.athena.semc.vo.common;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <p>
 *  移动文件夹前端入参
 * </p>
 *
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MoveFolderListVo implements Serializable {

    /**
     * 文件夹列表
     */
    @Valid
    @NotEmpty(message = "{NotEmpty.MoveFolderListVo.moveFolderVoList}" )
    private List<MoveFolderVo> moveFolderVoList;
}
