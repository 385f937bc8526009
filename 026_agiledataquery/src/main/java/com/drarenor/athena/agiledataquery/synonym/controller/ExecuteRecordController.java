/*
 * REST endpoints under /restful/service/execute that list execution records, start a manual
 * execution and delete a job. The request body or parameter is handed straight to
 * ExecuteRecordService.
 */
package com.drarenor.athena.agiledataquery.synonym.controller;

import com.drarenor.athena.agiledataquery.synonym.domain.ExecuteRecordRequest;
import com.drarenor.athena.agiledataquery.synonym.domain.ManualExecuteRequest;
import com.drarenor.athena.agiledataquery.synonym.service.ExecuteRecordService;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@CrossOrigin
@RequestMapping("/restful/service/execute")
public class ExecuteRecordController {
    @Autowired
    private ExecuteRecordService executeRecordService;

    @PostMapping("/record/list")
    public Object list(@RequestBody ExecuteRecordRequest request) throws IOException {
        return executeRecordService.list(request);
    }

    @PostMapping("/manual")
    public Object manual(@RequestBody ManualExecuteRequest request) throws Exception {
        executeRecordService.manual(request);
        return null;
    }

    @GetMapping("/deleteJob")
    public Object deleteJob(@RequestParam String jobId) {
        executeRecordService.deleteJob(jobId);
        return null;
    }
}
