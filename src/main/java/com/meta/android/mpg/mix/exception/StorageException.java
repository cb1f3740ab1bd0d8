/*
 * Signals a storage failure; every constructor forwards unchanged to BaseSdkException, which
 * composes the packed code.
 */
package com.meta.android.mpg.mix.exception;

/**
 * 存储异常
 */
public class StorageException extends BaseSdkException
{

    public StorageException( long throwErrorCode )
    {
        super( throwErrorCode );
    }

    public StorageException( String detailMessage, long throwErrorCode )
    {
        super( detailMessage, throwErrorCode );
    }

    public StorageException( String detailMessage, Throwable throwable, long throwErrorCode )
    {
        super( detailMessage, throwable, throwErrorCode );
    }

    public StorageException( Throwable throwable, long throwErrorCode )
    {
        super( throwable, throwErrorCode );
    }

    @Override
    public long getMySig()
    {
        return 0x1;
    }
}
