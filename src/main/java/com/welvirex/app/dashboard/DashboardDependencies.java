/*
 * Builds a MainPresenter over a new DashboardInteractor and hands it to the activity through
 * provide, separately for NavBaseActivity and for MainActivity; an activity of neither type gets
 * nothing.
 */
package com.welvirex.app.dashboard;

import android.app.Activity;

import com.welvirex.app.MainActivity;
import com.welvirex.app.NavBaseActivity;

public class DashboardDependencies {

    public static void inject(Activity activity) {
        if (activity instanceof NavBaseActivity) {
            DashboardInteractor interactor = new DashboardInteractor();
            MainPresenter presenter = new MainPresenter(interactor,null);
            ((NavBaseActivity) activity).provide(presenter);
        }
        // This is a separate check, not an else-if, so an activity matching both types gets
        // provide called twice.
        if (activity instanceof MainActivity) {
            DashboardInteractor interactor = new DashboardInteractor();
            MainPresenter presenter = new MainPresenter(interactor,null);
            ((MainActivity) activity).provide(presenter);
        }

    }
}
