// Stand-in for zvalidations' HasMinimumLength (the library is not served here): the field must hold
// at least the given number of characters.
package ua.org.zasadnyy.zvalidations.validations;

import android.content.Context;
import android.widget.TextView;

import ua.org.zasadnyy.zvalidations.ValidationResult;

public class HasMinimumLength implements Validation {

    private final int mMinimumLength;

    private HasMinimumLength(int minimumLength) {
        mMinimumLength = minimumLength;
    }

    public static HasMinimumLength build(Context context, int minimumLength) {
        return new HasMinimumLength(minimumLength);
    }

    @Override
    public ValidationResult validate(TextView view) {
        boolean valid = view.getText().length() >= mMinimumLength;
        return new ValidationResult(valid, "Inserisci almeno " + mMinimumLength + " caratteri", view);
    }
}
