/*
 * Signals a data failure; every constructor forwards unchanged to BaseSdkException, which composes
 * the code returned by getCode.
 */
package com.meta.android.mpg.mix.exception;

/**
 * 数据异常
 */
public class DataException extends BaseSdkException
{

    public DataException( long throwErrorCode )
    {
        super( throwErrorCode );
    }

    public DataException( String detailMessage, long throwErrorCode )
    {
        super( detailMessage, throwErrorCode );
    }

    public DataException( String detailMessage, Throwable throwable, long throwErrorCode )
    {
        super( detailMessage, throwable, throwErrorCode );
    }

    public DataException( Throwable throwable, long throwErrorCode )
    {
        super( throwable, throwErrorCode );
    }

    /**
     * The constant 0x9 becomes 0x90000 in bits 16-31 of the error code.
     */
    @Override
    public long getMySig()
    {
        return 0x9;
    }
}
