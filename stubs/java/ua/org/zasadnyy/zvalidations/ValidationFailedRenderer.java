// Stand-in for zvalidations' ValidationFailedRenderer (the library is not served here): shows the
// failures Form.isValid finds, after clearing those of the previous check.
package ua.org.zasadnyy.zvalidations;

public interface ValidationFailedRenderer {

    void showErrorMessage(ValidationResult validationResult);

    void clear();
}
