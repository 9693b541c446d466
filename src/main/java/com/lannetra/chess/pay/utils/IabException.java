/*
 * Checked exception that carries an IabResult. The constructors that take an int and a message
 * wrap them in a new IabResult first. Every constructor ends in the one taking a result and a
 * cause, so the result's message always becomes the exception message.
 */
package com.lannetra.chess.pay.utils;

public class IabException extends Exception  {
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IAB result (error) that this exception signals. */
    public IabResult getResult() { return mResult; }
}
