package com.melvaren.lib.modcore;

import static org.junit.Assert.assertEquals;

import com.melvaren.lib.modcore.model.Category;

import org.junit.Test;

import java.io.File;

public class SyncDataOpServiceTest extends BookFixture {

    @Test
    public void pushedExportAppliesOnAnotherBook() throws Exception {
        addCategory("饮料");
        File upload = new File(tmp.getRoot(), "push.db");
        assertEquals(0, sm.getSyncDataOpService().exportPushUpload(upload.getPath()));

        ServiceManager other = open("other.bdb");
        assertEquals(0, other.getCategoryService().findAllCategories().length);
        assertEquals(1, other.getSyncDataOpService().applyPullDownload(upload.getPath()));
        assertEquals("饮料", other.getCategoryService().findAllCategories()[0].name);
        other.close();
    }

    @Test
    public void nothingToPushUntilTheBookChangesAgain() {
        SyncDataOpService sync = sm.getSyncDataOpService();
        String upload = new File(tmp.getRoot(), "push.db").getPath();
        assertEquals(0, sync.exportPushUpload(upload));
        assertEquals(0, sync.applyPushResult(upload));
        assertEquals(0, sync.getSyncFlag());
        assertEquals(2, sync.exportPushUpload(upload));
        addCategory("零食");
        assertEquals(0, sync.exportPushUpload(upload));
    }

    private void addCategory(String name) {
        Category c = new Category();
        c.name = name;
        assertEquals(0, sm.getCategoryService().addCategory(c));
    }
}
