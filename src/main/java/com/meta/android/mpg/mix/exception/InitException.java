/*
 * Signals an initialization failure; the constructors forward to BaseSdkException.
 */
package com.meta.android.mpg.mix.exception;

/**
 * 初始化异常
 */
public class InitException extends BaseSdkException
{

    public InitException( long throwErrorCode )
    {
        super( throwErrorCode );
    }

    public InitException( String detailMessage, long throwErrorCode )
    {
        super( detailMessage, throwErrorCode );
    }

    public InitException( String detailMessage, Throwable throwable, long throwErrorCode )
    {
        super( detailMessage, throwable, throwErrorCode );
    }

    /**
     * Wrapping a BaseSdkException whose wrap depth is 0 sets depth 1, which is 0x1000000000000 in
     * the code.
     */
    public InitException( Throwable throwable, long throwErrorCode )
    {
        super( throwable, throwErrorCode );
    }

    /**
     * The constant 0x2 fills bits 16-31 as 0x20000.
     */
    @Override
    public long getMySig()
    {
        return 0x2;
    }
}
