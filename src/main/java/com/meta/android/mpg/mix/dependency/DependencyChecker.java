/*
 * Checks at run time which libraries listed in LibraryDependency can be loaded. It returns an
 * empty string when all of them load. Otherwise it returns a message naming each missing library;
 * with both missing, the result is 缺少以下依赖库: Gson Glide.
 */
package com.meta.android.mpg.mix.dependency;

public class DependencyChecker {

    public static String getMissingLibraries() {
        LibraryDependency[] libraryDependencies = LibraryDependency.values();
        StringBuilder sb = new StringBuilder();

        for(LibraryDependency libraryDependency : libraryDependencies){
            if(!isAnyClassPresent(libraryDependency.getClazz())){
                if(sb.length() == 0)
                    sb.append("缺少以下依赖库:");

                sb.append(" ").append(libraryDependency.getLibraryName());
            }
        }

        return sb.toString();
    }



    private static boolean isClassPresent(String clazz){
        try{
            Class.forName(clazz);
            return true;
        } catch (ClassNotFoundException ex){
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * A library counts as present if any one of its class names loads; a null array counts as
     * missing.
     */
    private static boolean isAnyClassPresent(String[] clazzSet) {
        if(clazzSet != null){
            for(String clazz : clazzSet){
                if(isClassPresent(clazz)){
                    return true;
                }
            }
        }

        return false;
    }
}
