/*
 * Signals a permission failure; each constructor forwards unchanged to BaseSdkException, which
 * builds the packed error code.
 */
package com.meta.android.mpg.mix.exception;

public class PermissionException extends BaseSdkException
{

    public PermissionException( long throwErrorCode )
    {
        super( throwErrorCode );
    }

    public PermissionException( String detailMessage, long throwErrorCode )
    {
        super( detailMessage, throwErrorCode );
    }

    public PermissionException( String detailMessage, Throwable throwable, long throwErrorCode )
    {
        super( detailMessage, throwable, throwErrorCode );
    }

    public PermissionException( Throwable throwable, long throwErrorCode )
    {
        super( throwable, throwErrorCode );
    }

    /**
     * The constant 0xd fills bits 16-31 of getCode as 0xd0000.
     */
    @Override
    public long getMySig()
    {
        return 0xd;
    }
}
