/*
 * Signals a request timeout; every constructor passes its arguments to BaseSdkException, which
 * packs them into getCode.
 */
package com.meta.android.mpg.mix.exception;

public class RequestTimeoutException extends BaseSdkException
{

    public RequestTimeoutException(long throwErrorCode)
    {
        super( throwErrorCode );
    }

    public RequestTimeoutException( String detailMessage, long throwErrorCode)
    {
        super( detailMessage, throwErrorCode );
    }

    public RequestTimeoutException( String detailMessage, Throwable throwable, long throwErrorCode )
    {
        super( detailMessage, throwable, throwErrorCode );
    }

    public RequestTimeoutException( Throwable throwable, long throwErrorCode )
    {
        super( throwable, throwErrorCode );
    }

    @Override
    public long getMySig()
    {
        return 0x6;
    }
}
