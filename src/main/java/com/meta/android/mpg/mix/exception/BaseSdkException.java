package com.meta.android.mpg.mix.exception;

/**
 * Base of all SDK errors. getCode packs one 64-bit value: bits 48-63 count the levels of wrapped
 * SDK causes, bits 32-47 hold throwErrorCode, bits 16-31 hold getMySig, and bits 0-15 hold a line
 * number.
 */
public abstract class BaseSdkException extends Exception
{
    private long errorCode = 0;

    public BaseSdkException( long throwErrorCode )
    {
        super();
        initErrorCode( throwErrorCode );
    }

    public BaseSdkException( String detailMessage, long throwErrorCode )
    {
        super( detailMessage );
        initErrorCode( throwErrorCode );
    }

    public BaseSdkException( String detailMessage, Throwable throwable, long throwErrorCode )
    {
        super( detailMessage, throwable );
        initErrorCode( throwErrorCode );
    }

    public BaseSdkException( Throwable throwable, long throwErrorCode )
    {
        super( throwable );
        if ( throwable instanceof BaseSdkException )
        {
            // errorCode is an unsigned 64-bit integer.
            // get 'throwable' 's high 16 bit.  An receive it into 'errorCode'.
            long wrapDepth = ( ( (BaseSdkException)throwable ).errorCode >>> 48 );
            // Adds one level per wrap. For example, a cause whose top field is 0 gives 1 << 48.
            // Any throwErrorCode bits above 16 are ORed into the same field.
            wrapDepth += 1;
            this.errorCode = wrapDepth << 48;
        }

        initErrorCode( throwErrorCode );
    }

    abstract public long getMySig();

    private void initErrorCode( long throwErrorCode )
    {
        // high 32 bit is throwErrorCode, low 32 bit is lineNumber
        errorCode |= ( throwErrorCode << 32 );
        // This is the line of the top stack frame, its low 16 bits only: an unknown line (-1)
        // would set every bit above them.
        errorCode |= getStackTrace()[ 0 ].getLineNumber() & 0xffffL;

        // 16-32 bit 来自与异常的类型
        errorCode &= ( 0xffff0000L ^ 0xffffffffffffffffL );
        // getMySig runs while the base constructor is still running, so it must return a constant
        // that does not depend on subclass fields.
        errorCode |= ( getMySig() << 16 );
    }

    public long getCode()
    {
        return errorCode;
    }
}
