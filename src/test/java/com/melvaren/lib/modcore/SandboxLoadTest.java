package com.melvaren.lib.modcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import com.melvaren.lib.modcore.model.Category;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The library loads again inside a Robolectric sandbox (another class loader) and stores for real there. */
@RunWith(RobolectricTestRunner.class)
public class SandboxLoadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void bookOpensAndStoresInsideTheSandbox() {
        assertNotSame(ClassLoader.getSystemClassLoader(), ServiceManager.class.getClassLoader());
        ServiceManager sm = ServiceManager.open(new File(tmp.getRoot(), "book.bdb").getPath(), 100);
        assertNotNull(sm);
        Category c = new Category();
        c.name = "饮料";
        assertEquals(0, sm.getCategoryService().addCategory(c));
        assertEquals(1, sm.getCategoryService().findAllCategories().length);
        sm.close();
    }
}
