package com.tnkfactory.ad.cpp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;

import com.tnkfactory.tnksoft.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Test
    public void loginScreenShowsThePhoneField() {
        CommonLoginActivity activity = Robolectric.buildActivity(CommonLoginActivity.class).setup().get();
        EditText phone = activity.findViewById(R.id.com_tnk_cpp_edt_phone_number);
        assertNotNull(phone);
        assertEquals(View.VISIBLE, phone.getVisibility());
    }
}
