/*
 * Wraps a TaskWorkItemMessageModel in an event of type SUMMARY, with the acting user and the
 * locale active when the event was built, so a handler can work in the creator's language.
 */
package com.drarenor.athena.atmc.common.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.enums.EventTypeEnum;
import com.drarenor.athena.atmc.common.event.model.TaskWorkItemMessageModel;

import java.util.Locale;

import lombok.extern.slf4j.Slf4j;
import org.springframework.context.i18n.LocaleContextHolder;

@Slf4j
public class TaskWorkitemMessageEvent extends AtmcBaseEvent<TaskWorkItemMessageModel> {

    AuthoredUser authoredUser;

    /**
     * Null after the no-arg constructor unless setLocal is called.
     */
    Locale local;

    private Boolean hasException;

    public TaskWorkitemMessageEvent() {

    }

    public TaskWorkitemMessageEvent(TaskWorkItemMessageModel data, AuthoredUser authoredUser) {
        // No operator type applies here, so an empty string is passed in its place.
        super(EventTypeEnum.SUMMARY, "",data);
        this.authoredUser = authoredUser;
        // LocaleContextHolder is bound to the current thread, so the locale is captured now; a
        // handler running on another thread would otherwise read that thread's locale.
        this.local = LocaleContextHolder.getLocale();
    }

    @Override
    public AuthoredUser getAuthoredUser() {
        return authoredUser;
    }

    public Locale getLocal() {
        return local;
    }

    public void setLocal(final Locale local) {
        this.local = local;
    }

    public void setHasException(final Boolean hasException) {
        this.hasException = hasException;
    }

    public Boolean getHasException() {
        return hasException;
    }


}
