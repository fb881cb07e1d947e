/*
 * Tests InputFilterMinMax on a real EditText. Each edit goes through the filter and is rejected
 * when the text it would produce is not a number between the two bounds, given in either order.
 * Edits are made through the field's Editable, so the filter sees append, insert and replace.
 */
package com.dravavel.fleettrack.utils;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputFilterMinMaxTest {

    private EditText minutesField(String min, String max) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setFilters(new InputFilter[]{new InputFilterMinMax(min, max)});
        return field;
    }

    @Test
    public void typingKeepsTheValueWithinTheBoundsInEitherOrder() {
        EditText minutes = minutesField("0", "59");
        minutes.getText().append("5");
        minutes.getText().append("9");
        minutes.getText().append("1");
        // Appending "1" would make "591", above 59, so that digit is dropped and "59" stays.
        assertEquals("59", minutes.getText().toString());

        EditText reversed = minutesField("59", "0");
        reversed.getText().append("7");
        reversed.getText().append("0");
        // Reversed bounds still mean 0 to 59: "70" is too high, so "7" stays.
        assertEquals("7", reversed.getText().toString());
    }

    @Test
    public void anEditInsideTheFieldIsCheckedAsTheFieldWouldRead() {
        EditText minutes = minutesField("0", "59");
        minutes.getText().append("5");
        minutes.getText().insert(0, "7"); // 75
        // Inserting "7" before "5" would give 75, above 59, so the insert is rejected and "5"
        // stays.
        assertEquals("5", minutes.getText().toString());
        minutes.getText().replace(0, 1, "42");
        // Replacing the single "5" with "42" gives 42, which is within range.
        assertEquals("42", minutes.getText().toString());
    }

    @Test
    public void nonNumericInputIsRejected() {
        EditText minutes = minutesField("0", "59");
        minutes.getText().append("a");
        // "a" is not a number, so it is rejected and the field stays empty.
        assertEquals("", minutes.getText().toString());
    }
}
