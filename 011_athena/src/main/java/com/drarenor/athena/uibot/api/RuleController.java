/*
 * Returns the rules for one activity at GET /api/ai/v1/rule by looking them up through
 * ThemeMapService in the current request locale. Because the class carries @Validated, Spring
 * enforces @NotBlank on activityId and rejects a blank value before the service is called.
 */
package com.drarenor.athena.uibot.api;

import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;

import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotBlank;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Validated
@RestController
@RequestMapping("/api/ai/v1/rule")
public class RuleController {
    @Autowired
    private ThemeMapService themeMapService;

    @GetMapping("")
    public ResponseEntity<?> queryActivityRules(@NotBlank @RequestParam("activityId") String activityId) {
        // Locale.toString yields forms such as zh_CN, and the service receives the locale as that
        // plain string.
        List<Map<String, Object>> activityRules = themeMapService.getRules(activityId, LocaleContextHolder.getLocale().toString());
        return ResponseEntityWrapper.wrapperOk(activityRules);
    }
}
