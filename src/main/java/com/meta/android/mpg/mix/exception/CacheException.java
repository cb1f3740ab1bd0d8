/*
 * Signals a cache failure; each constructor only forwards to BaseSdkException, which builds the
 * packed error code.
 */
package com.meta.android.mpg.mix.exception;

/**
 * 存储异常
 */
public class CacheException extends BaseSdkException
{

    public CacheException( long throwErrorCode )
    {
        super( throwErrorCode );
    }

    public CacheException( String detailMessage, long throwErrorCode )
    {
        super( detailMessage, throwErrorCode );
    }

    public CacheException( String detailMessage, Throwable throwable, long throwErrorCode )
    {
        super( detailMessage, throwable, throwErrorCode );
    }

    public CacheException( Throwable throwable, long throwErrorCode )
    {
        super( throwable, throwErrorCode );
    }

    @Override
    public long getMySig()
    {
        return 0x7;
    }
}
