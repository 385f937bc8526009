package com.drarenor.athena.semc.vo.common;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <p>
 *  移动文件夹前端入参 <br>
 *  子文件夹
 * </p>
 *
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MoveFolderChildVo implements Serializable {

    /**
     * 文件夹id
     */
    @NotNull(message = "{NotNull.MoveFolderVo.id}" )
    private Long id;

    /**
     * 移动后父文件夹id
     */
    @NotNull(message = "{NotNull.MoveFolderVo.parentFolderId}" )
    private Long parentFolderId;

    /**
     * 移动后层级
     */
    @NotNull(message = "{NotNull.FolderVo.level}" )
    private Integer level;

    /**
     * 移动后文件夹在父级文件夹下顺序
     */
    @NotNull(message = "{NotNull.MoveFolderVo.folderOrder}" )
    private Integer folderOrder;

    /**
     * 子文件夹
     */
    @Valid
    private List<MoveFolderChildVo> children;

}
