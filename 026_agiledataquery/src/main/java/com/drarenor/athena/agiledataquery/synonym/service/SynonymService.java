/*
 * Declares synonym operations: create-or-update and update, filtered paging by tenant, app, word
 * and type, and deletion by id list. Template and data downloads write straight to the servlet
 * response. Upload takes a cover flag and has a matching error-file download. Synonyms can also be
 * mapped and batch-saved against existing lists and pushed out.
 */
package com.drarenor.athena.agiledataquery.synonym.service;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.agiledataquery.synonym.domain.EntityType;
import com.drarenor.athena.agiledataquery.synonym.domain.Synonym;
import com.drarenor.athena.agiledataquery.synonym.domain.po.ExportVo;
import com.drarenor.athena.agiledataquery.synonym.domain.po.PageVo;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.scheduling.annotation.Async;
import org.springframework.web.multipart.MultipartFile;

public interface SynonymService {
     void creatOrUpdate(Synonym synonym);

     /**
      * Returns a raw PageVo with no element type, so callers must cast the items themselves.
      */
     PageVo getList(String tenantId, String appCode, String word, String type, int pageNo, int pageSize) throws IOException;

     /**
      * 删除同义词
      * @param deleteList
      */
     void delete(List<String> deleteList, String tenantId);

     /**
      * 下载同义词模板
      * @param response
      */
     void downloadTemplate(HttpServletResponse response);

     void downloadData(HttpServletResponse response, ExportVo exportVo) throws IOException;

     JSONObject uploadData(MultipartFile file, HttpServletResponse response, String cover, HttpServletRequest httpServletRequest);

     void downErrorData(HttpServletResponse response, String fileName);

     JSONObject mapSynonym(List<Synonym> synonymList, String tenantId, List<EntityType> entityTypeList, List<Synonym> synonyms);

     Boolean pushData(List<Synonym> synonyms);

     @Async
     void pushOnceAllSynonym(String token, String tenantId);

     void update(Synonym synonym);

     /**
      * 同步数据
      * @param synonyms
      */
     JSONObject batchSave(List<Synonym> synonyms, String tenantId, List<Synonym> originSynonymList) throws IOException;

     void twToCn(String s);
}
