/*
 * Lets the user narrow a list search by picking one label per filter group, then returns the
 * choices to the caller. onCreate reads the current way, info, source, day and category from the
 * starting Intent and reveals the panels for that category. It then lengthens the source list when
 * needed, fills each FlowLayout with clickable labels and highlights those equal to the incoming
 * values. Clicks move the highlight and overwrite the matching field, and the search menu item
 * packs those fields into the result Intent before finishing.
 */
package proj.siangtan.android;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import proj.siangtan.android.widget.FlowLayout;

public class SearchActivity extends AppCompatActivity {
    /**
     * Current filter values, first taken from the Intent extras; after a click, each holds the
     * clicked label's text itself, such as "不限".
     */
    String way;
    String info;
    String source;
    String day;
    /**
     * Decides which panels show and what kind of result is returned; switch and equals are called
     * on it, so it must be non-null.
     */
    String category;

    /**
     * Label sets for each FlowLayout. Every set starts with "不限", so an incoming "不限" highlights
     * the first entry in each group that reads that field.
     */
    String[] bidArray = { "不限", "工业", "房屋市政", "水利", "交通" };
    String[] wayArray = { "不限", "公开招标", "邀请招标", "竞争性谈判", "竞争性磋商", "单一来源", "询价" };
    String[] projectInfoArray = { "不限", "招标/资审公告", "招标澄清", "中标候选人公示", "中标结果公告" };
    String[] officeInfoArray = { "不限", "采购项目", "采购公告", "更正事项", "中标公告" };
    String[] landInfoArray = { "不限", "成交公示", "成交宗地" };
    String[] oreInfoArray = { "不限", "出让公告", "出让结果", "公开信息", "登记公告信息" };
    String[] propertyInfoArray = { "不限", "挂牌披露", "交易结果" };
    String[] medicineInfoArray = { "不限", "医药采购" };
    String[] otherInfoArray = { "不限", "交易公告", "成交公示" };
    /**
     * updateData replaces this array with a copy one entry longer for the important category.
     */
    String[] sourceArray = { "不限", "省本级", "长沙", "株洲", "湘潭", "衡阳", "邵阳","岳阳",
            "常德", "张家界", "益阳", "娄底", "郴州", "永州", "怀化", "湘西"
    };
    String[] dayArray = { "不限", "当天", "近三天", "近一周", "近一月" };

    /**
     * Marks the single highlighted label inside a FlowLayout. The click handler looks it up with
     * findViewWithTag, so clearing a highlight sets the tag to the empty string.
     */
    final String tagFocused = "focused";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        way = intent.getStringExtra("way");
        info = intent.getStringExtra("info");
        source = intent.getStringExtra("source");
        day = intent.getStringExtra("day");
        category = intent.getStringExtra("category");
        // The panel views exist once setContentView has run, so their visibility can be set before
        // any labels are built.
        switchSelectionPanel(category);
        setTitle("查找：" + intent.getStringExtra("label"));
        ((EditText)findViewById(R.id.edit_title)).setText(intent.getStringExtra("title"));
        // Must run before initFlowLayout, which puts the sourceArray reference into its map at
        // that moment; if run after, the extra entry would never be shown.
        updateData(category);
        initFlowLayout();
    }

    /**
     * For important, copies the 16 source labels into a 17-slot array and puts "其他" in the last
     * slot. Other categories leave the arrays as declared.
     */
    protected void updateData(String category) {
        switch(category) {
            case "important":
                String[] sourceArrayExt = new String[sourceArray.length + 1];
                System.arraycopy(sourceArray, 0, sourceArrayExt, 0, sourceArray.length);
                sourceArrayExt[sourceArrayExt.length - 1] = "其他";
                sourceArray = sourceArrayExt;
                break;
        }
    }

    protected void initFlowLayout() {
        // Pairs each FlowLayout with its labels. HashMap iteration order is unspecified, which
        // does no harm because each layout is filled on its own.
        Map<FlowLayout, String[]> refMap = new HashMap<>();
        refMap.put(findViewById(R.id.flow_layout_bid), bidArray);
        refMap.put(findViewById(R.id.flow_layout_way), wayArray);
        refMap.put(findViewById(R.id.flow_layout_info_project), projectInfoArray);
        refMap.put(findViewById(R.id.flow_layout_info_office), officeInfoArray);
        refMap.put(findViewById(R.id.flow_layout_info_land), landInfoArray);
        refMap.put(findViewById(R.id.flow_layout_info_ore), oreInfoArray);
        refMap.put(findViewById(R.id.flow_layout_info_property), propertyInfoArray);
        refMap.put(findViewById(R.id.flow_layout_info_medicine), medicineInfoArray);
        refMap.put(findViewById(R.id.flow_layout_info_other), otherInfoArray);
        refMap.put(findViewById(R.id.flow_layout_source), sourceArray);
        refMap.put(findViewById(R.id.flow_layout_day), dayArray);

        for(FlowLayout layout: refMap.keySet()) {
            String[] dataSet = refMap.get(layout);
            for(int i = 0; i < dataSet.length; i++) {
                final TextView view = new TextView(this);
                view.setText(dataSet[i]);
                view.setPadding(5,5,5,5);
                view.setGravity(Gravity.LEFT);
                view.setTextSize(20);
                view.setTextColor(Color.DKGRAY);

                String focusedText = "";
                // Picks the field this layout filters on. The bid and way layouts both read way,
                // and every info layout reads info. So way = "不限" highlights "不限" in both the bid
                // and the way groups, and hidden panels are filled as well.
                switch(layout.getId()) {
                    case R.id.flow_layout_bid:
                    case R.id.flow_layout_way:
                        focusedText = way;
                        break;
                    case R.id.flow_layout_info_project:
                    case R.id.flow_layout_info_office:
                    case R.id.flow_layout_info_land:
                    case R.id.flow_layout_info_ore:
                    case R.id.flow_layout_info_property:
                    case R.id.flow_layout_info_medicine:
                    case R.id.flow_layout_info_other:
                        focusedText = info;
                        break;
                    case R.id.flow_layout_source:
                        focusedText = source;
                        break;
                    case R.id.flow_layout_day:
                        focusedText = day;
                        break;
                }
                // Calling equals on the label tolerates a null extra: nothing is highlighted and
                // no label gets the tag.
                if (dataSet[i].equals(focusedText)) {
                    view.setTextColor(getResources().getColor(R.color.colorPrimary));
                    view.getPaint().setFakeBoldText(true);
                    view.setTag(tagFocused);
                }

                // The entry of this layout that carries the focused tag, if any (none when the
                // passed-in value matched nothing), is reset before the clicked one is marked,
                // so at most one stays tagged.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The lookup is limited to the clicked label's own FlowLayout, so
                        // highlights in other groups stay as they are.
                        FlowLayout parent = (FlowLayout)v.getParent();
                        TextView focusedView = parent.findViewWithTag(tagFocused);
                        if (focusedView != null) {
                            focusedView.setTextColor(Color.DKGRAY);
                            focusedView.getPaint().setFakeBoldText(false);
                            focusedView.setTag("");
                        }
                        ((TextView)v).setTextColor(getResources().getColor(R.color.colorPrimary));
                        ((TextView)v).getPaint().setFakeBoldText(true);
                        ((TextView)v).setTag(tagFocused);
                        // Mirrors the switch used at build time, so a click in the bid group also
                        // overwrites way, and the last click in either group wins.
                        switch(parent.getId()) {
                            case R.id.flow_layout_bid:
                            case R.id.flow_layout_way:
                                way = ((TextView)v).getText().toString();
                                break;
                            case R.id.flow_layout_info_project:
                            case R.id.flow_layout_info_office:
                            case R.id.flow_layout_info_land:
                            case R.id.flow_layout_info_ore:
                            case R.id.flow_layout_info_property:
                            case R.id.flow_layout_info_medicine:
                            case R.id.flow_layout_info_other:
                                info = ((TextView)v).getText().toString();
                                break;
                            case R.id.flow_layout_source:
                                source = ((TextView) v).getText().toString();
                                break;
                            case R.id.flow_layout_day:
                                day = ((TextView) v).getText().toString();
                                break;
                        }
                    }
                });
                layout.addView(view);
            }
        }
    }

    /**
     * An unlisted category leaves every panel as inflated. Important hides the title box instead,
     * matching onOptionsItemSelected, which sends no title for that category.
     */
    protected void switchSelectionPanel(String category) {
        switch(category) {
            case "tradeOfProject":
                findViewById(R.id.panel_project).setVisibility(View.VISIBLE);
                findViewById(R.id.panel_info_project).setVisibility(View.VISIBLE);
                break;
            case "tradeOfOffice":
                findViewById(R.id.panel_office).setVisibility(View.VISIBLE);
                findViewById(R.id.panel_info_office).setVisibility(View.VISIBLE);
                break;
            case "tradeOfLand":
                findViewById(R.id.panel_info_land).setVisibility(View.VISIBLE);
                break;
            case "tradeOfOre":
                findViewById(R.id.panel_info_ore).setVisibility(View.VISIBLE);
                break;
            case "tradeOfProperty":
                findViewById(R.id.panel_info_property).setVisibility(View.VISIBLE);
                break;
            case "tradeOfMedicine":
                findViewById(R.id.panel_info_medicine).setVisibility(View.VISIBLE);
                break;
            case "tradeOfOther":
                findViewById(R.id.panel_info_other).setVisibility(View.VISIBLE);
                break;
            case "important":
                findViewById(R.id.edit_title).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.titlebar_search_button, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every path reaches finish(), so any menu item, including ones not listed here, closes
        // the screen.
        switch(item.getItemId()) {
            case android.R.id.home:
                // Up navigation reports a cancel with no data Intent.
                setResult(RESULT_CANCELED, null);
                break;
            case R.id.menu_search_button:
                // For important, the result uses RESULT_FIRST_USER and carries only source and
                // day. Otherwise RESULT_CANCELED comes back with way, info, title, source and day
                // all attached, so the code separates the two kinds rather than showing whether
                // data is present.
                boolean publish = category.equals("important");
                int resultCode = publish ? RESULT_FIRST_USER : RESULT_CANCELED;
                Intent intent = new Intent();
                if (!publish) {
                    intent.putExtra("way", way);
                    intent.putExtra("info", info);
                    intent.putExtra("title", ((EditText)findViewById(R.id.edit_title)).getText().toString());
                }
                intent.putExtra("source", source);
                intent.putExtra("day", day);
                setResult(resultCode, intent);
                break;
        }
        finish();
        return super.onOptionsItemSelected(item);
    }
}
