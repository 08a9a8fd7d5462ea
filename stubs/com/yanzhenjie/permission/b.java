// Stand-in for the permission library's (AndPermission) entry class, under the obfuscated name com.yanzhenjie.permission.b
// that MyDeviceActivity and UserInfoActivity call: checks and requests runtime permissions through the platform.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class b {

    /** What a(Context, List) was last given; its role cannot be told from the callers, so it is only kept. */
    public static List<String> denied;

    /** True when every permission is granted. */
    public static boolean a(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean b(Context context, String... permissions) {
        return a(context, permissions);
    }

    public static void a(Context context, List<String> permissions) {
        denied = permissions;
    }

    public static Request b(Activity activity) {
        return new Request(activity);
    }

    /** The chain b(activity).c().a(permissions...).a(onGranted).b(onDenied).start(). */
    public static class Request {
        private final Activity activity;
        private String[] permissions = new String[0];
        private a_2<List<String>> granted;
        private a_2<List<String>> deniedCallback;

        Request(Activity activity) {
            this.activity = activity;
        }

        public Request c() {
            return this;
        }

        public Request a(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Request a(a_2<List<String>> granted) {
            this.granted = granted;
            return this;
        }

        public Request b(a_2<List<String>> denied) {
            this.deniedCallback = denied;
            return this;
        }

        /** All granted: the granted callback runs at once; otherwise the platform asks the user. */
        public void start() {
            if (b.a(activity, permissions)) {
                granted.a(Arrays.asList(permissions));
                return;
            }
            ResultFragment fragment = new ResultFragment();
            fragment.request = this;
            activity.getFragmentManager().beginTransaction().add(fragment, "permission").commitAllowingStateLoss();
        }

        void onResult(String[] permissions, int[] grantResults) {
            List<String> grantedList = new ArrayList<>();
            List<String> deniedList = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                (grantResults[i] == PackageManager.PERMISSION_GRANTED ? grantedList : deniedList).add(permissions[i]);
            }
            if (deniedList.isEmpty()) {
                granted.a(grantedList);
            } else {
                deniedCallback.a(deniedList);
            }
        }
    }

    /** A view-less fragment that makes the platform request and receives its result. */
    public static class ResultFragment extends Fragment {
        Request request;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(request.permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            request.onResult(permissions, grantResults);
        }
    }
}
