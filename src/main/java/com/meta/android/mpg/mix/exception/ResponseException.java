/*
 * Signals a response failure; each constructor forwards unchanged to BaseSdkException, which
 * builds the packed error code.
 */
package com.meta.android.mpg.mix.exception;

public class ResponseException extends BaseSdkException
{
    public ResponseException( long throwErrorCode )
    {
        super( throwErrorCode );
    }

    public ResponseException( String detailMessage, long throwErrorCode )
    {
        super( detailMessage, throwErrorCode );
    }

    public ResponseException( String detailMessage, Throwable throwable, long throwErrorCode )
    {
        super( detailMessage, throwable, throwErrorCode );
    }

    public ResponseException( Throwable throwable, long throwErrorCode )
    {
        super( throwable, throwErrorCode );
    }

    /**
     * The constant 0xa becomes 0xa0000 in bits 16-31 of getCode.
     */
    @Override
    public long getMySig()
    {
        return 0xa;
    }
}
