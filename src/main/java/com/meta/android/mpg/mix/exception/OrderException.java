/*
 * Signals an order failure; all four constructors pass their arguments to BaseSdkException as they
 * are.
 */
package com.meta.android.mpg.mix.exception;

public class OrderException extends BaseSdkException
{

    public OrderException( long throwErrorCode )
    {
        super( throwErrorCode );
    }

    public OrderException( String detailMessage, long throwErrorCode )
    {
        super( detailMessage, throwErrorCode );
    }

    public OrderException( String detailMessage, Throwable throwable, long throwErrorCode )
    {
        super( detailMessage, throwable, throwErrorCode );
    }

    public OrderException( Throwable throwable, long throwErrorCode )
    {
        super( throwable, throwErrorCode );
    }

    @Override
    public long getMySig()
    {
        return 0xd;
    }
}
