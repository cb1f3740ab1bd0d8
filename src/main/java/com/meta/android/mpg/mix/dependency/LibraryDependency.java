/*
 * Lists the libraries DependencyChecker looks for, each with a display name and one or more class
 * names; any one of those classes loading proves the library is present.
 */
package com.meta.android.mpg.mix.dependency;

public enum LibraryDependency {
    GSON("Gson", "com.google.gson.Gson"),
    GLIDE("Glide", "com.bumptech.glide.Glide");

    private String[] clazz;
    private String libraryName;

    LibraryDependency(String libraryName, String... clazz) {
        this.clazz = clazz;
        this.libraryName = libraryName;
    }

    public String[] getClazz() {
        return clazz;
    }

    public String getLibraryName() {
        return this.libraryName;
    }
}
