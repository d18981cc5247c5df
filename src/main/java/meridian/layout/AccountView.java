/*
 * Builds three full-size screens in its constructor (a login form, a scrollable profile with the
 * session's links, and a centered progress spinner), but attaches only an empty ViewSwitcher to
 * itself. setUpdating drives the view. On each call it reads the organization and its session from
 * the AppConfig singleton, refreshes every label, then places the chosen screen in the switcher.
 * It adds screens lazily and evicts one child when two are already held. Button clicks reach the
 * package-private listener field through small click-listener classes. setErrorMessage stores
 * errorMessage, which reset and setUpdating copy into the error label.
 */
package meridian.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import meridian.app2.AppConfig;
import meridian.app2.Theme;
import meridian.app2.Tone;
import meridian.ids.StringIds;
import meridian.session.Organization;
import meridian.session.SessionLink;
import meridian.util.BitmapLoader;
import meridian.view.BitmapTinter;
import meridian.view.LeftAlignedButton;
import meridian.view.LinkButton;
import meridian.view.SingleLineEditText;
import meridian.view.StyledButton;
import meridian.view.UriImageView;

/**
 * The AccountView switches between an updating screen, a login screen and a user screen.
 * <ul>
 * <li>A ribbon with a label from the user's session (if any).</li>
 * <li>The User's profile picture.</li>
 * <li>The User's name.</li>
 * <li>The User's e-mail.</li>
 * <li>The Links associated with the User's session.</li>
 * <li>Create Account link (if configured on the Organization).</li>
 * <li>Forgot Password link (if configured on the Organization).</li>
 * <li>Log in.</li>
 * <li>Login name and password fields.</li>
 * <li>Log out.</li>
 * </ul>
 */
public final class AccountView extends FrameLayout {

    // STANDARD LAYOUT COMPONENTS
    private LinearLayout linksContainer;
    private UriImageView userImage;
    private TextView ribbonText;
    private TextView signInText;
    private TextView emailText;
    private TextView nameText;
    private TextView errorText;
    private LinkButton createAccountLink;
    private LinkButton forgotPasswordLink;
    /**
     * Package-private so SubmitClickListener can read both fields and clear the password after a
     * submit.
     */
    SingleLineEditText emailField;
    SingleLineEditText passwordField;
    private ScrollView userScreen;
    private LinearLayout loginScreen;
    private FrameLayout updatingScreen;
    private ViewSwitcher screenSwitcher;

    /**
     * Starts null; setErrorMessage turns a null message into an empty string, and reset and
     * setUpdating push the stored value into errorText.
     */
    private String errorMessage;

    /**
     * Starts true; setUpdating forces it back to true whenever no organization is configured,
     * whatever argument it receives.
     */
    private boolean updating = true;

    /**
     * Package-private so the click listeners can reach it; while it is null, login, logout and
     * link clicks are ignored.
     */
    AccountListener listener;

    /**
     * Constructs a new AccountView in the specified Context.
     *
     * @param context the context of the program execution.
     */
    public AccountView(Context context) {
        super(context);

        LayoutHelper layout = new LayoutHelper(context);

        // Without a config the fallback theme is used, as a null config is handled further down.
        final Theme theme = AppConfig.getInstance() != null ? AppConfig.getInstance().theme : Theme.getInstance(context);
        // Decides the title and error shadow colors, so that each shadow contrasts with its text
        // on a dark or light inner tone.
        final boolean isDark = theme.innerTone == Tone.DARK;

        // LAYOUT LOGIN SCREEN
        this.loginScreen = new LinearLayout(context);
        this.loginScreen.setOrientation(LinearLayout.VERTICAL);
        this.loginScreen.setLayoutParams(layout.createFrameParams(LayoutHelper.matchParent(), LayoutHelper.matchParent()));

        // AV TITLE
        TextView loginTitleText = new TextView(context); // Sign In
        loginTitleText.setTextSize(18.0f);
        loginTitleText.setTypeface(Typeface.DEFAULT_BOLD);
        // On a dark tone the title is white with a black shadow; otherwise it takes the theme's
        // secondary color with a white shadow.
        if (isDark) {
            loginTitleText.setTextColor(Color.WHITE);
            loginTitleText.setShadowLayer(0.5f, 0f, 1.5f, Color.BLACK);
        } else {
            loginTitleText.setTextColor(theme.secondaryColor);
            loginTitleText.setShadowLayer(0.5f, 0f, 1.5f, Color.WHITE);
        }
        loginTitleText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams loginTitleTextParams = layout.createLinearParams(LayoutHelper.matchParent(), LayoutHelper.wrapContent(), 0.0f);
        layout.applyMargins(loginTitleTextParams, 10, 10, 10, 10);
        loginTitleText.setLayoutParams(loginTitleTextParams);
        loginTitleText.setText(context.getString(StringIds.mr_sign_in));

        // AV LOGIN NAME FIELD (E.G. EMAIL)
        this.emailField = new SingleLineEditText(context, "");
        final LinearLayout.LayoutParams emailFieldParams = layout.createLinearParams(LayoutHelper.matchParent(), LayoutHelper.wrapContent(), 0.0f);
        this.emailField.setLayoutParams(layout.applyMargins(emailFieldParams, 10, 10, 10, 0));

        // AV LOGIN PASSWORD FIELD
        this.passwordField = new SingleLineEditText(context, context.getString(StringIds.mr_user_login_password));
        final LinearLayout.LayoutParams passwordFieldParams = layout.createLinearParams(LayoutHelper.matchParent(), LayoutHelper.wrapContent(), 0.0f);
        this.passwordField.setLayoutParams(layout.applyMargins(passwordFieldParams, 10, 0, 10, 10));
        // The password variation masks the typed characters.
        this.passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // FOCUS LISTENER SHARED BY BOTH FIELDS
        final FieldFocusListener focusListener = new FieldFocusListener(this);
        this.emailField.setOnFocusChangeListener(focusListener);
        this.passwordField.setOnFocusChangeListener(focusListener);

        // AV ERROR (RED)
        errorText = new TextView(context);
        errorText.setTextSize(15.0f);
        errorText.setTextColor(Color.RED);
        // The error text stays red in both tones, so only its shadow flips: white on dark, black
        // on light.
        if (isDark) {
            errorText.setShadowLayer(0.5f, 0f, 1.5f, Color.WHITE);
        } else {
            errorText.setShadowLayer(0.5f, 0f, 1.5f, Color.BLACK);
        }
        LinearLayout.LayoutParams errorTextParams = layout.createLinearParams(LayoutHelper.matchParent(), LayoutHelper.wrapContent(), 0.0f);
        errorTextParams = layout.applyMargins(errorTextParams, 30, 10, 30, 10);
        errorText.setLayoutParams(errorTextParams);
        errorText.setGravity(Gravity.CENTER);

        // AV LOGIN BUTTON
        final Button loginButton = new StyledButton(context, StringIds.mr_submit_login);
        final LinearLayout.LayoutParams loginButtonParams = layout.createLinearParams(LayoutHelper.matchParent(), 58.0f, 0.0f);
        loginButton.setLayoutParams(layout.applyMargins(loginButtonParams, 30, 20, 30, 20));
        loginButton.setOnClickListener(new SubmitClickListener(this));

        // AV LINKS
        final LinearLayout linksLayout = new LinearLayout(context);
        linksLayout.setOrientation(LinearLayout.HORIZONTAL);
        final LinearLayout.LayoutParams linksLayoutParams = layout.createLinearParams(LayoutHelper.matchParent(), LayoutHelper.wrapContent(), 0.0f);
        linksLayout.setLayoutParams(linksLayoutParams);
        this.createAccountLink = new LinkButton(context, StringIds.mr_create_account);
        // Both links have weight 1 and share the row's spare width; a link set to GONE in
        // setUpdating leaves the row to the other.
        final LinearLayout.LayoutParams createAccountLinkParams = layout.createLinearParams(LayoutHelper.wrapContent(), LayoutHelper.wrapContent(), 1.0f);
        this.createAccountLink.setLayoutParams(createAccountLinkParams);
        linksLayout.addView(this.createAccountLink);
        this.forgotPasswordLink = new LinkButton(context, StringIds.mr_forgot_pass);
        final LinearLayout.LayoutParams forgotPasswordLinkParams = layout.createLinearParams(LayoutHelper.wrapContent(), LayoutHelper.wrapContent(), 1.0f);
        this.forgotPasswordLink.setLayoutParams(forgotPasswordLinkParams);
        linksLayout.addView(this.forgotPasswordLink);

        // AV SIGN IN TEXT
        this.signInText = new TextView(context);
        this.signInText.setTextSize(15.0f);
        this.signInText.setTextColor(Color.BLACK);
        this.signInText.setGravity(Gravity.CENTER);
        final LinearLayout.LayoutParams signInTextParams = layout.createLinearParams(LayoutHelper.matchParent(), LayoutHelper.wrapContent(), 1.0f);
        this.signInText.setLayoutParams(layout.applyMargins(signInTextParams, 10, 10, 10, 10));

        // ADD COMPONENTS
        this.loginScreen.addView(loginTitleText);
        this.loginScreen.addView(this.emailField);
        this.loginScreen.addView(this.passwordField);
        this.loginScreen.addView(loginButton);
        this.loginScreen.addView(errorText);
        this.loginScreen.addView(linksLayout);
        this.loginScreen.addView(this.signInText);

        // LAYOUT USER SCREEN
        this.userScreen = new ScrollView(context);
        this.userScreen.setLayoutParams(layout.createFrameParams(LayoutHelper.matchParent(), LayoutHelper.matchParent()));
        LinearLayout userScreenContainer = new LinearLayout(context);
        userScreenContainer.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout topLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams topLayoutParams = layout.createLinearParams(LayoutHelper.matchParent(), LayoutHelper.wrapContent(), 0.0f);
        topLayoutParams = layout.applyMargins(topLayoutParams, 10, 10, 0, 0);
        topLayout.setLayoutParams(topLayoutParams);

        this.ribbonText = new TextView(context);
        // setBackground exists only from API 16; older devices get the same tinted ribbon through
        // the deprecated setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.ribbonText.setBackground(BitmapTinter.tintDrawable(BitmapLoader.loadDrawable(context, "ribbon"), theme.getPrimaryColor()));
        } else {
            this.ribbonText.setBackgroundDrawable(BitmapTinter.tintDrawable(BitmapLoader.loadDrawable(context, "ribbon"), theme.getPrimaryColor()));
        }
        // A minimum size keeps the ribbon's tinted background visible even when its text is short.
        this.ribbonText.setMinWidth(layout.toPixels(50.0f));
        this.ribbonText.setMinHeight(layout.toPixels(25.0f));
        RelativeLayout.LayoutParams ribbonTextParams = layout.createRelativeParams(LayoutHelper.wrapContent(), LayoutHelper.wrapContent());
        ribbonTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        ribbonTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.ribbonText.setLayoutParams(ribbonTextParams);

        Button logoutButton = new Button(context);
        logoutButton.setText(context.getString(StringIds.mr_logout_text));
        RelativeLayout.LayoutParams logoutButtonParams = layout.createRelativeParams(LayoutHelper.wrapContent(), LayoutHelper.wrapContent());
        logoutButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        logoutButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        logoutButton.setLayoutParams(logoutButtonParams);

        logoutButton.setOnClickListener(new LogoutClickListener(this));

        topLayout.addView(this.ribbonText);
        topLayout.addView(logoutButton);

        RelativeLayout profileLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams profileLayoutParams = layout.createLinearParams(LayoutHelper.matchParent(), LayoutHelper.wrapContent(), 0.0f);
        profileLayoutParams = layout.applyMargins(profileLayoutParams, 10, 10, 10, 10);
        profileLayout.setLayoutParams(profileLayoutParams);

        this.userImage = new UriImageView(context);
        this.userImage.setImageDrawable(BitmapLoader.loadDrawable(context, "default_user_image"));
        // A generated id is needed because textLayout is positioned RIGHT_OF this image by id.
        this.userImage.setId(LayoutHelper.nextViewId());
        RelativeLayout.LayoutParams userImageParams = layout.createRelativeParams(LayoutHelper.wrapContent(), LayoutHelper.wrapContent());
        userImageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        userImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        this.userImage.setLayoutParams(userImageParams);

        profileLayout.addView(this.userImage);

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        // setShowDividers exists only from API 11, so older devices get no dividers between the
        // name and e-mail lines.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            textLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        }
        RelativeLayout.LayoutParams textLayoutParams = layout.applyRelativeMargins(layout.createRelativeParams(LayoutHelper.wrapContent(), LayoutHelper.wrapContent()), 10, 0, 0);
        textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Anchoring both to the image's right edge and the parent's right edge stretches the text
        // column across the remaining width.
        textLayoutParams.addRule(RelativeLayout.RIGHT_OF, this.userImage.getId());
        textLayout.setLayoutParams(textLayoutParams);

        this.nameText = new TextView(context);
        this.nameText.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        this.nameText.setTextColor(Color.BLACK);
        this.nameText.setLayoutParams(layout.createLinearParams(LayoutHelper.matchParent(), LayoutHelper.wrapContent(), 1.0f));
        textLayout.addView(this.nameText);
        this.emailText = new TextView(context);
        this.emailText.setGravity(Gravity.TOP | Gravity.LEFT);
        this.emailText.setTextColor(Color.BLACK);
        this.emailText.setLayoutParams(layout.createLinearParams(LayoutHelper.matchParent(), LayoutHelper.wrapContent(), 1.0f));
        textLayout.addView(this.emailText);
        profileLayout.addView(textLayout);

        this.linksContainer = new LinearLayout(context);
        this.linksContainer.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout.LayoutParams orgLinksParams = layout.createLinearParams(LayoutHelper.matchParent(), LayoutHelper.wrapContent(), 1.0f);
        this.linksContainer.setLayoutParams(layout.applyMargins(orgLinksParams, 10, 10, 10, 10));

        userScreenContainer.addView(topLayout);
        userScreenContainer.addView(profileLayout);
        userScreenContainer.addView(this.linksContainer);

        this.userScreen.addView(userScreenContainer);

        this.updatingScreen = new FrameLayout(context);
        FrameLayout.LayoutParams updatingScreenParams = layout.createFrameParams(LayoutHelper.matchParent(), LayoutHelper.matchParent());
        updatingScreenParams.gravity = Gravity.CENTER;
        this.updatingScreen.setLayoutParams(updatingScreenParams);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        FrameLayout.LayoutParams progressBarParams = layout.createFrameParams(LayoutHelper.wrapContent(), LayoutHelper.wrapContent());
        progressBarParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(progressBarParams);

        this.updatingScreen.addView(progressBar);
        // The switcher starts with no children; setUpdating adds the screens one at a time as they
        // are first displayed.
        this.screenSwitcher = new ViewSwitcher(context);
        this.screenSwitcher.setBackgroundColor(Color.WHITE);
        // Without a config, the switcher keeps the plain white background set just above.
        if (AppConfig.getInstance() != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                this.screenSwitcher.setBackgroundDrawable(AppConfig.getInstance().theme.getPageTextureDrawable());
            } else {
                this.screenSwitcher.setBackground(AppConfig.getInstance().theme.getPageTextureDrawable());
            }
        }
        this.screenSwitcher.setLayoutParams(layout.createFrameParams(LayoutHelper.matchParent(), LayoutHelper.matchParent()));

        // Add full display Views.
        this.addView(this.screenSwitcher);
    }

    /**
     * Empties the profile section of the user screen. The image becomes null rather than the
     * default picture; setUpdating restores the default only when a session exists without an
     * image.
     */
    private void clearUserInfo() {
        if (this.ribbonText != null) {
            this.ribbonText.setText("");
            this.ribbonText.setVisibility(INVISIBLE);
        }
        if (this.userImage != null) {
            this.userImage.setImageDrawable(null);
        }
        if (this.nameText != null) {
            this.nameText.setText("");
        }
        if (this.emailText != null) {
            this.emailText.setText("");
        }
        if (this.linksContainer != null) {
            this.linksContainer.removeAllViews();
        }
    }

    /**
     * Each call re-reads the singleton, so setUpdating, which calls this many times, sees a config
     * or organization installed at any point.
     */
    private Organization getOrganization() {
        if (AppConfig.getInstance() == null || AppConfig.getInstance().organization == null) {
            return null;
        }
        return AppConfig.getInstance().organization;
    }

    /**
     * Clears the displayed user information and shows the current error message.
     */
    public final void reset() {
        // Clears only the profile; the typed login name and the link visibility are left as they
        // are.
        clearUserInfo();
        if (this.errorText != null) this.errorText.setText(this.errorMessage);
    }

    /**
     * Sets the 'message' of the error.
     *
     * @param message the message of this error.
     */
    public final void setErrorMessage(String message) {
        // Normalising null to an empty string means reset and setUpdating never write a null into
        // errorText.
        this.errorMessage = (message == null) ? "" : message;
        if (this.errorText != null) this.errorText.setText(this.errorMessage);
    }

    /**
     * Sets the callback that is notified when the user logs in, logs out
     * or selects a link.
     *
     * @param listener the callback to be associated when a click event occurs.
     */
    public final void setListener(AccountListener listener) {
        this.listener = listener;
    }

    /**
     * Refreshes the displayed information and shows the updating, user or login screen.
     *
     * @param updating whether the view is updating or in a stable state.
     */
    public final void setUpdating(boolean updating) {
        // Hides the soft keyboard on every call, so a keyboard opened from the login fields does
        // not stay over the next screen.
        final InputMethodManager imm = (InputMethodManager) this.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.screenSwitcher.getWindowToken(), 0);

        // Without an organization the view is reset, and further down the switcher is left
        // untouched; before any organization exists, no screen is shown at all.
        if (this.getOrganization() == null) {
            this.reset();
        } else {
            // Update user info
            if (this.getOrganization().getSession(this.getContext()) != null) {
                if (this.ribbonText != null) {
                    // A null or empty badge hides the ribbon with INVISIBLE, so it still takes its
                    // space in the top bar.
                    if (this.getOrganization().session.badge != null && this.getOrganization().session.badge.length() > 0) {
                        this.ribbonText.setText(this.getOrganization().session.badge);
                        this.ribbonText.setVisibility(VISIBLE);
                    } else {
                        this.ribbonText.setText("");
                        this.ribbonText.setVisibility(INVISIBLE);
                    }
                }
                if (this.userImage != null) {
                    if (this.getOrganization().session.image != null) {
                        this.userImage.setImageURI(this.getOrganization().session.image);
                    } else {
                        this.userImage.setImageDrawable(BitmapLoader.loadDrawable(this.getContext(), "default_user_image"));
                    }
                }
                if (this.nameText != null) {
                    if (this.getOrganization().session.name != null) {
                        this.nameText.setText(this.getOrganization().session.name);
                    } else {
                        this.nameText.setText("");
                    }
                }
                if (this.emailText != null) {
                    if (this.getOrganization().session.info != null) {
                        this.emailText.setText(this.getOrganization().session.info);
                    } else {
                        this.emailText.setText("");
                    }
                }

                if (this.linksContainer != null) {
                    // The link buttons are rebuilt from scratch on each call, so repeated calls
                    // never duplicate them.
                    this.linksContainer.removeAllViews();
                    if (this.getOrganization().session.links != null && this.getOrganization().session.links.size() > 0) {
                        final int size = this.getOrganization().session.links.size();

                        LayoutHelper layout = new LayoutHelper(this.getContext());

                        for (int i = 0; i < size; i++) {
                            // Each button gets its own OrganizationItemClickListener bound to this
                            // link, which forwards it to onOrganizationSelected when tapped.
                            SessionLink link = (SessionLink) this.getOrganization().session.links.get(i);

                            LeftAlignedButton leftAlignedButton = new LeftAlignedButton(this.getContext(), link.title);
                            leftAlignedButton.setLayoutParams(layout.createLinearParams(LayoutHelper.matchParent(), LayoutHelper.wrapContent(), 0.0f));
                            leftAlignedButton.setOnClickListener(new OrganizationItemClickListener(this, link));

                            this.linksContainer.addView(leftAlignedButton);
                        }
                    }
                }

            } else {
                // Clear user info
                this.clearUserInfo();
            }
            // Update organization info
            if (this.emailField != null) {
                final String identificationLabel;

                // A null or empty organization label falls back to the built-in login name string.
                if (this.getOrganization().loginNameLabel != null && this.getOrganization().loginNameLabel.length() > 0) {
                    identificationLabel = this.getOrganization().loginNameLabel;
                } else {
                    identificationLabel = this.getContext().getString(StringIds.mr_user_login_name);
                }
                this.emailField.setHint(identificationLabel);
            }
            if (this.errorText != null) this.errorText.setText(this.errorMessage);

            if (this.createAccountLink != null) {
                // A null URL hides the link with GONE, removing it from the links row entirely.
                this.createAccountLink.setLink(this.getOrganization().createAccountUrl);
                this.createAccountLink.setVisibility((this.getOrganization().createAccountUrl != null) ? VISIBLE : GONE);
            }
            if (this.forgotPasswordLink != null) {
                this.forgotPasswordLink.setLink(this.getOrganization().forgotPasswordUrl);
                this.forgotPasswordLink.setVisibility((this.getOrganization().forgotPasswordUrl != null) ? VISIBLE : GONE);
            }

            if (this.signInText != null) {
                final String signInTextLabel;

                // As with the login name label, a null or empty login text falls back to the
                // default string resource.
                if (this.getOrganization().loginText != null &&
                        this.getOrganization().loginText.length() > 0) {
                    signInTextLabel = this.getOrganization().loginText;
                } else {
                    signInTextLabel = this.getContext().getString(StringIds.mr_sign_in_text);
                }
                this.signInText.setText(signInTextLabel);
            }
        }

        // With no organization, the flag is forced to true but no screen is switched, so the
        // current display stays.
        if (this.getOrganization() == null) {
            this.updating = true;
        } else {
            this.updating = updating;
            ViewGroup displayedView;
            if (this.updating) {
                displayedView = this.updatingScreen;
            } else {
                // The user screen needs both a session and a session that is not logged out; any
                // other case shows the login form.
                if (this.getOrganization().session != null && !this.getOrganization().session.isLoggedOut()) {
                    displayedView = this.userScreen;
                } else {
                    displayedView = this.loginScreen;
                }
            }

            if (displayedView == this.updatingScreen) {
                Log.d("UA", "Showing Updating Screen");
            }
            if (displayedView == this.userScreen) {
                Log.d("UA", "User Screen");
            }
            if (displayedView == this.loginScreen) {
                Log.d("UA", "Login Screen");
            }

            // A screen that is already a child is only brought to the front, without re-adding it.
            if (this.screenSwitcher.indexOfChild(displayedView) != -1) {
                this.screenSwitcher.setDisplayedChild(this.screenSwitcher.indexOfChild(displayedView));
            } else {
                // ViewSwitcher rejects a third child, so a screen is added directly only while
                // fewer than two are held.
                if (this.screenSwitcher.getChildCount() < 2) {
                    this.screenSwitcher.addView(displayedView);
                    this.screenSwitcher.setDisplayedChild(this.screenSwitcher.indexOfChild(displayedView));
                } else {
                    // Evicts the child that is not the updating screen. With [updating, login] and
                    // the user screen wanted, updating sits at 0, so index 1 is removed, giving
                    // [updating, user]. With [login, updating], index 0 is removed. When updating
                    // is absent (-1), index 1 goes.
                    this.screenSwitcher.removeViewAt(this.screenSwitcher.indexOfChild(this.updatingScreen) > 0 ? 0 : 1);
                    this.screenSwitcher.addView(displayedView);
                    this.screenSwitcher.setDisplayedChild(this.screenSwitcher.indexOfChild(displayedView));
                }
            }
        }
    }
}
