/*
 * Spring component copying id, name, parent id, level and order from a Folder into a FolderViewVo;
 * other Folder fields are skipped.
 */
package com.drarenor.athena.semc.entity.common;

import com.drarenor.athena.semc.vo.common.FolderViewVo;

import org.springframework.stereotype.Component;

@Component
public class FolderToFolderViewVoMapperImpl implements FolderToFolderViewVoMapper {

	@Override
	public FolderViewVo convert(Folder source) {
		if (source == null) {
			return null;
		}

		// A fresh target is used, so both overloads copy the same five fields.
		return convert(source, new FolderViewVo());
	}

	@Override
	public FolderViewVo convert(Folder source, FolderViewVo target) {
		// A null source returns the given target unchanged.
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
