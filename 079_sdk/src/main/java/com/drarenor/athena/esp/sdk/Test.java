/*
 * Shows which catch clause in main handles an exception thrown from a private helper, printing a
 * distinct marker string for each handler branch.
 */
package com.drarenor.athena.esp.sdk;

import com.drarenor.athena.esp.sdk.exception.InvocationException;

public class Test {
    public static void main(String[] args) {
        try {
            Test test = new Test();
            // throwInvocationException always throws InvocationException, so the first handler below prints "123".
            test.throwInvocationException();
        } catch (InvocationException e) {
            System.out.println("123");
        } catch (Exception e) {
            if (e instanceof InvocationException) {
                System.out.println("3333");
            }else{
                // Any other exception from constructing Test or from the call prints this marker.
                System.out.println("55555");
            }
        }
    }

    private void throwInvocationException() throws Exception {
        try {
            throw new InvocationException("1", "2", "3");
        } catch (Exception e) {
            // The caller gets a new instance with the same three arguments, not the one thrown in
            // the try block.
            throw new InvocationException("1", "2", "3");
        }
    }
}
