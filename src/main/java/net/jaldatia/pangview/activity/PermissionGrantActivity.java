/*
 * Asks the user for read access to external storage: the agree button sends the request and the
 * disagree button simply goes back. ButterKnife binds the button field and both click handlers in
 * onCreate, and the returned Unbinder is released in onDestroy. The system's answer arrives in
 * onRequestPermissionsResult: a grant closes the screen, while a denial shows a snackbar that
 * stays up, whose action opens this app's system settings page.
 */
package net.jaldatia.pangview.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import net.jaldatia.pangview.R;

/**
 * Permission Check Dialog Activity
 */
public class PermissionGrantActivity extends AppCompatActivity {

    /**
     * Ties the request to its answer; onRequestPermissionsResult acts only on this code.
     */
    private static final int REQUEST_PERMISSION = 100;

    /**
     * Held from onCreate until onDestroy.
     */
    private Unbinder unbinder;

    /**
     * Filled by the binding class; also used as the anchor view for both snackbars.
     */
    @BindView(R.id.agreeButton) Button agree;

    @OnClick(R.id.disagreeButton)
    public void disagree(){
        // Declining closes the screen the same way as the back key, without setting a result.
        onBackPressed();
    }

    @OnClick(R.id.agreeButton)
    public void agree(){
        requestExternalStoragePermission();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permissiongrant);
        // Binding has to follow setContentView, because the buttons are looked up in the inflated
        // layout.
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        // Unbinding before super.onDestroy clears the button field and both click listeners.
        unbinder.unbind();
        super.onDestroy();
    }

    private void requestExternalStoragePermission() {
        // Show the rationale first if the system asks for it.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // LENGTH_INDEFINITE keeps the explanation on screen instead of timing out; the request
            // is sent only when OK is tapped.
            Snackbar.make(agree, R.string.need_permission,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(PermissionGrantActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    REQUEST_PERMISSION);
                            // The screen stays until the user answers, so a denial can still
                            // show its snackbar here. The branch below does the same.
                        }
                    }).show();
        } else {
            // No rationale needed; request the storage permission directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION:
                // Storage permission denied: point the user to the app settings.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(agree, "SD 카드 접근 권한을 확인해주세요. 설정 > 애플리케이션 관리자 > 놈팽이 만화책 뷰어 > 권한 > 저장공간", Snackbar.LENGTH_INDEFINITE)
                            .setAction("설정 하러 가기", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the app-details settings screen for this package,
                                    // addressed as "package:" plus the package name. NEW_TASK
                                    // starts it in its own task, and NO_HISTORY and
                                    // EXCLUDE_FROM_RECENTS keep it out of the back stack and the
                                    // recents list.
                                    Intent intent = new Intent();
                                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    startActivity(intent);
                                }
                            })
                            .show();
                } else {
                    // Granted: back to the library.
                    onBackPressed();
                }
                break;
            default:
                break;
        }
    }
}
