/*
 * Shows each zvalidations failure message as a long red Snackbar on the given view. Every Snackbar
 * it shows is remembered, so that the library's clear call can dismiss them all at once.
 */
package com.dalvotor.event.util;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.dalvotor.event.AppController;
import com.dalvotor.event.R;

import java.util.ArrayList;
import java.util.List;

import ua.org.zasadnyy.zvalidations.ValidationFailedRenderer;
import ua.org.zasadnyy.zvalidations.ValidationResult;

public class CustomValidationFailedRenderer implements ValidationFailedRenderer {

    private Activity mActivity;
    private View mMainView;

    /**
     * Grows by one with every error shown until clear empties it.
     */
    private List<Snackbar> mSnackbars = new ArrayList<>();

    public CustomValidationFailedRenderer(Activity aActivity, View view) {
        mActivity = aActivity;
        mMainView = view;
    }

    @Override
    public void showErrorMessage(ValidationResult validationResult) {
        Snackbar snackbar = Snackbar
                .make(mMainView, validationResult.getMessage(), Snackbar.LENGTH_LONG)
                .setAction("redo", null);

        View snackbarView = snackbar.getView();
        // The colour is read through the application's resources rather than the activity's.
        snackbarView.setBackgroundColor(AppController.getInstance().getResources().getColor(R.color.red));
        snackbar.show();
        mSnackbars.add(snackbar);
    }

    @Override
    public void clear() {
        // Dismiss all previously shown snackbars
        for (Snackbar snackbar : mSnackbars)
        {
            snackbar.dismiss();
        }
        // Emptying the list drops the references, so the same snackbars are not dismissed again on
        // the next clear.
        mSnackbars.clear();
    }
}
