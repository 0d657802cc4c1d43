// Stand-in for zvalidations' Field (the library is not served here): a text field and the checks
// it must pass, in the order they were added.
package ua.org.zasadnyy.zvalidations;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import ua.org.zasadnyy.zvalidations.validations.Validation;

public class Field {

    private final EditText mView;
    private final List<Validation> mValidations = new ArrayList<>();

    private Field(EditText view) {
        mView = view;
    }

    public static Field using(EditText view) {
        return new Field(view);
    }

    public Field validate(Validation validation) {
        mValidations.add(validation);
        return this;
    }

    /**
     * Returns the first failed check, or null when the field passes them all; one message per
     * field is enough.
     */
    ValidationResult validate() {
        for (Validation validation : mValidations) {
            ValidationResult result = validation.validate(mView);
            if (!result.isValid())
                return result;
        }
        return null;
    }
}
