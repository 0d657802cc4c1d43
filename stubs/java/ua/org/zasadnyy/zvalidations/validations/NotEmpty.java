// Stand-in for zvalidations' NotEmpty (the library is not served here): the field must hold more
// than blanks.
package ua.org.zasadnyy.zvalidations.validations;

import android.content.Context;
import android.widget.TextView;

import ua.org.zasadnyy.zvalidations.ValidationResult;

public class NotEmpty implements Validation {

    public static NotEmpty build(Context context) {
        return new NotEmpty();
    }

    @Override
    public ValidationResult validate(TextView view) {
        boolean valid = view.getText().toString().trim().length() > 0;
        return new ValidationResult(valid, "Il campo non può essere vuoto", view);
    }
}
