/*
 * Exposes REST endpoints under /restful/service/agiledataquery/file that save, fetch, list and
 * delete file records. Each handler checks its request input and hands it to the injected
 * IFileService, returning whatever the service returns. When a check fails, the handler throws
 * DWBusinessException with code "500" and does not call the service.
 */
package com.drarenor.athena.agiledataquery.controller;

import com.drarenor.athena.agiledataquery.model.file.FileDocument;
import com.drarenor.athena.agiledataquery.service.IFileService;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = {"/restful/service/agiledataquery/file"})
public class FileController {

	private static final Logger log = LoggerFactory.getLogger(FileController.class);

	@Autowired
	private IFileService fileService;

	@PostMapping(value = {"/save"})
	public Object save(@RequestBody FileDocument fileObj) throws DWBusinessException {
		// A body that deserializes to null is rejected here, so saveOrUpdate never receives a null
		// document.
		if (fileObj == null) {
			throw new DWBusinessException("500", "文件信息不能为空");
		}
		return fileService.saveOrUpdate(fileObj);
	}

	@GetMapping(value = {"/get"})
	public Object get(@RequestParam(required = false) String fileId, @RequestParam(required = false) String dmcId) throws DWBusinessException {
		// Either identifier is enough: a request with fileId blank but dmcId set passes, and both
		// values, including the blank one, go on to getById.
		if (StringUtils.isBlank(fileId) && StringUtils.isBlank(dmcId)) {
			throw new DWBusinessException("500", "文件id不能为空");
		}
		return fileService.getById(fileId, dmcId);
	}

	@PostMapping(value = {"/list"})
	public Object list(@RequestBody FileDocument fileObj) throws DWBusinessException {
		if (fileObj == null) {
			throw new DWBusinessException("500", "文件查询信息不能为空");
		}
		List<FileDocument> list = fileService.list(fileObj);
		return list;
	}

	@PostMapping(value = {"/delete"})
	public Object delete(@RequestBody FileDocument fileObj) throws DWBusinessException {
		// Unlike save and list, this handler passes the body to the service without a null check.
		return fileService.delete(fileObj);
	}
}
