/*
 * Copies id, name, parent folder id and level from a FolderVo onto a Folder, either a new one or
 * one the caller passes in.
 */
package com.drarenor.athena.semc.vo.common;

import com.drarenor.athena.semc.entity.common.Folder;

import org.springframework.stereotype.Component;

@Component
public class FolderVoToFolderMapperImpl implements FolderVoToFolderMapper {

	@Override
	public Folder convert(FolderVo folderVo) {
		if (folderVo == null) {
			return null;
		}

		Folder folder = new Folder();

		folder.setId(folderVo.getId());
		folder.setName(folderVo.getName());
		folder.setParentFolderId(folderVo.getParentFolderId());
		folder.setLevel(folderVo.getLevel());

		return folder;
	}

	@Override
	public Folder convert(FolderVo source, Folder target) {
		// With a null source the target comes back untouched; a non-null source needs a non-null
		// target.
		if (source == null) {
			return target;
		}

		target.setId(source.getId());
		target.setName(source.getName());
		target.setParentFolderId(source.getParentFolderId());
		target.setLevel(source.getLevel());

		return target;
	}
}
