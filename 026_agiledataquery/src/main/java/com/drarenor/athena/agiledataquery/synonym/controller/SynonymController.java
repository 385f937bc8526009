/*
 * Exposes the synonym HTTP endpoints under /restful/service/synonym, and each handler hands its
 * input straight to SynonymService with no logic of its own. JSON request bodies are unpacked into
 * service arguments. The file endpoints receive the servlet response so the service can write the
 * download into it.
 */
package com.drarenor.athena.agiledataquery.synonym.controller;

import com.drarenor.athena.agiledataquery.synonym.domain.Synonym;
import com.drarenor.athena.agiledataquery.synonym.domain.po.DeleteVo;
import com.drarenor.athena.agiledataquery.synonym.domain.po.ExportVo;
import com.drarenor.athena.agiledataquery.synonym.domain.po.PageSelectVo;
import com.drarenor.athena.agiledataquery.synonym.service.SynonymService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.constraints.NotBlank;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 同义词的接口
 */
@RestController
@CrossOrigin
@RequestMapping("/restful/service/synonym")
public class SynonymController {
    /**
     * All behaviour lives in this service, so any change to validation or persistence belongs
     * there rather than in these handlers.
     */
    @Autowired
    private SynonymService synonymService;

    /**
     * 新增或编辑同义词
     */
    @PostMapping("/creatOrUpdate")
    public Object creatOrUpdate(@RequestBody Synonym synonymVo) {
        // A null return gives the client an empty body, so success shows only as the absence of an
        // error.
        synonymService.creatOrUpdate(synonymVo);
        return null;
    }

    /**
     * Same pattern as creatOrUpdate, but it calls the service's update method, and it also answers
     * with an empty body.
     */
    @PostMapping("/update")
    public Object update(@RequestBody Synonym synonym) {
        synonymService.update(synonym);
        return null;
    }

    /**
     * 同义词的分页查询
     */
    @PostMapping("/getList")
    public Object getList(@RequestBody PageSelectVo page) throws IOException {
        // The six PageSelectVo fields are passed positionally, so their order must match the
        // parameter order of SynonymService.getList.
        return synonymService.getList(page.getProperNoun(), page.getEntityTypeName(),
                page.getTenantId(), page.getDes(), page.getPage(), page.getPageSize());
    }

    /**
     * 删除
     */
    @PostMapping("/delete")
    public Object delete(@RequestBody DeleteVo page) {
        // Both the id list and the tid from the body go to the service, so the delete is scoped by
        // that tid.
        synonymService.delete(page.getIds(), page.getTid());
        return null;
    }

    /**
     * 模板下载
     */
    @GetMapping("/templateDownload")
    public void templateDownload(HttpServletResponse httpServletResponse) {
        // The handler returns void because the service writes the file content directly into the
        // servlet response.
        synonymService.downloadTemplate(httpServletResponse);
    }

    /**
     * 上传文件
     */
    @PostMapping("/uploadData")
    public Object uploadData(MultipartFile file, HttpServletResponse response, String tenantId, HttpServletRequest request) {
        // With no binding annotations, file and tenantId are bound from the multipart form or
        // query parameters by name. The raw request and response are passed through as well.
        return synonymService.uploadData(file, response, tenantId, request);
    }

    /**
     * 下载数据
     */
    @PostMapping("/download")
    public void downLoad(HttpServletResponse response, @RequestBody ExportVo exportVo) throws IOException {
        synonymService.downloadData(response, exportVo);
    }

    /**
     * 下载错误信息
     */
    @GetMapping("/downloadError")
    public void downloadError(HttpServletResponse response, @RequestParam @NotBlank String fileName) {
        // fileName is a required query parameter, and it is marked @NotBlank.
        synonymService.downErrorData(response, fileName);
    }

    @GetMapping("/twToCn")
    public void twToCn(HttpServletRequest request, @RequestParam String tenantId) {
        // The "token" header is read as is and is null when the header is absent. The service
        // receives it together with the tenantId parameter.
        synonymService.pushOnceAllSynonym(request.getHeader("token"), tenantId);
    }
}
