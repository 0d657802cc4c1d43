// Stand-in for zvalidations' Validation (the library is not served here): one check of a text
// field's content.
package ua.org.zasadnyy.zvalidations.validations;

import android.widget.TextView;

import ua.org.zasadnyy.zvalidations.ValidationResult;

public interface Validation {

    ValidationResult validate(TextView view);
}
