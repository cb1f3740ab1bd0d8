/*
 * Signals a login failure; every constructor forwards to BaseSdkException, which packs the given
 * code, the top frame's line and this constant into a long.
 */
package com.meta.android.mpg.mix.exception;

public class LoginException extends BaseSdkException
{

    public LoginException( long throwErrorCode )
    {
        super( throwErrorCode );
    }

    public LoginException( String detailMessage, long throwErrorCode )
    {
        super( detailMessage, throwErrorCode );
    }

    public LoginException( String detailMessage, Throwable throwable, long throwErrorCode )
    {
        super( detailMessage, throwable, throwErrorCode );
    }

    public LoginException( Throwable throwable, long throwErrorCode )
    {
        super( throwable, throwErrorCode );
    }

    /**
     * The constant 0xb is written into bits 16-31 as 0xb0000.
     */
    @Override
    public long getMySig()
    {
        return 0xb;
    }
}
