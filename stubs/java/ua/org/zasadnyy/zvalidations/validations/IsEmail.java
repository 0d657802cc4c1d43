// Stand-in for zvalidations' IsEmail (the library is not served here): the field must hold an
// e-mail address.
package ua.org.zasadnyy.zvalidations.validations;

import android.content.Context;
import android.util.Patterns;
import android.widget.TextView;

import ua.org.zasadnyy.zvalidations.ValidationResult;

public class IsEmail implements Validation {

    public static IsEmail build(Context context) {
        return new IsEmail();
    }

    @Override
    public ValidationResult validate(TextView view) {
        boolean valid = Patterns.EMAIL_ADDRESS.matcher(view.getText().toString().trim()).matches();
        return new ValidationResult(valid, "Indirizzo email non valido", view);
    }
}
