/*
 * Checks that tapping the second phone number starts an ACTION_CALL intent whose tel URI keeps the
 * spaces and dash exactly as written.
 */
package com.alnenex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ContactUsActivityTest extends AppTest {

    @Test
    public void tappingANumberCallsIt() {
        ContactUsActivity c = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        c.findViewById(R.id.txtPhoneNumber2).performClick();
        Intent call = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel: +49 555 0100-0", call.getData().toString());
    }
}
