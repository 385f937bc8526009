/*
 * Exposes one POST endpoint that hands the locale header, optional authenticated user and request
 * body to the service, then returns a fixed success wrapper.
 */
package com.drarenor.athena.atdm.statemanagement;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atdm.statemanagement.dto.StateManagementAddCommand;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atdm/v1/stateManagement")
public class StateManagementController {

    @Autowired
    private StateManagementService stateManagementService;

    /**
     * A missing locale header fails binding before this method runs, while an absent user
     * attribute arrives as null.
     */
    @PostMapping("/generate")
    ResponseEntity<?> generateBusinessKey(@RequestHeader("locale")String locale,
                                          @RequestBody StateManagementAddCommand cmd,
                                          @RequestAttribute(value= "digi-middleware-auth-user-data", required = false) AuthoredUser currentUser){
        // Any return value is discarded; if the service throws, no success response is built.
        stateManagementService.generateBusinessKey(locale, currentUser, cmd);
        // Same reply whatever the command held.
        return ResponseEntityWrapper.wrapperOk();
    }

}
