/*
 * Signals an update failure; all four constructors forward their arguments to BaseSdkException.
 */
package com.meta.android.mpg.mix.exception;

public class UpdateException extends BaseSdkException
{
    public UpdateException( long throwErrorCode )
    {
        super( throwErrorCode );
    }

    public UpdateException( String detailMessage, long throwErrorCode )
    {
        super( detailMessage, throwErrorCode );
    }

    public UpdateException( String detailMessage, Throwable throwable, long throwErrorCode )
    {
        super( detailMessage, throwable, throwErrorCode );
    }

    public UpdateException( Throwable throwable, long throwErrorCode )
    {
        super( throwable, throwErrorCode );
    }

    /**
     * Decimal 16 is 0x10, which puts 0x100000 into bits 16-31 of getCode.
     */
    @Override
    public long getMySig()
    {
        return 16;
    }
}
