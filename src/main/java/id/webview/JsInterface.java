/*
 * Lets a page pick a phone number from the device contacts. A constructor registers a result
 * launcher against an activity or fragment, selectContact opens the contact picker through it, and
 * the result handler reads the picked number and passes it to the stored JsKontakCallback. The
 * launcher and callback are set once per instance, so selectContact only works on an instance
 * whose constructor ran while its host could still register.
 */
package id.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import co.belvivik.GueUtils;

import es.dmoral.toasty.Toasty;

public class JsInterface {

    ActivityResultLauncher<Intent> launchSomeActivity;
    JsKontakCallback jsKontakCallback;

    /**
     * Registering for an activity result has to happen before the host reaches the STARTED state,
     * so this instance must be built during creation.
     */
    public JsInterface(AppCompatActivity activity, JsKontakCallback callback) {
        jsKontakCallback = callback;
        launchSomeActivity
                = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        onKontakisSelected(result, activity);
                    }
                });
    }

    /**
     * The context is looked up only when the result arrives, so a detached fragment yields null
     * and the handler then does nothing.
     */
    public JsInterface(Fragment fragment, JsKontakCallback callback) {

        jsKontakCallback = callback;
        launchSomeActivity
                = fragment.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        onKontakisSelected(result, fragment.getContext());
                    }
                });
    }

    /**
     * Only RESULT_OK is handled, so cancelling the picker does nothing. Exceptions while querying
     * or reading are logged, and the cursor is closed in finally either way.
     */
    private void onKontakisSelected(ActivityResult result, Context c) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            try {
                Intent data = result.getData();
                if (data != null && c != null) {
                    Uri uri = data.getData();
                    Cursor cursor = c.getContentResolver().query(uri, null, null, null, null);
                    try {
                        if (cursor.moveToFirst()) {
                            String phoneNo = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            // Drops every run of characters that are not '+' or word characters,
                            // e.g. "+62 812-3456 789" becomes "+628123456789".
                            phoneNo = phoneNo.replaceAll("[^\\+\\w]+", "");

                            if(jsKontakCallback!=null) jsKontakCallback.onKontakSelected("hasil_kontak", phoneNo);
                            else Toasty.error(c, "Gagal memilih kontak", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        GueUtils.logTryError(null, e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else if (c != null) {
                    Toasty.error(c, "Gagal mendapatkan kontak, silahkan input manual", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                GueUtils.logTryError(null, e);
            }
        }
    }

    public void selectContact() {
        Intent i = new Intent(Intent.ACTION_PICK);
        // Restricting the pick to phone items makes the returned URI a phone data row, which is
        // why the handler can read the NUMBER column from it.
        i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        launchSomeActivity.launch(i);
    }
}
