/*
 * Copies id, name, parent id, level and order of a FolderViewVo onto a Folder; counts and children
 * are not copied.
 */
package com.drarenor.athena.semc.vo.common;

import com.drarenor.athena.semc.entity.common.Folder;

import org.springframework.stereotype.Component;

@Component
public class FolderViewVoToFolderMapperImpl implements FolderViewVoToFolderMapper {

	@Override
	public Folder convert(FolderViewVo source) {
		if (source == null) {
			return null;
		}

		return convert(source, new Folder());
	}

	@Override
	public Folder convert(FolderViewVo source, Folder target) {
		// A null source returns the target untouched, while the one-argument form returns null.
		if (source == null) {
			return target;
		}

		target.setId(source.getId());
		target.setName(source.getName());
		target.setParentFolderId(source.getParentFolderId());
		target.setLevel(source.getLevel());
		target.setFolderOrder(source.getFolderOrder());

		return target;
	}
}
