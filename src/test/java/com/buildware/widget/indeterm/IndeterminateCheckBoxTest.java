package com.buildware.widget.indeterm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IndeterminateCheckBoxTest {

    @Test
    public void threeStatesAndTheirChanges() {
        IndeterminateCheckBox box = new IndeterminateCheckBox(RuntimeEnvironment.getApplication());
        List<Boolean> states = new ArrayList<>();
        box.setOnStateChangedListener((checkBox, state) -> states.add(state));

        box.setIndeterminate(true);   // some selected: null, not checked
        assertFalse(box.isChecked());
        box.toggle();                 // select all from "some": checked
        assertTrue(box.isChecked());
        box.setChecked(true);         // no change, no call
        box.toggle();                 // select none
        box.setIndeterminate(true);
        box.setChecked(false);        // leaves the indeterminate state
        box.setIndeterminate(false);  // stays unchecked, no call
        box.setOnStateChangedListener(null);
        box.setChecked(true);         // no listener, no call

        assertEquals(Arrays.asList(null, true, false, null, false), states);
    }
}
