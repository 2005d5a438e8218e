package com.melvaren.app.application;

import android.app.Application;
import android.content.Intent;

import com.melvaren.app.LocalBook;
import com.melvaren.app.SignedInShop;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The background helper the main screen starts asks for the user's info and membership config when online. */
@RunWith(RobolectricTestRunner.class)
public class MMRServiceJobTest {

    @After
    public void close() {
        LocalBook.close();
    }

    @Test
    public void refreshesUserAndMembership() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedInShop.open(app);
        while (shadowOf(app).getNextStartedService() != null) ; // what the sign-in started
        SignedInShop.handle(MMRService.class, new Intent(app, MMRService.class));
        List<String> started = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null)
            started.add(next.getComponent().getShortClassName() + " " + next.getAction());
        assertTrue(started.toString(), started.size() >= 2 && started.get(0).contains("UserService") && started.get(1).contains("UserService")
                && !started.get(0).equals(started.get(1)));
    }
}
