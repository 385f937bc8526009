package com.drarenor.athena.knowledgegraph.filter;

import lombok.Data;

/**
 * Login details of the current request; only the application is kept.
 */
@Data
public class LoginInfo {

    private String application;
}
