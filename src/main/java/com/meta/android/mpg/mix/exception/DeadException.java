package com.meta.android.mpg.mix.exception;

/**
 * The download stopped because its task had already ended.
 */
public class DeadException extends BaseSdkException
{

    public DeadException( String detailMessage, long throwErrorCode )
    {
        super( detailMessage, throwErrorCode );
    }

    @Override
    public long getMySig()
    {
        // A fixed signature for this exception type, apart from the error code of each throw.
        return 0xf;
    }
}
