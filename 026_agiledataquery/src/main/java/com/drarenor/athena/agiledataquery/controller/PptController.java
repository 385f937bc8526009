/*
 * Exposes endpoints for saving, reading, listing and deleting PPT documents under
 * /restful/service/agiledataquery/ppt. Each endpoint validates its input and then delegates to the
 * injected IPptService, whose result is returned as the response. Validation failures are thrown
 * as DWBusinessException with code "500" rather than returned. The upload endpoint stands apart:
 * it calls no service and answers with a plain-text summary.
 */
package com.drarenor.athena.agiledataquery.controller;

import com.drarenor.athena.agiledataquery.model.ppt.PptDocument;
import com.drarenor.athena.agiledataquery.service.IPptService;
import com.drarenor.athena.agiledataquery.utils.AthenaUtils;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.io.IOException;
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
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * PPT文档保存、列表、编辑
 */
@RestController
@RequestMapping("/restful/service/agiledataquery/ppt")
public class PptController {

    private static final Logger log = LoggerFactory.getLogger(PptController.class);

    @Autowired
    private IPptService pptService;

    /**
     * 保存PPT文档
     */
    @PostMapping("/save")
    public Object save( @RequestBody PptDocument pptObj) throws DWBusinessException {
        // With a required @RequestBody, Spring normally refuses a request without a body before
        // this method runs, so this check is a second guard. The object is passed unchanged to
        // saveOrUpdate.
        if (pptObj == null) {
            throw new DWBusinessException("500", "ppt信息不能为空");
        }
        return pptService.saveOrUpdate(pptObj);
    }



    /**
     * 获取PPT文档
     */
    @GetMapping("/get")
    public Object get(@RequestParam  String pptId) throws DWBusinessException {
        if (StringUtils.isBlank(pptId)) {
            throw new DWBusinessException("500", "pptId不能为空");
        }
        return pptService.getById(pptId);
    }

    /**
     * PPT文档列表
     */
    @PostMapping("/list")
    public Object list(@RequestBody  PptDocument pptObj) throws DWBusinessException {
        if (pptObj == null) {
            throw new DWBusinessException("500", "ppt查询信息不能为空");
        }

        // The query object itself acts as the filter: it is passed whole to the service, and the
        // resulting list is returned as is.
        List<PptDocument> list = pptService.list(pptObj);
        return list;
    }

    /**
     * 删除PPT文档和对应文档
     */
    @PostMapping("/delete")
    public Object delete(@RequestBody PptDocument pptObj) throws DWBusinessException {
        String pptId = pptObj.getPptId();
        String docId = pptObj.getPptDocId();
        // Both ids must be non-blank, and either blank one raises the same error, so a request
        // with a pptId but no pptDocId is rejected.
        if (StringUtils.isBlank(pptId) || StringUtils.isBlank(docId)) {
            throw new DWBusinessException("500", "pptId不能为空");
        }
        return pptService.delete(pptId,docId);
    }




    @PostMapping(value = "/upload", consumes = "multipart/form-data")
    public String uploadTwoFiles(@RequestPart("file1") MultipartFile file1,
                                 @RequestPart("file2") MultipartFile file2) {
        // Both parts are required by @RequestPart, so a missing part fails before this method
        // runs. An attached but zero-length file instead gets this text reply, not an exception.
        if (file1.isEmpty() || file2.isEmpty()) {
            return "文件不能为空";
        }

        try {
            // 文件流1
            file1.getInputStream();
            // 文件流2
            file2.getInputStream();

            // The reply lists each file's original name and byte size; for example, a 2048-byte
            // a.pptx appears as "a.pptx (2048 bytes)".
            return "收到文件1: " + file1.getOriginalFilename() + " (" + file1.getSize() + " bytes)\n" +
                    "收到文件2: " + file2.getOriginalFilename() + " (" + file2.getSize() + " bytes)";
        } catch (IOException e) {
            // An IOException from opening either stream is reported in the text body instead of
            // being thrown.
            return "文件处理失败: " + e.getMessage();
        }
    }



    /**
     * 设置系统默认的PPT模板
     * @return 操作结果
     */
    @GetMapping("/setDefaultSystemPpt")
    public Object setDefaultSystemPpt() throws DWBusinessException {
        // 从请求上下文中获取tenantId和userId
        String tenantId = AthenaUtils.getTenantId();
        // tenantId and userId come from the request context through AthenaUtils, not from request
        // parameters, so the call only succeeds for a request carrying that context with both
        // values non-blank.
        String userId = AthenaUtils.getUserId();
        if (StringUtils.isBlank(tenantId) || StringUtils.isBlank(userId)) {
            throw new DWBusinessException("500", "无法获取用户上下文信息");
        }
        
        return pptService.setDefaultSystemPpt(tenantId, userId);
    }

}
