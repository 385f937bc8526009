/*
 * Reads each entry directly under a source folder as JSON and passes it to the extended-field
 * service. The service call gets the name up to the first dot, the scene code and the application.
 * The combined result is written under the same file name in the target folder.
 */
package com.drarenor.athena.athenadeployer.utils;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.athenadeployer.service.ExtendFieldDataService;

import java.io.File;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 批次式处理流程文件及数据约定
 */
@Slf4j
@Service
public class BatchFileDataIntegrationUtils {

	@Autowired
	ExtendFieldDataService extendFieldDataService;

	public void batchFileDataIntegration(String sourceFolderPath,String targerFolderPath
			,String sceneCode,String application) {
		// 获取文件列表
		File sourceFile = new File(sourceFolderPath);
		File[] files = sourceFile.listFiles();
		// listFiles returns null when the path is not a readable directory, so the method logs and
		// stops.
		if (files == null) {
			log.info("{}路径下文件不存在!", sourceFolderPath);
			return;
		}
		// 循环每个文件
		for (File file : files) {
			// 获取文件名称及路径
			String wholeFileName = file.getName();
			// Cuts at the first dot, so "a.b.json" gives "a"; a name with no dot gives indexOf -1
			// and substring throws.
			String fileName = wholeFileName.substring(0, wholeFileName.indexOf("."));
			String filePath = file.getPath();
			// 读取文件内容
			JSON fileData = FileUtils.readObjectFromFullFilePath(filePath, JSON.class);
			// 调用拓展字段业务层方法
			Object composeData = extendFieldDataService.combineWithExtendFieldData(fileName, null,
			    sceneCode, fileData, application);
			// 写入文件
			String targetFilePath = targerFolderPath+wholeFileName;
			// The target path is plain concatenation, so "/out" plus "a.json" gives "/outa.json";
			// the folder path needs its trailing separator.
			FileUtils.writeObjectToJson(targetFilePath, composeData);
		}

	}
}
