package meridian.layout;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shared by the login name and password fields: a field taking focus brings up the soft keyboard,
 * and focus leaving both fields hides it.
 */
final class FieldFocusListener implements View.OnFocusChangeListener {

    final AccountView accountView;

    FieldFocusListener(final AccountView accountView) {
        this.accountView = accountView;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The input method manager is fetched again on every focus change, from the view's own
        // context.
        final InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (hasFocus) {
            // SHOW_IMPLICIT marks the request as implicit rather than explicitly asked for by the
            // user.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else if (!this.accountView.emailField.hasFocus() && !this.accountView.passwordField.hasFocus()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
