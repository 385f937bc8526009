/*
 * Copies a Folder's id, name, parent folder id and level into a FolderVo. One convert builds a new
 * object and the other fills one the caller passes in; as a Spring component it is injected
 * wherever FolderToFolderVoMapper is required.
 */
package com.drarenor.athena.semc.entity.common;

import com.drarenor.athena.semc.vo.common.FolderVo;

import org.springframework.stereotype.Component;

@Component
public class FolderToFolderVoMapperImpl implements FolderToFolderVoMapper {

    @Override
    public FolderVo convert(Folder arg0) {
        // Null input gives null output rather than an empty FolderVo.
        if (arg0 == null) {
            return null;
        } else {
            FolderVo folderVo = new FolderVo();
            folderVo.setId(arg0.getId());
            folderVo.setName(arg0.getName());
            folderVo.setParentFolderId(arg0.getParentFolderId());
            folderVo.setLevel(arg0.getLevel());
            return folderVo;
        }
    }

    @Override
    public FolderVo convert(Folder arg0, FolderVo arg1) {
        // With a null source the supplied target comes back unchanged. A non-null source needs a
        // non-null target.
        if (arg0 == null) {
            return arg1;
        } else {
            arg1.setId(arg0.getId());
            arg1.setName(arg0.getName());
            arg1.setParentFolderId(arg0.getParentFolderId());
            arg1.setLevel(arg0.getLevel());
            return arg1;
        }
    }

}
