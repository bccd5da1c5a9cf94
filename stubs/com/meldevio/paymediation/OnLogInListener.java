// Stand-in for the pay-mediation module's third-party sign-in callback: the result is the
// signed-in account's code.
package com.meldevio.paymediation;

public interface OnLogInListener {

    void onLogInResult(String result);
}
