/*
 * Signals an authentication failure; every constructor passes straight to BaseSdkException, which
 * packs the code, the top frame's line and this class's constant into one long.
 */
package com.meta.android.mpg.mix.exception;

/**
 * 鉴权失败
 */
public class AuthException extends BaseSdkException
{

    public AuthException( long throwErrorCode )
    {
        super( throwErrorCode );
    }

    public AuthException( String detailMessage, long throwErrorCode )
    {
        super( detailMessage, throwErrorCode );
    }

    public AuthException( String detailMessage, Throwable throwable, long throwErrorCode )
    {
        super( detailMessage, throwable, throwErrorCode );
    }

    public AuthException( Throwable throwable, long throwErrorCode )
    {
        super( throwable, throwErrorCode );
    }

    /**
     * The constant 0x3 fills bits 16-31 of getCode as 0x30000.
     */
    @Override
    public long getMySig()
    {
        return 0x3;
    }
}
