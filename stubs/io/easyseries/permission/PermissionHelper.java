// Stand-in for the io.easyseries permission helper: asks Android for the runtime permissions not yet
// granted (through a headless fragment, so the activity need not forward the result) and reports every
// permission asked with its result to the callback.
package io.easyseries.permission;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionHelper {
    private static final String TAG = "io.easyseries.permission.request";
    private static final int REQUEST_CODE = 1;

    public interface Callback {
        void onResult(String[] permissions, int[] grantResults);
    }

    public static void request(FragmentActivity activity, String[] permissions, Callback callback) {
        int[] results = new int[permissions.length];
        List<String> missing = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            results[i] = ContextCompat.checkSelfPermission(activity, permissions[i]);
            if (results[i] != PackageManager.PERMISSION_GRANTED) {
                missing.add(permissions[i]);
            }
        }
        if (missing.isEmpty()) {
            callback.onResult(permissions, results);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        fragment.results = results;
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
        fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public static class RequestFragment extends Fragment {
        String[] permissions;
        int[] results;
        Callback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] asked, int[] grantResults) {
            if (callback == null) {
                return;
            }
            List<String> all = Arrays.asList(permissions);
            for (int i = 0; i < asked.length; i++) {
                results[all.indexOf(asked[i])] = grantResults[i];
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            callback.onResult(permissions, results);
        }
    }
}
