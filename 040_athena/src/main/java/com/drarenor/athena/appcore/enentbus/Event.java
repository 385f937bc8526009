/*
 * Contract for an event: its content, its operator type and the acting user.
 */
package com.drarenor.athena.appcore.enentbus;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

public interface Event<T> {

    T getContent();

    String getOperatorType();

    AuthoredUser getAuthoredUser();
}
