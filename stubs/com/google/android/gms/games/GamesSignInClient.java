// Stand-in for Play Games v2 GamesSignInClient: answers from PlayGames.signedIn (default: not
// signed in). The tasks always succeed, as the real ones do when the check itself works.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public final class GamesSignInClient {
    GamesSignInClient() {}

    public Task<AuthenticationResult> isAuthenticated() {
        return new Task<>(true, new AuthenticationResult(PlayGames.signedIn));
    }

    /** Interactive sign-in: there is no one to sign in here, so it answers the same. */
    public Task<AuthenticationResult> signIn() { return isAuthenticated(); }
}
