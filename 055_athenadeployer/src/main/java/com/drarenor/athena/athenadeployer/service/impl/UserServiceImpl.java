/*
 * Logs a user in by passing the name and password to IAMService.drarenorLogin; logIn returns null
 * once that call returns.
 */
package com.drarenor.athena.athenadeployer.service.impl;

import com.drarenor.athena.athenadeployer.config.ModuleConfig;
import com.drarenor.athena.athenadeployer.domain.User;
import com.drarenor.athena.athenadeployer.dto.user.UserLoginDTO;
import com.drarenor.athena.athenadeployer.service.IAMService;
import com.drarenor.athena.athenadeployer.service.UserService;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Slf4j
public class UserServiceImpl implements UserService {

    @Autowired
    private ModuleConfig moduleConfig;
    @Autowired
    private IAMService iamService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public User logIn(UserLoginDTO userDTO) {
        // Any exception from the IAM call propagates, and the transactional setting rolls back on
        // it.
        iamService.drarenorLogin(userDTO.getName(), userDTO.getPassword());
        return null;
    }
}
