/*
 * Returns the form for a preset activity that is clicked when starting a project. The handler
 * builds an ExecuteContext from the request and marks it as a task-detail page for the performer
 * with the path's tmActivityId. It then passes only that context to StartProjectPageService and
 * returns the result with an OK status.
 */
package com.drarenor.athena.uibot.api;

import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.service.StartProjectPageService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 发起项目页面控制器
 */
@RestController
@RequestMapping("/api/ai/v1/bot/")
public class StartProjectController {

    @Autowired
    private StartProjectPageService pageService;

    /**
     * 点击预设任务获取任务信息
     */
    @GetMapping("template/preset-activity/show/{tmActivityId}")
    public ResponseEntity<?> startProject(HttpServletRequest request, @PathVariable("tmActivityId") String tmActivityId) {
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        // The activity id reaches the service only through this context, because
        // createPresetActivityTemplateForm takes no other argument.
        executeContext.appendPageInfo("task-detail", null,tmActivityId, "performer", false);
        return ResponseEntityWrapper.wrapperOk(this.pageService.createPresetActivityTemplateForm(executeContext));
    }

}
