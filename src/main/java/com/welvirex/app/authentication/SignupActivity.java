/*
 * Runs the email sign-up screen: it reads the email, password and display name from the form and
 * checks them locally. It then creates a Firebase account and, on success, stores the new user's
 * id, email and name in WelviRexPreferences and uploads a UserModel through the SigninPresenter.
 * The screen also has a password show/hide toggle, a link back to sign-in, and a terms line whose
 * two highlighted phrases open the terms and privacy pages in WebviewActivity. Control runs
 * registerUser, then register, then the Firebase completion callback, then onAuthSuccess, so the
 * presenter must already be set through provideSigninPresenter when that callback succeeds.
 */
package com.welvirex.app.authentication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.welvirex.app.BaseActivity;
import com.welvirex.app.R;
import com.welvirex.app.WebviewActivity;
import com.welvirex.app.authentication.model.UserModel;
import com.welvirex.app.constants.Constants;
import com.welvirex.app.location.UserLocation;
import com.welvirex.app.preferences.WelviRexPreferences;
import com.welvirex.app.spannable.ClickableSpanNoUnderline;
import com.welvirex.app.spannable.SpannableUtil;
import com.welvirex.app.utils.Utils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.Vector;
import java.util.regex.Pattern;

public class SignupActivity extends BaseActivity {
    TextView mSelectTerms;
    EditText emailEditText, displayNameText;
    EditText mPasswordField;
    Button emailSignupButton;
    Button signUpButton;
    String email, password, displayName;
    ProgressBar signupProgressBar;
    ImageView showHideIcon;
    /**
     * Set only by provideSigninPresenter; onAuthSuccess calls uploadUser on it, so it must be
     * non-null before a registration succeeds.
     */
    SigninPresenter mSigninPresenter;
    CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Created at the start of onCreate, before anything else uses it; the Firebase callback and
     * onAuthSuccess write the registration flags and the user's identity into it.
     */
    WelviRexPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        preferences  = new WelviRexPreferences(SignupActivity.this);
        AuthenticationDependencies.inject(this);
        mPasswordField = findViewById(R.id.edittext_password);
        emailEditText = findViewById(R.id.username_editText);
        mSelectTerms = findViewById(R.id.tos);
        signupProgressBar = findViewById(R.id.signup_loading_spinner);
        signUpButton = findViewById(R.id.sign_up_signin_button);
        emailSignupButton = findViewById(R.id.email_sign_up_button);
        showHideIcon = findViewById(R.id.signin_show_hide);
        displayNameText = findViewById(R.id.display_name_editText);
        // Reads mSelectTerms, so this call must stay after the findViewById calls above.
        setupTermsTextView();
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignupActivity.this, SigninActivity.class);
                startActivity(intent);
                // Finishing takes the sign-up screen off the back stack, so pressing Back from
                // sign-in does not return here.
                finish();
            }
        });
        emailSignupButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                registerUser();
            }
        });
        showHideIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle the password field between visible and masked text
                boolean isShow = mPasswordField.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                // isShow is true only when the input type is exactly the visible-password type;
                // any other value counts as masked. For example, with the masked type set, the
                // first tap gives isShow false, switches to visible and sets the icon alpha to
                // 1.0; the next tap masks the text again and dims the icon to 0.6.
                int inputType = (isShow) ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                        : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                mPasswordField.setInputType(inputType);
                float alpha = (isShow) ? 0.6f : 1.0f;
                showHideIcon.setAlpha(alpha);
            }
        });
    }

    /**
     * Copies the three fields into the instance fields and collects validation messages in a fixed
     * order: email, password, name. If any exist, only the first is shown and nothing is sent. For
     * example, an empty email and an empty name give two errors, but the toast shows only the
     * email message.
     */
    public void registerUser() {
        email = emailEditText.getText().toString();
        password = mPasswordField.getText().toString();
        displayName = displayNameText.getText().toString();
        Vector<String> errors = new Vector<String>();
        // An empty email fails here too, because the pattern needs at least one character on each
        // side of the @.
        if (isValidEmail(email) == false) {
            errors.addElement("Please Enter a Valid Email");
        }
        // Only a zero-length password is caught locally; any other rejection comes back from
        // Firebase and is toasted in register.
        if (password.equalsIgnoreCase("")) {
            errors.addElement("Please enter a Password");
        }
        if (displayName.isEmpty()) {
            errors.addElement("Please enter your name");
        }
        if (errors.size() == 0) {
            // The spinner is shown only on the submit path, and register's completion callback
            // hides it again on both success and failure.
            signupProgressBar.setVisibility(View.VISIBLE);
            register(SignupActivity.this, email, password, displayName);

        } else {
            String displayError = errors.elementAt(0);
            Toast.makeText(getApplicationContext(), displayError, Toast.LENGTH_LONG).show();
        }
    }

    public void provideSigninPresenter(SigninPresenter signinPresenter) {
        mSigninPresenter = signinPresenter;
    }

    /**
     * Starts the account creation asynchronously and returns at once; the listener runs later,
     * when the task completes. displayName is captured by the callback, so it must stay
     * effectively final.
     */
    public void register(final Context context, final String email, String password, String displayName) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                Utils.hideProgressDialog();
                if (task.isSuccessful()) {
                    // The registration flags are written before onAuthSuccess, so they are already
                    // stored when the user data is saved and uploaded.
                    preferences.setIsRegisteredUser(true);
                    preferences.setUserHasAddedProfileImage(false);
                    Utils.logAnalytics("Register", " User Registered", context);
                    onAuthSuccess(context, displayName, task.getResult().getUser());
                } else {
                    // On failure, Firebase's own exception message is shown unchanged.
                    Toast.makeText(context, task.getException().getMessage(),
                            Toast.LENGTH_SHORT).show();
                    Utils.logAnalytics("Register", " User Register Failure", context);
                }
                // Placed after both branches so the spinner stops whatever the outcome.
                if (signupProgressBar != null) {
                    signupProgressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Saves the account identity locally, updates the Firebase display name, then builds a
     * UserModel from the name and any saved location and hands it to the presenter for upload.
     */
    private void onAuthSuccess(Context context, String displayName, FirebaseUser firebaseUser) {
        String username = Utils.usernameFromEmail(firebaseUser.getEmail());
        String uid = firebaseUser.getUid();
        preferences.saveUid(uid);
        preferences.saveUserEmail(firebaseUser.getEmail());
        preferences.saveUserName(username);
        preferences.saveUserName(displayName);
        if (displayName != null)
            Utils.updateDisplayName(displayName, firebaseUser, context);
        // Stays empty when no location is saved; otherwise it joins the city, state and country
        // code with commas, for example Oakland, California, US.
        String basicUserLocation = "";
        UserLocation userLocation = preferences.getUserLocationData();
        if (userLocation != null) {
            String city = userLocation.getCity();
            String state = userLocation.getState();
            String country = userLocation.getCountryCode();
            basicUserLocation = city + ", " + state + ", " + country;
        } else {
            // A blank UserLocation is used so that the getter calls in the UserModel constructor
            // below have an object to read instead of null.
            userLocation = new UserLocation();
        }

        // First and last names are split from displayName by UserModel's companion helpers, and
        // the location fields come from userLocation, which is blank when none was saved.
        UserModel user = new UserModel(displayName, UserModel.Companion.getFirstnameForUser(displayName), UserModel.Companion.getLastnameForUser(displayName), firebaseUser.getUid(), "", firebaseUser.getEmail(), "online", basicUserLocation,
                "", "", "normal", userLocation.getCountryCode(), userLocation.getCity(), userLocation.getState(), userLocation.getCountry(), userLocation, Utils.getCurrentTimeStamp(), Utils.getCurrentTimeStamp(),
                0, false);
        // Subscribing is what starts the upload; the response string is not used here.
        mSigninPresenter.uploadUser(user).subscribe(new Consumer<String>() {
            @Override
            public void accept(String response) throws Throwable {
            }
        });

    }

    public static boolean isValidEmail(String email) {
        Pattern pattern = Pattern.compile(
                Constants.EMAIL_REGEX_PATTERN);
        return pattern.matcher(email).matches();
    }

    private void setupTermsTextView() {
        String terms = getString(R.string.tos2);
        String policy = getString(R.string.tos4);
        // accept_terms is formatted with two arguments, the terms phrase first and the policy
        // phrase second.
        String fullTerms = String.format(getString(R.string.accept_terms), terms, policy);

        int colorAccent = ContextCompat.getColor(this, R.color.colorAccent);

        int termsIndex = fullTerms.indexOf(terms);
        int termsEndIndex = termsIndex + terms.length();
        SpannableString spannableTerms = SpannableUtil.applyColorTo(fullTerms, termsIndex, termsEndIndex, colorAccent);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the clickable range.
        spannableTerms.setSpan(new ClickableSpanNoUnderline(colorAccent) {
            @Override
            public void onClick(View widget) {
                onTermsClick();
            }
        }, termsIndex, termsEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int policyIndex = fullTerms.indexOf(policy);
        int policyEndIndex = policyIndex + policy.length();
        // Passes spannableTerms rather than fullTerms, so the second colouring starts from text
        // that already carries the terms span.
        SpannableString spannableTermsAndPolicy = SpannableUtil.applyColorTo(spannableTerms, policyIndex, policyEndIndex, colorAccent);
        spannableTermsAndPolicy.setSpan(new ClickableSpanNoUnderline(colorAccent) {
            @Override
            public void onClick(View widget) {
                onPrivacyClick();
            }
        }, policyIndex, policyEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mSelectTerms.setText(spannableTermsAndPolicy, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod routes touches to the ClickableSpans; without it the highlighted
        // phrases would not respond to taps.
        mSelectTerms.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The two link handlers differ only in the string resource passed as WEB_URL.
     */
    private void onTermsClick() {
        Intent intent = new Intent(SignupActivity.this, WebviewActivity.class);
        intent.putExtra(WebviewActivity.WEB_URL, getString(R.string.terms_of_use_url));
        startActivity(intent);
    }

    private void onPrivacyClick() {
        Intent intent = new Intent(SignupActivity.this, WebviewActivity.class);
        intent.putExtra(WebviewActivity.WEB_URL, getString(R.string.privacy_url));
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear() disposes of anything held but leaves the container usable.
        if (null != mCompositeDisposable)
            mCompositeDisposable.clear();
    }

}
