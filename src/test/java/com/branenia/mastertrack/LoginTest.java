package com.branenia.mastertrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void abreConSusCamposDeInicioDeSesion() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals("Login", login.getSupportActionBar().getTitle());
        assertNotNull((EditText) login.findViewById(R.id.txtUserID));
        assertNotNull((EditText) login.findViewById(R.id.txtPassword));
    }
}
