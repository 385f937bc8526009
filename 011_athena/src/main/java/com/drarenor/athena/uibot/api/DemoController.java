/*
 * Exposes a single GET endpoint that builds an ExecuteContext from the request and returns
 * whatever DemoService.crete produces for it, wrapped in an OK response.
 */
package com.drarenor.athena.uibot.api;

import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.service.DemoService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Demo
 */
@RestController
@RequestMapping("/api/ai/v1/bot/demo")
public class DemoController {

  @Autowired
  private DemoService demoService;

  /**
   * The context comes only from the request; no path or query parameters are read.
   */
  @GetMapping("/all")
  public ResponseEntity<?> showAll(HttpServletRequest request) {
    ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
    return ResponseEntityWrapper.wrapperOk(demoService.crete(executeContext));
  }

}
