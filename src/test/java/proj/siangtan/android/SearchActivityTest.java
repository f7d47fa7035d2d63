/*
 * Robolectric tests for SearchActivity, launched each time with the same extras and differing only
 * in category. They check which panels each category shows and that entries whose text equals an
 * extra start highlighted. They also check that a tap moves the highlight within one layout only,
 * and what the search and up menu items put in the result. The entry and assertHighlighted helpers
 * read FlowLayout children as TextViews and judge the highlight by text colour and tag.
 */
package proj.siangtan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import proj.siangtan.android.widget.FlowLayout;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Every extra is filled, so a category that ignores some of them, such as "important", shows
     * by its result which ones it drops. setup() runs the activity through create, start, resume
     * and visible before any menu item is clicked.
     */
    private SearchActivity launch(String category) {
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .putExtra("category", category)
                .putExtra("label", "工程")
                .putExtra("title", "道路")
                .putExtra("way", "邀请招标")
                .putExtra("info", "采购公告")
                .putExtra("source", "湘潭")
                .putExtra("day", "近一周");
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /**
     * Matches by exact text and casts every child to TextView, so any other view type in the
     * layout throws ClassCastException. No match fails the test rather than returning null.
     */
    private TextView entry(Activity activity, int layoutId, String text) {
        FlowLayout layout = activity.findViewById(layoutId);
        for (int i = 0; i < layout.getChildCount(); i++) {
            TextView view = (TextView) layout.getChildAt(i);
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError(text + " not in layout");
    }

    private void assertHighlighted(TextView view, boolean highlighted) {
        // A highlighted entry has the primary colour; any other entry is dark gray.
        int primary = view.getResources().getColor(R.color.colorPrimary);
        assertEquals(highlighted ? primary : Color.DKGRAY, view.getCurrentTextColor());
        // Robolectric's native Paint drops the fake-bold flag, so the tag stands in for it here.
        assertEquals(highlighted, "focused".equals(view.getTag()));
    }

    @Test
    public void opensWithThePanelsOfItsCategory() {
        // tradeOfProject shows the project panels and hides the office and land ones. The title is
        // "查找：" joined with the label extra, and the title field starts with the title extra.
        SearchActivity activity = launch("tradeOfProject");
        assertEquals("查找：工程", activity.getTitle().toString());
        assertEquals("道路", ((EditText) activity.findViewById(R.id.edit_title)).getText().toString());
        ActionBar actionBar = activity.getSupportActionBar();
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertNotNull(activity.findViewById(R.id.menu_search_button));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.panel_project).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.panel_info_project).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.panel_office).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.panel_info_land).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flow_layout_day).getVisibility());
        // 16 source entries here against 17 for "important", whose extra entry is the last one,
        // "其他".
        assertEquals(16, ((FlowLayout) activity.findViewById(R.id.flow_layout_source)).getChildCount());

        SearchActivity important = launch("important");
        // For "important" the title field and the project panel are both gone.
        assertEquals(View.GONE, important.findViewById(R.id.edit_title).getVisibility());
        assertEquals(View.GONE, important.findViewById(R.id.panel_project).getVisibility());
        FlowLayout sources = important.findViewById(R.id.flow_layout_source);
        assertEquals(17, sources.getChildCount());
        assertEquals("其他", ((TextView) sources.getChildAt(16)).getText().toString());
    }

    @Test
    public void entriesEqualToTheExtrasStartHighlighted() {
        SearchActivity activity = launch("tradeOfOffice");
        // The highlight follows text equality with the extra: "邀请招标" matches way while "公开招标" in
        // the same layout does not, and the day layout starts on "近一周", not "不限".
        assertHighlighted(entry(activity, R.id.flow_layout_way, "邀请招标"), true);
        assertHighlighted(entry(activity, R.id.flow_layout_way, "公开招标"), false);
        assertHighlighted(entry(activity, R.id.flow_layout_info_office, "采购公告"), true);
        assertHighlighted(entry(activity, R.id.flow_layout_source, "湘潭"), true);
        assertHighlighted(entry(activity, R.id.flow_layout_day, "近一周"), true);
        assertHighlighted(entry(activity, R.id.flow_layout_day, "不限"), false);
    }

    @Test
    public void tappingAnEntryMovesTheHighlightAndTheChoice() {
        SearchActivity activity = launch("tradeOfOffice");
        TextView changsha = entry(activity, R.id.flow_layout_source, "长沙");
        // The click moves the highlight only within the source layout: the launch choice 湘潭 is
        // cleared, while the day layout keeps its own.
        changsha.performClick();
        assertHighlighted(changsha, true);
        assertHighlighted(entry(activity, R.id.flow_layout_source, "湘潭"), false);
        assertHighlighted(entry(activity, R.id.flow_layout_day, "近一周"), true);

        shadowOf(activity).clickMenuItem(R.id.menu_search_button);
        // The search item returns the tapped value, not the launch extra.
        assertEquals("长沙", shadowOf(activity).getResultIntent().getStringExtra("source"));

        // The land info layout is a different FlowLayout from the office one, so its taps are
        // checked separately through to the info extra.
        SearchActivity land = launch("tradeOfLand");
        TextView parcel = entry(land, R.id.flow_layout_info_land, "成交宗地");
        parcel.performClick();
        assertHighlighted(parcel, true);
        shadowOf(land).clickMenuItem(R.id.menu_search_button);
        assertEquals("成交宗地", shadowOf(land).getResultIntent().getStringExtra("info"));
    }

    @Test
    public void searchReturnsTheChoices() {
        SearchActivity activity = launch("tradeOfOffice");
        ((EditText) activity.findViewById(R.id.edit_title)).setText("桥梁");
        ShadowActivity shadow = shadowOf(activity);
        // Search finishes the activity and returns every choice, including text typed into the
        // title field after launch.
        shadow.clickMenuItem(R.id.menu_search_button);
        assertTrue(activity.isFinishing());
        // The office result code is RESULT_CANCELED even though data comes back, so callers tell
        // the cases apart by the intent; "important" below returns RESULT_FIRST_USER instead.
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals("邀请招标", result.getStringExtra("way"));
        assertEquals("采购公告", result.getStringExtra("info"));
        assertEquals("桥梁", result.getStringExtra("title"));
        assertEquals("湘潭", result.getStringExtra("source"));
        assertEquals("近一周", result.getStringExtra("day"));

        SearchActivity important = launch("important");
        shadowOf(important).clickMenuItem(R.id.menu_search_button);
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(important).getResultCode());
        result = shadowOf(important).getResultIntent();
        assertEquals("湘潭", result.getStringExtra("source"));
        assertEquals("近一周", result.getStringExtra("day"));
        // The "important" result leaves out way and title even though both were passed in at
        // launch.
        assertFalse(result.hasExtra("way"));
        assertFalse(result.hasExtra("title"));
    }

    @Test
    public void upClosesWithoutData() {
        SearchActivity activity = launch("tradeOfLand");
        // Up finishes with RESULT_CANCELED and no intent at all, so the null data is what tells it
        // apart from search.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
