package com.melvaren.app.ui.table;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.ui.main.ManifestFragment;
import com.melvaren.app.ui.product.ChooseProductActivity;
import com.melvaren.lib.modcore.model.DiningTable;
import com.melvaren.lib.modcore.model.TableUsage;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.provider.ProviderContract.TableUris;
import com.melvaren.lib.modservice.provider.ProviderContract.TableUsageUris;
import com.melvaren.lib.modservice.service.TableUsageOpService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * K4: on the table board (桌台 on the manifest tab) a table is opened for 4, moved to another table, ordered for
 * and released; TableUsageOpService (local: TableOperator) answers each, and the board shows the tables in use.
 */
@RunWith(RobolectricTestRunner.class)
public class TableUsageJobTest {

    private Application app;
    private TableBoardActivity board;
    private ListView rows;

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
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ManifestFragment tab = ManifestFragment.newInstance(false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab, "manifests").commitNow();
        tab.getView().findViewById(R.id.manifest_table_board_tv).performClick();
        board = Robolectric.buildActivity(TableBoardActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        rows = board.findViewById(R.id.table_board_lv);
        LocalBook.waitFor("the tables", () -> rows.getAdapter().getCount() == 2);
    }

    @After
    public void tearDown() {
        LocalBook.close();
    }

    private void choose(String table) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((String) rows.getAdapter().getItem(i)).startsWith(table)) rows.performItemClick(null, i, i);
        }
    }

    /**
     * Runs the request the board just started. The service announces the change for the whole provider; Android hands
     * that to the observers of every path under it, Robolectric only to the provider root's, so it is passed on to the
     * table usages' path here.
     */
    private void run() throws Exception {
        SignedInShop.handle(TableUsageOpService.class, shadowOf(app).getNextStartedService());
        app.getContentResolver().notifyChange(TableUsageUris.getContentUri(app.getPackageName()), null);
    }

    /** Taps the action; runs the request it started; waits for the answer's toast. */
    private void act(int action, String answer) throws Exception {
        board.findViewById(action).performClick();
        run();
        LocalBook.waitFor(answer, () -> answer.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void openMoveOrderAndReleaseATable() throws Exception {
        choose("A1");
        ((EditText) board.findViewById(R.id.table_board_customer_et)).setText("4");
        act(R.id.table_board_open_tv, "开台成功");
        LocalBook.shows(board, "A1 使用中 4人", "B2 空闲");

        // the same table again: refused
        act(R.id.table_board_open_tv, "开台失败");

        board.findViewById(R.id.table_board_change_tv).performClick();
        rows.performItemClick(null, 1, 1);
        run();
        LocalBook.shows(board, "A1 空闲", "B2 使用中 4人");

        choose("B2");
        board.findViewById(R.id.table_board_order_tv).performClick();
        Intent order = shadowOf(app).getNextStartedActivity();
        assertEquals(ChooseProductActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("B2", ((TableUsage) order.getParcelableExtra("extra.tableUsage")).tableName);

        act(R.id.table_board_release_tv, "清台成功");
        LocalBook.shows(board, "A1 空闲", "B2 空闲");
    }
}
