// Stand-in for zvalidations' Form (the library is not served here): checks all its fields and hands
// every failure to its renderer.
package ua.org.zasadnyy.zvalidations;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Form {

    private final List<Field> mFields = new ArrayList<>();
    private ValidationFailedRenderer mRenderer;

    public Form(Context context) {
    }

    public void addField(Field field) {
        mFields.add(field);
    }

    public void setValidationFailedRenderer(ValidationFailedRenderer renderer) {
        mRenderer = renderer;
    }

    /**
     * Checks every field, not only up to the first failure, so that all failures are shown.
     */
    public boolean isValid() {
        if (mRenderer != null)
            mRenderer.clear();
        boolean valid = true;
        for (Field field : mFields) {
            ValidationResult result = field.validate();
            if (result != null) {
                valid = false;
                if (mRenderer != null)
                    mRenderer.showErrorMessage(result);
            }
        }
        return valid;
    }
}
