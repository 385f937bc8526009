package com.drarenor.athena.semc.vo.common;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Range;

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
public class MoveFolderVo implements Serializable {

    /**
     * 文件夹id
     */
    @NotNull(message = "{NotNull.MoveFolderVo.id}" )
    private Long id;

    /**
     * 移动后文件夹在父级文件夹下顺序
     */
    @NotNull(message = "{NotNull.MoveFolderVo.folderOrder}" )
    private Integer folderOrder;

    /**
     * 层级
     */
    @NotNull(message = "{NotNull.FolderVo.level}")
    @Range(min = 1, max = 3, message = "{Range.FolderVo.level}")
    private Integer level;

    /**
     * 子文件夹
     */
    @Valid
    private List<MoveFolderChildVo> children;
}
