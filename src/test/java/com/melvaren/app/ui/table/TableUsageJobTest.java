package com.melvaren.app.ui.table;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.melvaren.app.LocalBook;
import com.melvaren.app.SignedInShop;
import com.melvaren.lib.modcore.model.DiningTable;
import com.melvaren.lib.modcore.model.TableUsage;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract.TableUris;
import com.melvaren.lib.modservice.provider.ProviderContract.TableUsageUris;
import com.melvaren.lib.modservice.service.TableUsageOpService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * K4: a table is opened, moved to another table and released the way TableUsagePresenter asks
 * TableUsageOpService (local: TableOperator), each answered by its broadcast, the tables in use read
 * through the presenter's loader URI. The table board screen is missing, so the test stands in for it.
 */
@RunWith(RobolectricTestRunner.class)
public class TableUsageJobTest {

    private Application app;
    private Intent answer;
    private long a1, b2;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LocalBook.openShopAsOwner(app);
        ContentResolver resolver = app.getContentResolver();
        for (String name : new String[]{"A1", "B2"}) {
            DiningTable table = new DiningTable();
            table.tableName = name;
            resolver.insert(TableUris.getTablesUri(app.getPackageName()), ContentValuesConverter.diningTableToValues(table));
        }
        for (DiningTable t : CursorParser.getDiningTables(resolver.query(TableUris.getTablesUri(app.getPackageName()), null, null, null, null))) {
            if ("A1".equals(t.tableName)) a1 = t.tableID;
            if ("B2".equals(t.tableName)) b2 = t.tableID;
        }
        IntentFilter filter = new IntentFilter("action.tryLockTable");
        filter.addAction("action.changeTable");
        filter.addAction("action.releaseTable");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answer = intent;
            }
        }, filter);
    }

    @After
    public void tearDown() {
        LocalBook.close();
    }

    /** Runs the request the presenter just started; gives back its broadcast answer. */
    private Intent run() throws Exception {
        answer = null;
        SignedInShop.handle(TableUsageOpService.class, shadowOf(app).getNextStartedService());
        LocalBook.settle();
        return answer;
    }

    private List<TableUsage> inUse() {
        return CursorParser.getTableUsages(app.getContentResolver().query(
                TableUsageUris.getTableUsagesUri(app.getPackageName()), null, null, null, null));
    }

    @Test
    public void openMoveAndReleaseATable() throws Exception {
        TableUsage usage = new TableUsage();
        usage.tableID = a1;
        usage.tableName = "A1";
        usage.numOfCustomer = 4;
        TableUsageOpService.startTryLockTable(app, usage); // tryOpenTable
        Intent opened = run();
        assertTrue(opened.getStringExtra("extra.result.desc"), opened.getBooleanExtra("extra.result", false));
        assertEquals(1, inUse().size());
        assertEquals(a1, inUse().get(0).tableID);
        assertEquals(4, inUse().get(0).numOfCustomer);

        // the same table again: refused, still one in use
        TableUsageOpService.startTryLockTable(app, usage);
        Intent again = run();
        assertFalse(again.getBooleanExtra("extra.result", true));
        assertEquals("开台失败", again.getStringExtra("extra.result.desc"));

        TableUsageOpService.startChangeTable(app, a1, b2); // tryChangeTable
        assertTrue(run().getBooleanExtra("extra.result", false));
        assertEquals(b2, inUse().get(0).tableID);

        // a table nobody sits at cannot be moved
        TableUsageOpService.startChangeTable(app, a1, b2);
        Intent refused = run();
        assertFalse(refused.getBooleanExtra("extra.result", true));
        assertEquals("换桌失败", refused.getStringExtra("extra.result.desc"));

        TableUsageOpService.startReleaseTableWithManifest(app, b2, null); // releaseTable
        Intent released = run();
        assertTrue(released.getBooleanExtra("extra.result", false));
        assertEquals(b2, ((TableUsage) released.getParcelableExtra("extra.tableUsage")).tableID);
        assertEquals(0, inUse().size());
    }
}
