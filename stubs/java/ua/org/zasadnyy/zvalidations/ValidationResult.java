// Stand-in for zvalidations' ValidationResult (the library is not served here): the outcome of one
// check of one field, with the message to show when it failed and the field's view.
package ua.org.zasadnyy.zvalidations;

import android.widget.TextView;

public class ValidationResult {

    private final boolean mValid;
    private final String mMessage;
    private final TextView mView;

    public ValidationResult(boolean valid, String message, TextView view) {
        mValid = valid;
        mMessage = message;
        mView = view;
    }

    public boolean isValid() {
        return mValid;
    }

    public String getMessage() {
        return mMessage;
    }

    public TextView getView() {
        return mView;
    }
}
