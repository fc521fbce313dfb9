// Stand-in for the runtime-permission helper (com.tbruyelle.rxpermissions2.RxPermissions), written on
// RxJava 2: permissions already granted are emitted at once, the others are asked from Android through
// a headless fragment and emitted when the user answers.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Predicate;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    // true once every permission is granted
    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).all(new Predicate<Permission>() {
            @Override
            public boolean test(Permission permission) {
                return permission.granted;
            }
        }).toObservable();
    }

    /**
     * With no permissions given, requestEach completes without emitting and request emits true,
     * because all() holds on an empty stream. The library's RxPermissions instead throws
     * IllegalArgumentException when asked for no permissions.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(new Callable<ObservableSource<Permission>>() {
            @Override
            public ObservableSource<Permission> call() {
                List<Observable<Permission>> list = new ArrayList<>();
                List<String> asked = new ArrayList<>();
                RxPermissionsFragment fragment = null;
                for (String permission : permissions) {
                    if (mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                        list.add(Observable.just(new Permission(permission, true, false)));
                    } else {
                        if (fragment == null) {
                            fragment = fragment();
                        }
                        list.add(fragment.subjectFor(permission));
                        asked.add(permission);
                    }
                }
                if (!asked.isEmpty()) {
                    fragment.request(asked.toArray(new String[0]));
                }
                return Observable.merge(list);
            }
        });
    }

    private RxPermissionsFragment fragment() {
        FragmentManager fm = mActivity.getFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        return fragment;
    }
}
