package app.di;

/**
 * An activity that the session tells when a sign-in ends: every object in the session's listener
 * list (AuthSession.target) is a ShelfActivity, whose shelf is shown again for the signed-in
 * account.
 */
public interface ShelfListener {
}
