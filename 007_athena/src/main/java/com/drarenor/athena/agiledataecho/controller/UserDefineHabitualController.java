/*
 * Serves a user's saved habit settings under /api/ai/agile/echo/habit. GET /user/get reads them
 * and POST /user/save stores a UserDefineHabitualDTO. Both delegate to UserDefineHabitualStorage
 * with the user taken from the request attribute digi-middleware-auth-user-data, and both wrap the
 * result in an OK response.
 */
package com.drarenor.athena.agiledataecho.controller;

import com.drarenor.athena.agiledataecho.dto.UserDefineHabitualDTO;
import com.drarenor.athena.agiledataecho.service.UserDefineHabitualStorage;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 用户的历史习惯
 */
@RestController
@RequestMapping("/api/ai/agile/echo/habit")
public class UserDefineHabitualController {

    @Autowired
    private UserDefineHabitualStorage userDefineHabitualStorage;

    /**
     * Takes no body or parameters: whose habits are returned comes only from the auth attribute,
     * which may be null because it is not required.
     */
    @GetMapping("/user/get")
    public ResponseEntity<?> getUserHabitual(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser){
        return ResponseEntityWrapper.wrapperOk(userDefineHabitualStorage.getUserHabitual(authoredUser));
    }

    /**
     * The client gets back what the storage returns from saving, not the request DTO.
     */
    @PostMapping("/user/save")
    public ResponseEntity<?> saveUserHabitual(@RequestBody UserDefineHabitualDTO userDefineHabitualDTO,
                                              @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser){
        return ResponseEntityWrapper.wrapperOk(userDefineHabitualStorage.saveUserHabitual(userDefineHabitualDTO,authoredUser));
    }
}
