package com.meta.android.mpg.mix.exception;

/**
 * The download stopped because its task was no longer active.
 */
public class InactiveException extends BaseSdkException
{

    public InactiveException( String detailMessage, long throwErrorCode )
    {
        super( detailMessage, throwErrorCode );
    }

    @Override
    public long getMySig()
    {
        // A fixed signature for this exception type, apart from the error code of each throw.
        return 0xe;
    }
}
