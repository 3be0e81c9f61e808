/*
 * Maps each LoginError constant's ordinal to a fixed case number from 1 to 6, so switch statements
 * branch on the table rather than on raw ordinals. Each assignment is guarded on its own. A
 * constant absent at run time throws NoSuchFieldError, which is swallowed and leaves its slot at
 * 0, a value no case matches.
 */
package app.shelf2;

import app.di.LoginError;

/**
 * Table de correspondance de l'enumeration des erreurs de connexion utilisee dans les instructions switch.
 */
public abstract class LoginErrorSwitchMap {
    public static final int[] $SwitchMap$app$di$LoginError = new int[LoginError.values().length];

    static {
        try {
            $SwitchMap$app$di$LoginError[LoginError.UNAUTHORIZED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$di$LoginError[LoginError.UNKNOWN_USERNAME.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$di$LoginError[LoginError.BAD_PASSWORD.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$di$LoginError[LoginError.FORBIDDEN.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$di$LoginError[LoginError.SERVER_UNREACHABLE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$di$LoginError[LoginError.OFFLINE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
