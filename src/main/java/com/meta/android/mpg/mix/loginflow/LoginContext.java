package com.meta.android.mpg.mix.loginflow;

/**
 * State handed along the login steps of one login.
 */
public class LoginContext {
}
