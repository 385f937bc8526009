package com.drarenor.athena.atdm.log;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.enentbus.EventBase;

import javax.servlet.http.HttpServletRequest;

/**
 * Event carrying a LogRecordDTO, the request URI and an optional authored user.
 */
public class LogRecordEvent extends EventBase<LogRecordDTO> {

    private final String requestUri;

    private final AuthoredUser authoredUser;

    public LogRecordEvent(HttpServletRequest request, LogRecordDTO logRecordDTO, AuthoredUser authoredUser) {
        super("", logRecordDTO);
        // The URI is copied at construction, so handlers never need the request object later; a
        // null request gives a null URI.
        this.requestUri = request == null ? null : request.getRequestURI();
        this.authoredUser = authoredUser;
    }

    public String getRequestUri() {
        return requestUri;
    }

    public AuthoredUser getAuthoredUser() {
        return authoredUser;
    }
}
