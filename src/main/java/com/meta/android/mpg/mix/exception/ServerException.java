/*
 * Signals a server-side failure; every constructor forwards unchanged to BaseSdkException, which
 * builds the packed code.
 */
package com.meta.android.mpg.mix.exception;

/**
 * 服务端异常
 */
public class ServerException extends BaseSdkException
{

    public ServerException( long throwErrorCode )
    {
        super( throwErrorCode );
    }

    public ServerException( String detailMessage, long throwErrorCode )
    {
        super( detailMessage, throwErrorCode );
    }

    public ServerException( String detailMessage, Throwable throwable, long throwErrorCode )
    {
        super( detailMessage, throwable, throwErrorCode );
    }

    public ServerException( Throwable throwable, long throwErrorCode )
    {
        super( throwable, throwErrorCode );
    }

    /**
     * The constant 0x4 is written into bits 16-31 of getCode as 0x40000.
     */
    @Override
    public long getMySig()
    {
        return 0x4;
    }
}
