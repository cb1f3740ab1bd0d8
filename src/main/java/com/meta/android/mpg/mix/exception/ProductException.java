/*
 * Signals a product failure; every constructor forwards unchanged to BaseSdkException, which
 * builds the packed code.
 */
package com.meta.android.mpg.mix.exception;

public class ProductException extends BaseSdkException
{

    public ProductException( long throwErrorCode )
    {
        super( throwErrorCode );
    }

    public ProductException( String detailMessage, long throwErrorCode )
    {
        super( detailMessage, throwErrorCode );
    }

    public ProductException( String detailMessage, Throwable throwable, long throwErrorCode )
    {
        super( detailMessage, throwable, throwErrorCode );
    }

    public ProductException( Throwable throwable, long throwErrorCode )
    {
        super( throwable, throwErrorCode );
    }

    /**
     * The constant 0xc becomes 0xc0000 in bits 16-31 of getCode.
     */
    @Override
    public long getMySig()
    {
        return 0xc;
    }
}
