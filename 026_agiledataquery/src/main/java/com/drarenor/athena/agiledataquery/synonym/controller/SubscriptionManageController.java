/*
 * REST endpoints under /restful/service/subscribe for two things managed by
 * SubscriptioManageService: entries, which are addressed by a code, and subscriptions, which are
 * created, edited, paged and deleted. The endpoints also offer lookups of users and roles used
 * when setting up a subscription. Each method forwards its input unchanged, and write operations
 * return null so their responses have no body.
 */
package com.drarenor.athena.agiledataquery.synonym.controller;

import com.drarenor.athena.agiledataquery.synonym.domain.Subscription;
import com.drarenor.athena.agiledataquery.synonym.dto.DeleteDto;
import com.drarenor.athena.agiledataquery.synonym.dto.GetSubscriptionByPageRequest;
import com.drarenor.athena.agiledataquery.synonym.service.SubscriptioManageService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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
@RequestMapping("/restful/service/subscribe")
public class SubscriptionManageController {

    private static final Logger log = LoggerFactory.getLogger(SubscriptionManageController.class);

    @Autowired
    private SubscriptioManageService subscriptioManageService;

    @PostMapping("/creatOrUpdateEntry")
    public Object creatOrUpdateEntry(@RequestBody Subscription subscription) {
        subscriptioManageService.creatOrUpdateEntry(subscription);
        return null;
    }

    @GetMapping("/getEntryDetail")
    public Object getEntryDetail(@RequestParam String code) {
        return subscriptioManageService.getEntryDetail(code);
    }

    @GetMapping("/deleteEntry")
    public Object deleteEntry(@RequestParam String code) {
        subscriptioManageService.deleteEntry(code);
        return null;
    }

    @PostMapping("/createSubscription")
    public Object createSubscribe(@RequestBody Subscription subscription) {
        subscriptioManageService.createSubscription(subscription);
        return null;
    }

    @PostMapping("/editSubscription")
    public Object editSubscription(@RequestBody Subscription subscription) {
        subscriptioManageService.editSubscription(subscription);
        return null;
    }

    @GetMapping("/getUsersInTenant")
    public Object getUsersInTenant(@RequestParam  String tenantId, @RequestParam String question) {
        return subscriptioManageService.getUsersInTenant(tenantId, question);
    }

    @GetMapping("/getRolesInTenant")
    public Object getRolesInTenant() {
        return subscriptioManageService.getRolesInTenant();
    }

    @PostMapping("/getSubscriptionPage")
    public Object getSubscriptionPage(@RequestBody GetSubscriptionByPageRequest request) {
        return subscriptioManageService.getSubscriptionPage(request);
    }

    @PostMapping("/getEntryPage")
    public Object getEntryPage(@RequestBody GetSubscriptionByPageRequest request) {
        return subscriptioManageService.getEntryPage(request);
    }

    @PostMapping("/deleteSubscription")
    public Object deleteSubscription(@RequestBody DeleteDto deleteDto) {
        // Only dtoList is taken from the DeleteDto body, and the whole list is passed on for
        // deletion in one call.
        List<Subscription> dtoList = deleteDto.getDtoList();
        subscriptioManageService.deleteSubscription(dtoList);
        return null;
    }

    @GetMapping("/querySubscription")
    public Object querySubscription() {
        return subscriptioManageService.querySubscription();
    }


}
