/*
 * Signals a cancellation; all four constructors forward to BaseSdkException unchanged.
 */
package com.meta.android.mpg.mix.exception;

/**
 * 取消异常
 */
public class CancelException extends BaseSdkException
{

    public CancelException( long throwErrorCode )
    {
        super( throwErrorCode );
    }

    public CancelException( String detailMessage, long throwErrorCode )
    {
        super( detailMessage, throwErrorCode );
    }

    public CancelException( String detailMessage, Throwable throwable, long throwErrorCode )
    {
        super( detailMessage, throwable, throwErrorCode );
    }

    /**
     * If the cause is itself a BaseSdkException, its wrap depth from bits 48-63 plus one is kept
     * in the new code.
     */
    public CancelException( Throwable throwable, long throwErrorCode )
    {
        super( throwable, throwErrorCode );
    }

    /**
     * The constant 0x5 becomes 0x50000 in getCode.
     */
    @Override
    public long getMySig()
    {
        return 0x5;
    }
}
