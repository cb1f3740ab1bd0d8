package com.meta.android.mpg.mix.exception;

/**
 * Network failures. Wrapping another SDK exception adds one to the depth field in the code.
 */
public class NetworkException extends BaseSdkException
{

    public NetworkException( long throwErrorCode )
    {
        super( throwErrorCode );
    }

    public NetworkException( String detailMessage, long throwErrorCode )
    {
        super( detailMessage, throwErrorCode );
    }

    public NetworkException( String detailMessage, Throwable throwable, long throwErrorCode )
    {
        super( detailMessage, throwable, throwErrorCode );
    }

    public NetworkException( Throwable throwable, long throwErrorCode )
    {
        super( throwable, throwErrorCode );
    }

    /**
     * Constant written into bits 16-31 of getCode: 0x13 gives 0x130000, apart from the 0xd of
     * order and permission errors.
     */
    @Override
    public long getMySig()
    {
        return 0x13;
    }
}
