/*
 * Shows an editable profile form. onCreateView fills first name, last name, birthday and email
 * from the static User.USER when it exists, and registers both name fields with a zvalidations
 * Form that requires them to be non-empty. Focus changes copy the name text back into User.USER,
 * and the birthday field opens a date picker. Name edits, and picked dates while User.USER exists,
 * store a fresh random number under "random" in the "settings" preferences. getmFormSignup returns
 * the Form for callers to validate, and it is null until onCreateView has run.
 */
package com.dalvotor.event.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.dalvotor.event.R;
import com.dalvotor.event.model.User;
import com.dalvotor.event.util.CustomValidationFailedRenderer;
import com.dalvotor.event.view.EditTextView;
import com.dalvotor.event.view.FontButton;

import java.util.Random;

import ua.org.zasadnyy.zvalidations.Field;
import ua.org.zasadnyy.zvalidations.Form;
import ua.org.zasadnyy.zvalidations.validations.NotEmpty;

public class ProfileFragment extends Fragment {

    static final String TAG = "ProfileFragment";

    private SharedPreferences sharedPref;
    /**
     * Static, so it is shared by every instance, and each instance's onCreate replaces it. The
     * listeners set up in onCreateView write through it, so onCreate must run before they fire.
     */
    private static SharedPreferences.Editor editor;
    private EditTextView firstname, lastname, birth, email, password, repeatPassword, location, username;
    private FontButton registrati;
    private User.user user;
    private Form mFormSignup;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (sharedPref == null) {
            sharedPref = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
            editor = sharedPref.edit();
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_profile, container, false);


        firstname = (EditTextView) v.findViewById(R.id.firstname);
        lastname = (EditTextView) v.findViewById(R.id.lastname);
        birth = (EditTextView) v.findViewById(R.id.birth);
        email = (EditTextView) v.findViewById(R.id.email);
        // Without a current user the fields keep whatever the layout gives them.
        if (User.USER != null) {
            firstname.setText(User.USER.getFirstName());
            lastname.setText(User.USER.getLastName());
            birth.setText(User.USER.getBirthday());
            email.setText(User.USER.getEmail());
        }

        mFormSignup = new Form(getActivity());
        View coordinatorLayout = v.findViewById(R.id.myCoordinatorLayout);
        // Validation failures are shown by the custom renderer, which is handed the coordinator
        // layout.
        mFormSignup.setValidationFailedRenderer(new CustomValidationFailedRenderer(getActivity(), coordinatorLayout));
        mFormSignup.addField(Field.using(firstname)
                .validate(NotEmpty.build(getActivity())));
        mFormSignup.addField(Field.using(lastname)
                .validate(NotEmpty.build(getActivity())));

        firstname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                // The focus flag is ignored, so the model gets the current text both when focus
                // arrives and when it leaves.
                if (User.USER != null) User.USER.setFirstName(firstname.getText().toString());
            }
        });

        firstname.addTextChangedListener(new TextWatcher() {
            // Captured once, when the watcher is built after the prefill above, so it holds the
            // name as it was when the view was created.
            String first = firstname.getText().toString();

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Compared with the original text, not the previous keystroke. For example, with
                // "Ann" at start, typing "Anna" writes a value, while deleting back to "Ann"
                // writes nothing.
                if (!first.equals(s.toString())) {
                    // nextInt(1000) yields 0 to 999, so the new value can equal the old one.
                    editor.putInt("random", new Random().nextInt(1000)).apply();
                }
            }

        });

        lastname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                if (User.USER != null) User.USER.setLastName(lastname.getText().toString());
            }
        });

        lastname.addTextChangedListener(new TextWatcher() {
            String last = lastname.getText().toString();

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the first name, against the last name captured at view creation.
                if (!last.equals(s.toString())) {
                    editor.putInt("random", new Random().nextInt(1000)).apply();
                }
            }

        });

        birth.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            String year, month, day;

            @Override
            public void onFocusChange(View view, boolean b) {
                // The dialog opens only when the field gains focus, not when it loses it.
                if (view.hasFocus()) {
                    if (!birth.getText().toString().equals("")) {
                        // Expects day/month/year separated by slashes, the format onDateSet
                        // writes. For example, "5/3/1992" gives day 5, month 3 and year 1992.
                        year = birth.getText().toString().split("/")[2];
                        month = birth.getText().toString().split("/")[1];
                        day = birth.getText().toString().split("/")[0];
                    } else {
                        // An empty field starts the picker at 1 January 1990.
                        year = "1990";
                        month = "1";
                        day = "1";
                    }
                    // The month is reduced by one when passed in, because DatePickerDialog counts
                    // months from zero.
                    DatePickerDialog dp = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // monthOfYear is zero-based, so picking March gives 2, which is
                            // written as "/3/".
                            birth.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + (year));
                            if (User.USER != null) {
                                User.USER.setBirthday(birth.getText().toString());
                                editor.putLong("random", new Random().nextInt(1000)).apply();
                            }
                            // Dropping focus lets the next tap gain focus again and reopen the
                            // picker.
                            birth.clearFocus();
                        }
                    }, Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
                    dp.show();
                }
            }
        });

        // With no key listener the keyboard cannot edit the text, so the birthday changes only
        // through the picker.
        birth.setKeyListener(null);


        return v;
    }

    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Returns the Form built in onCreateView, with its two NotEmpty name fields.
     */
    public Form getmFormSignup() {
        return mFormSignup;
    }
}
