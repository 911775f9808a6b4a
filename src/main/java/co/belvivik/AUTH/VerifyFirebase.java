/*
 * Runs phone-number verification through Firebase Authentication for an Activity and reports each
 * outcome to an onVerifyFirebaseStateChange listener. The constructor sets up firebaseAuth when
 * the app's Firebase setup passes a check. sendVerifikasiNomor then asks Firebase to text a code,
 * and its callbacks either store the verification ID or, when the SMS is detected automatically,
 * verify right away. isVerifed(String) turns a typed code plus the stored ID into a credential,
 * and onPhoneAuthReceive either signs in with it or links it to the current user. Results arrive
 * asynchronously, so callers learn the outcome from onVerifyCompleted rather than from return
 * values.
 */
package co.belvivik.AUTH;

import android.app.Activity;

import co.belvivik.GueUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;

import es.dmoral.toasty.Toasty;

import java.util.concurrent.TimeUnit;

public class VerifyFirebase {

    Activity activity;
    private FirebaseAuth firebaseAuth = null;
    /**
     * Set to true by each successful sign-in, link or phone-number update, and nothing in this
     * class resets it, so later isVerifed(String) calls return true at once.
     */
    public boolean isVerifed = false;
    /**
     * Filled only by onCodeSent, so it stays null until Firebase confirms the SMS was sent;
     * isVerifed(String) treats null as a failed send.
     */
    public String verifikasi_id;
    onVerifyFirebaseStateChange onVerifyFirebaseStateChange;

    /**
     * Rebuilt on every sendVerifikasiNomor call, so the field always refers to the callbacks of
     * the latest request.
     */
    PhoneAuthProvider.OnVerificationStateChangedCallbacks onVerificationStateChangedCallbacks;


    public VerifyFirebase(Activity activity, onVerifyFirebaseStateChange listener) {
        this.onVerifyFirebaseStateChange = listener;
        this.activity = activity;

        // Firebase is initialised only when GueUtils.checkFirebaseValid returns true; otherwise
        // firebaseAuth stays null, checkValidity returns false and sendVerifikasiNomor sends
        // nothing.
        if(GueUtils.checkFirebaseValid(activity)) {
            FirebaseApp app = FirebaseApp.initializeApp(activity);
            if (app != null) {
                FirebaseApp.initializeApp(activity);
                this.firebaseAuth = FirebaseAuth.getInstance(app);

            }
        }
    }

    /**
     * Callers should check this before sendVerifikasiNomor or isVerifed(String), because
     * onPhoneAuthReceive uses firebaseAuth without testing it for null.
     */
    protected boolean checkValidity() {
        if (firebaseAuth != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns immediately; every result of the request arrives later through the callbacks built
     * here.
     */
    protected void sendVerifikasiNomor(String nomor) {
        onVerificationStateChangedCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                // The SMS code was detected without user input; pass it on and verify right away
                Toasty.success(activity, "Kode SMS masuk terdeteksi", Toasty.LENGTH_LONG).show();
                // The listener gets the detected code first. The credential then goes through the
                // same sign-in or link path as a typed code, so onVerifyCompleted can fire a
                // second time with the final result.
                onVerifyFirebaseStateChange.onVerifyCompleted(true, phoneAuthCredential.getSmsCode());
                onPhoneAuthReceive(phoneAuthCredential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // Closes the progress dialog and reports failure with no code; the toast appears
                // only when Firebase supplied a message.
                GueUtils.removeSimpleProgressDialog();
                onVerifyFirebaseStateChange.onVerifyCompleted(false, null);


                if (e.getMessage() != null) {
                    Toasty.error(activity, "Failed : " + e.getMessage(), Toasty.LENGTH_LONG).show();

                }

            }

            @Override
            public void onCodeSent(String verifikasi, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                // Keep the verification ID so the code entered by the user can be checked later
                onVerifyFirebaseStateChange.onPhoneCodeSent();
                // onPhoneCodeSent runs before the ID is stored, so code inside that callback still
                // sees the previous ID, which is null on the first request.
                verifikasi_id = verifikasi;

                Toasty.info(activity, "Kode SMS telah dikirim", Toasty.LENGTH_LONG).show();
            }
        };

        if (firebaseAuth != null) {
            // Skipped when firebaseAuth is null. The 80 second timeout is how long Firebase waits
            // for automatic SMS retrieval.
            PhoneAuthProvider.verifyPhoneNumber(PhoneAuthOptions.newBuilder(firebaseAuth)
                    .setPhoneNumber(nomor)       // Phone number to verify
                    .setTimeout(80L, TimeUnit.SECONDS) // Timeout and unit
                    .setActivity(activity)
                    .setCallbacks(onVerificationStateChangedCallbacks)
                    .build());


        }
    }


    /**
     * Returns true only if an earlier verification already succeeded. Otherwise it starts checking
     * otpisi against the stored verification ID and returns false at once, and the real outcome
     * reaches onVerifyCompleted later. With no stored ID nothing is checked and an error toast is
     * shown.
     */
    public boolean isVerifed(String otpisi) {
        if (isVerifed) {
            return true;
        } else {

            if (verifikasi_id == null) {
                Toasty.error(activity, "Gagal mengirim SMS, silahkan coba restart aplikasi", Toasty.LENGTH_LONG).show();

            } else {
                onPhoneAuthReceive(PhoneAuthProvider.getCredential(verifikasi_id, otpisi));

            }
            return false;
        }

    }



    /**
     * Shows a progress dialog and then picks a path. With no signed-in user it signs in with the
     * credential; with a user it links the phone credential to that account.
     */
    private void onPhoneAuthReceive(PhoneAuthCredential phoneAuthCredential) {
        GueUtils.showSimpleProgressDialog(activity,"","Sedang melakukan verifikasi nomor hp",false);

        if (firebaseAuth.getCurrentUser()==null) {
            firebaseAuth.signInWithCredential(phoneAuthCredential).addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {

                    if (task.isSuccessful()) {
                        isVerifed = true;

                        // Forces a refresh of the new user's ID token; the token is read in the
                        // callback but not kept.
                        task.getResult().getUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {


                            @Override
                            public void onComplete(Task<com.google.firebase.auth.GetTokenResult> task) {
                                if (task.isSuccessful()) {
                                    task.getResult().getToken();
                                }

                            }
                        });
                        // The listener is told of success before the temporary user is deleted;
                        // delete() runs asynchronously and its result is not observed.
                        onVerifyFirebaseStateChange.onVerifyCompleted(true, null);
                        // The signed-in user was only needed to verify the number
                        firebaseAuth.getCurrentUser().delete();
                    } else {
                        // Sign in failed, display a message and update the UI
                        GueUtils.removeSimpleProgressDialog();
                        Toasty.error(activity, "Kode SMS salah atau telah kaldaluarsa", Toasty.LENGTH_LONG).show();

                        onVerifyFirebaseStateChange.onVerifyCompleted(false, null);

                    }
                }
            });

        }else {


            firebaseAuth.getCurrentUser().linkWithCredential(phoneAuthCredential).addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {

                    if (task.isSuccessful()) {
                        isVerifed = true;

                        onVerifyFirebaseStateChange.onVerifyCompleted(true, null);

                    } else {
                        // Linking failed, display a message and update the UI
                        GueUtils.removeSimpleProgressDialog();
                        // When linking fails only because the account already has a phone
                        // provider, the failure is not reported here, because the
                        // updatePhoneNumber branch below reports the outcome instead.
                        boolean alreadyLinked = task.getException() instanceof FirebaseException && "User has already been linked to the given provider.".equals(task.getException().getMessage());
                        if (!alreadyLinked) {
                            onVerifyFirebaseStateChange.onVerifyCompleted(false, null);
                        }

                        // Stays "none" for exceptions that carry no Firebase Auth error code, so
                        // those failures fall through to the final else branch.
                        String errorCode = "none";
                        if (task.getException() instanceof FirebaseAuthException) {
                            errorCode = ((FirebaseAuthException) task.getException()).getErrorCode();
                        }


                        // Each known error code gets its own toast. For example,
                        // ERROR_INVALID_VERIFICATION_CODE means the typed code did not match the
                        // one sent or has expired.
                        if (errorCode.equals("ERROR_CREDENTIAL_ALREADY_IN_USE")) {
                            Toasty.error(activity, "Nomor hp yang anda masukkan telah terhubung dengan " +
                                    "akun pengguna yang lain, silahkan coba dengan nomor hp yang berbeda.", Toasty.LENGTH_LONG).show();
                        }else if (errorCode.equals("ERROR_INVALID_VERIFICATION_CODE")) {
                            Toasty.error(activity, "Kode SMS salah atau telah kadaluarsa", Toasty.LENGTH_LONG).show();

                        }else if (errorCode.equals("TOO_MANY_ATTEMPTS_TRY_LATER")) {
                            Toasty.error(activity, "Terlalu banyak percobaan pengiriman SMS, silahkan coba lagi nanti", Toasty.LENGTH_LONG).show();

                        }else {

                            // A phone number is already linked to this user: replace it instead
                            if (task.getException() instanceof FirebaseException && task.getException().getMessage().equals("User has already been linked to the given provider.")) {
                                // Replaces the account's existing phone number with the newly
                                // verified one, and the success or failure is reported from this
                                // inner callback.
                                firebaseAuth.getCurrentUser().updatePhoneNumber(phoneAuthCredential).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {

                                        if (task.isSuccessful()) {
                                            isVerifed = true;

                                            onVerifyFirebaseStateChange.onVerifyCompleted(true, null);

                                        }else {
                                            if (task.getException().getMessage()!=null) {
                                                Toasty.error(activity, task.getException().getMessage(), Toasty.LENGTH_LONG).show();
                                            }
                                            Toasty.error(activity, "Nomor ini kemungkinan sudah digunakan oleh akun yang lain, silahkan coba dengan nomor hp yang lain.", Toasty.LENGTH_LONG).show();
                                            onVerifyFirebaseStateChange.onVerifyCompleted(false, null);

                                        }
                                    }
                                });



                            }else {
                                // Any other link failure only shows Firebase's own message,
                                // because onVerifyCompleted(false, null) was already sent above.
                                if (task.getException().getMessage()!=null) {
                                    Toasty.error(activity, task.getException().getMessage(), Toasty.LENGTH_LONG).show();
                                }


                            }

                            }
                    }
                }
            });
        }

    }
}
