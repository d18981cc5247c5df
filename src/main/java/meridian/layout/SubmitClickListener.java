/*
 * Reads the login name and password from an AccountView on a submit click and passes them to its
 * listener's onLogin.
 */
package meridian.layout;

import android.view.View;

final class SubmitClickListener implements View.OnClickListener {

    final AccountView accountView;

    SubmitClickListener(final AccountView accountView) {
        this.accountView = accountView;
    }

    @Override
    public void onClick(View view) {
        if (this.accountView.listener != null && this.accountView.emailField != null && this.accountView.passwordField != null) {
            final String name = (this.accountView.emailField.getText() != null) ? this.accountView.emailField.getText().toString() : null;
            final String password = (this.accountView.passwordField.getText() != null) ? this.accountView.passwordField.getText().toString() : null;
            // The password field is emptied before the callback, so the typed password is not left
            // on screen.
            this.accountView.passwordField.setText("");
            this.accountView.listener.onLogin(name, password);
        }
    }
}
