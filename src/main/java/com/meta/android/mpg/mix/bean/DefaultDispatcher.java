/*
 * Adds nothing to CallbackHelper; it is a concrete type that carries the protected dispatch
 * helpers.
 */
package com.meta.android.mpg.mix.bean;

public class DefaultDispatcher extends CallbackHelper {
}
