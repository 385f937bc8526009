/*
 * Per-thread error context: one ErrorMessageDTO, written through ErrorMessageContextSetter, and a
 * list of ScException collected by addException. Because both live in ThreadLocals, clean must run
 * when a thread's work ends, or a reused pool thread carries the previous data.
 */
package com.drarenor.athena.sccommon.context;

import com.drarenor.athena.sccommon.exception.ScException;
import com.drarenor.athena.sccommon.pojo.bo.ErrorMessageDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ErrorMessageContext {


	/**
	 * Package-private so that ErrorMessageContextSetter can read and replace the stored DTO.
	 */
	final static ThreadLocal<ErrorMessageDTO> DATA_THREAD_LOCAL = new ThreadLocal<>();

	final static ThreadLocal<List<ScException>> EXCEPTIONS_THREAD_LOCAL = new ThreadLocal<>();

    public static ErrorMessageContextSetter setter(){
        return new ErrorMessageContextSetter();
    }

    public static void addException(ScException se){
		List<ScException> scExceptions = EXCEPTIONS_THREAD_LOCAL.get();
		// The list is created on the first add in a thread; before that getExceptions returns
		// null.
		if(Objects.isNull(scExceptions)){
			scExceptions=new ArrayList<>();
		}
		scExceptions.add(se);
		EXCEPTIONS_THREAD_LOCAL.set(scExceptions);
	}

	public static ErrorMessageDTO getData() {
		return DATA_THREAD_LOCAL.get();
	}

	public static List<ScException> getExceptions() {
		return EXCEPTIONS_THREAD_LOCAL.get();
	}

	public static void clean() {
		DATA_THREAD_LOCAL.remove();
		EXCEPTIONS_THREAD_LOCAL.remove();
	}
}
