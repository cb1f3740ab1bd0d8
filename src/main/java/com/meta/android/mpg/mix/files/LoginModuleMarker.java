/*
 * Empty interface with no members; implementing it adds no methods or behavior.
 */
package com.meta.android.mpg.mix.files;

public interface LoginModuleMarker {
}
