package com.meta.android.mpg.mix.exception;

/**
 * A download failure from an unexpected error, wrapping it.
 */
public class GenericException extends BaseSdkException
{

    public GenericException( Throwable throwable, long throwErrorCode )
    {
        super( throwable, throwErrorCode );
    }

    @Override
    public long getMySig()
    {
        // A fixed signature for this exception type, apart from the error code of each throw.
        return 0x8;
    }
}
