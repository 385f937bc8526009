/*
 * Exposes a GET endpoint that hands the caller's removeLockKey flag to
 * NewsDataAssignService.startAssign and returns the service result wrapped as a success response.
 */
package com.drarenor.athena.semc.controller;

import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.semc.service.news.NewsDataAssignService;

import io.swagger.v3.oas.annotations.Operation;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/semc/news/data")
@RequiredArgsConstructor
public class NewsDataAssignController {
    private static final Logger log = LoggerFactory.getLogger(NewsDataAssignController.class);
    private final NewsDataAssignService newsDataAssignService;

    @Operation(summary = "公告数据初始化")
    @GetMapping("/assign")
    public ResponseEntity<?> start(@RequestParam Boolean removeLockKey) {
        return ResponseEntityWrapper.wrapperOk(newsDataAssignService.startAssign(removeLockKey));
    }
}
