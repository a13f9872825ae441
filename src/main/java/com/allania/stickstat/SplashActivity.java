/*
 * Splash screen that signs the user in anonymously when no user is signed in, then loads the
 * contents. On success it opens the main screen and finishes. isSignedIn must run before
 * signInAnonymously, because it is what assigns auth. The push SDK is initialised on every
 * creation, after sign-in or loading has been started.
 */
package com.allania.stickstat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.onesignal.OneSignal;
import com.onesignal.debug.LogLevel;

import loader.ContentsLoader;

/**
 * Loads the contents, after authentication, on a splash screen.
 */
public class SplashActivity extends AppCompatActivity {
  public FirebaseAuth auth;

  /**
   * An IllegalStateException from the loader shows a toast and is then rethrown, wrapped with its
   * message.
   */
  private synchronized void loadContents(Context context) {
    try {
      new ContentsLoader().load(context, (loaded) -> onContentsLoaded(context, loaded));
    } catch (IllegalStateException e) {
      Toast.makeText(getApplicationContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
      throw new RuntimeException("contents.json file has some issues: " + e.getMessage(), e);
    }
  }

  /**
   * On success it moves to MainActivity and finishes the splash; on failure the splash stays open.
   * A toast is shown in both cases.
   */
  private void onContentsLoaded(Context context, Boolean successfullyLoadedContents) {
    int toastStringId;

    if (successfullyLoadedContents) {
      startActivity(new Intent(SplashActivity.this, MainActivity.class));
      finish();
      toastStringId = R.string.refreshed;
    } else {
      toastStringId = R.string.something_wrong;
    }
    Toast.makeText(context, toastStringId, Toast.LENGTH_LONG).show();
  }

  private void onSignInSuccess(AuthResult authResult) {
    loadContents(getApplicationContext());
  }

  /**
   * A failed sign-in only shows a toast; contents are not loaded.
   */
  private void onSignInFailure(Exception e) {
    Toast.makeText(getApplicationContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);

    if (!isSignedIn()) {
      signInAnonymously();
    } else {
      loadContents(getApplicationContext());
    }

    // Verbose SDK logging
    OneSignal.getDebug().setLogLevel(LogLevel.VERBOSE);

    // Initialize the SDK with its app id
    OneSignal.initWithContext(SplashActivity.this, "YOUR_APP_ID");
  }

  /**
   * Also stores the FirebaseAuth instance in auth as a side effect, which signInAnonymously
   * depends on.
   */
  public boolean isSignedIn() {
    return (auth = FirebaseAuth.getInstance()).getCurrentUser() != null;
  }

  public void signInAnonymously() {
    // Connecting to Firebase
    auth.signInAnonymously()
      .addOnSuccessListener((result) -> onSignInSuccess(result))
      .addOnFailureListener((e) -> onSignInFailure(e));
  }
}
