/*
 * Robolectric tests of the home-screen widget. They place it through the shadow AppWidgetManager,
 * configure it with MediaAppWidgetConfigureActivity, open and edit its media, and remove it. The
 * link from a widget to its media lives in the shared preferences named appwidgets, under the key
 * appwidget_<id>_key. Each check turns the drawn widget view into title, info line and percent, in
 * the same form as the list rows in MainActivityTest.
 */
package net.veltarel.android.mediamento;

import static net.veltarel.android.mediamento.TestData.book;
import static net.veltarel.android.mediamento.TestData.serie;
import static net.veltarel.android.mediamento.TestData.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class MediaAppWidgetTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
    /**
     * The same preferences file and mode that the configuration activity writes to.
     */
    private final SharedPreferences preferences = context.getSharedPreferences("appwidgets", Context.MODE_PRIVATE);

    @Test
    public void widgetShowsItsMediaOpensItAndFollowsItsEdits() {
        // A widget placed before any media exists shows the invalid item text and the
        // unexistent-media text, with no percent.
        int empty = place();
        assertEquals(context.getString(R.string.invalid_item) + "|" + context.getString(R.string.media_unexistent) + "|", shown(empty));

        store(book("Dune", 37, 120));
        // Placed once Dune exists, the widget shows it without going through configuration.
        int widget = place();
        assertEquals("Dune|Page: 37/120|30%", shown(widget));

        widgets.getViewFor(widget).performClick();
        idle();
        // The intent from the widget click is recorded on the application, not on an activity.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), opened.getComponent().getClassName());
        MediaActivity media = Robolectric.buildActivity(MediaActivity.class, opened).setup().get();
        ((TextInputLayout) media.findViewById(R.id.textInputLayoutPage)).getEditText().setText("60");
        shadowOf(media).clickMenuItem(R.id.action_save);
        idle();
        // After the save and idle, the same widget shows page 60 of 120, or 50%, so saving the
        // form redraws the widget.
        assertEquals("Dune|Page: 60/120|50%", shown(widget));
    }

    @Test
    public void configurationStoresThePickedMediaAndDrawsIt() {
        // Lost is stored second, so its id is 2, and it sorts after Dune in the alphabetic pick
        // list.
        store(book("Dune", 37, 120), serie("Lost", 2, 5, 0, 0));
        int widget = place();
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
        MediaAppWidgetConfigureActivity activity = Robolectric.buildActivity(MediaAppWidgetConfigureActivity.class, configure).setup().get();

        ListView list = activity.findViewById(R.id.listViewMedias);
        assertEquals("Lost (Series)", list.getAdapter().getItem(1));
        // Picking position 1 stores id 2 under this widget's key and draws Lost. Lost has no
        // duration, so its percent is hidden.
        shadowOf(list).performItemClick(1);

        assertEquals(2, preferences.getLong("appwidget_" + widget + "_key", -1));
        assertEquals("Lost|S02E05, Timing: 00:00|", shown(widget));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent must name the configured widget.
        assertEquals(widget, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void removingAWidgetDropsItsKey() {
        // commit writes at once, so both keys exist before the broadcast arrives.
        preferences.edit().putLong("appwidget_7_key", 2).putLong("appwidget_8_key", 1).commit();
        // The system's broadcast to the provider when the user removes widget 7
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(context, MediaAppWidgetProvider.class)).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        idle();
        // Only the removed widget's key goes; widget 8 keeps its media.
        assertFalse(preferences.contains("appwidget_7_key"));
        assertEquals(1, preferences.getLong("appwidget_8_key", -1));
    }

    private int place() {
        // Places a new widget of the provider with the appwidget layout and returns its id.
        return widgets.createWidget(MediaAppWidgetProvider.class, R.layout.appwidget);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Title, info line and percent (empty when hidden) that the widget shows. */
    private String shown(int widget) {
        View view = widgets.getViewFor(widget);
        TextView percent = view.findViewById(R.id.appWidgetPercent);
        return ((TextView) view.findViewById(R.id.appWidgetTitle)).getText() + "|" + ((TextView) view.findViewById(R.id.appWidgetInfos)).getText()
                + "|" + (percent.getVisibility() == View.VISIBLE ? percent.getText() : "");
    }
}
