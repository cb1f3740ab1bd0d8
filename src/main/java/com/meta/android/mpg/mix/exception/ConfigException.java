/*
 * Signals a configuration failure; the constructors forward to BaseSdkException, which sets the
 * packed code.
 */
package com.meta.android.mpg.mix.exception;

/**
 * 配置异常
 */
public class ConfigException extends BaseSdkException
{

    public ConfigException( long throwErrorCode )
    {
        super( throwErrorCode );
    }

    public ConfigException( String detailMessage, long throwErrorCode )
    {
        super( detailMessage, throwErrorCode );
    }

    public ConfigException( String detailMessage, Throwable throwable, long throwErrorCode )
    {
        super( detailMessage, throwable, throwErrorCode );
    }

    public ConfigException( Throwable throwable, long throwErrorCode )
    {
        super( throwable, throwErrorCode );
    }

    @Override
    public long getMySig()
    {
        return 0x3;
    }
}
