/*
 * Lists every phone entry of the address book once READ_CONTACTS is granted, grouped by initial
 * with "#" last. The user can narrow the list by a search text or jump to a group from a sidebar.
 * load fills the full list, filter copies the matching entries into the adapter, and both the
 * group headers and jumpTo read the adapter's filtered order.
 */
package com.dravadex.xyhs.ui.activity;

import android.Manifest;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calralia.contacts.R;
import com.calralia.utils.activity.SortModel;
import com.dalsarix.adapter.Adapter;
import com.dalsarix.adapter.AdapterHelper;
import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.dravadex.xyhs.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 选择联系人：按姓名首字母排列的通讯录，可搜索，右侧A-Z索引。点选的联系人与通讯录人数以
 * EventCenter(55) 发出，由接收的页面关闭本页
 */
public class ChooseContactsActivity extends BaseActivity {

    /** Initials of the GB2312 pinyin areas, and where each area starts (区位码). */
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    /**
     * Entries i and i + 1 bound letter i, so 24 starts serve 23 letters and the last entry is only
     * an upper bound.
     */
    private static final int[] AREAS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
            3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};

    @ViewInject(R.id.et_search)
    EditText et_search;
    @ViewInject(R.id.ivClearText)
    View ivClearText;
    @ViewInject(R.id.lv_contacts)
    ListView lv_contacts;
    @ViewInject(R.id.sidrbar)
    LinearLayout sidrbar;
    @ViewInject(R.id.dialog)
    TextView dialog;

    /**
     * The full, sorted address book; the adapter holds only the filtered copy.
     */
    private final List<SortModel> contacts = new ArrayList<>();
    private Adapter<SortModel> adapter;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.layout_contacts;
    }

    @OnClick(R.id.ivClearText)
    void onclick(View v) {
        et_search.setText("");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle("选择联系人");
        setVisibleLeft(true);
        adapter = new Adapter<SortModel>(mContext, R.layout.item_contact) {
            @Override
            protected void convert(AdapterHelper helper, SortModel item) {
                int position = helper.getPosition();
                // A header shows only on the first item of a group, which works because the shown
                // list keeps load's sort order; position 0 always gets one.
                boolean first = position == 0 || !getItem(position - 1).sortLetters.equals(item.sortLetters);
                TextView catalog = helper.getView(R.id.catalog);
                catalog.setVisibility(first ? View.VISIBLE : View.GONE);
                catalog.setText(item.sortLetters);
                helper.setText(R.id.title, item.name).setText(R.id.number, item.number);
            }
        };
        lv_contacts.setAdapter(adapter);
        lv_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Posts the tapped item taken from the adapter, which is the filtered list,
                // together with the size of the full list rather than the shown one.
                EventBus.getDefault().post(new EventCenter<>(55, adapter.getItem(position), contacts.size()));
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon appears only while the box has text, and every edit refilters
                // right away.
                ivClearText.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                filter(s.toString().trim());
            }
        });
        for (final String letter : (LETTERS + "#").split("")) {
            TextView index = new TextView(mContext);
            index.setText(letter);
            index.setGravity(Gravity.CENTER);
            index.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpTo(letter);
                }
            });
            // Height 0 with weight 1 splits the sidebar's height evenly among the index views.
            sidrbar.addView(index, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Loads at once if allowed; otherwise the list stays empty until a permission callback
        // arrives.
        if (EasyPermissions.hasPermissions(mContext, Manifest.permission.READ_CONTACTS)) {
            load();
        } else {
            EasyPermissions.requestPermissions(this, "需要获取读取通讯录权限", 1000,
                    Manifest.permission.READ_CONTACTS);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        load();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        showToast("需要获取读取通讯录权限");
        finish();
    }

    /** Reads every phone number of the address book, sorted by the name's initial. */
    private void load() {
        contacts.clear();
        Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SortModel model = new SortModel();
                // Column indexes follow the projection: 0 is the display name and 1 is the number.
                model.number = cursor.getString(1);
                // A contact with no name is listed and sorted by its number, which lands under "#"
                // because a digit is neither A to Z nor a two-byte GB2312 character.
                model.name = TextUtils.isEmpty(cursor.getString(0)) ? model.number : cursor.getString(0);
                model.sortLetters = letterOf(model.name);
                contacts.add(model);
            }
            cursor.close();
        }
        Collections.sort(contacts, new Comparator<SortModel>() {
            @Override
            public int compare(SortModel a, SortModel b) {
                if (!a.sortLetters.equals(b.sortLetters)) {
                    // "#" is forced after every letter, e.g. comparing "#" with "B" returns 1;
                    // within a group, names compare in plain string order.
                    return "#".equals(a.sortLetters) ? 1 : "#".equals(b.sortLetters) ? -1
                            : a.sortLetters.compareTo(b.sortLetters);
                }
                return a.name.compareTo(b.name);
            }
        });
        // Reapplies any text already typed, so a reload keeps the current search.
        filter(et_search.getText().toString().trim());
    }

    /** Shows the contacts whose name or number holds the text. */
    private void filter(String text) {
        List<SortModel> shown = new ArrayList<>();
        for (SortModel model : contacts) {
            // Spaces are stripped from numbers only, so "138 0013" is found by "1380013"; name
            // matching is case-sensitive.
            if (model.name.contains(text) || model.number.replace(" ", "").contains(text)) {
                shown.add(model);
            }
        }
        adapter.replaceAll(shown);
    }

    /** Scrolls to the first contact under the letter and shows the letter over the list. */
    private void jumpTo(String letter) {
        dialog.setText(letter);
        dialog.setVisibility(View.VISIBLE);
        // The letter bubble hides 500 ms later; each tap schedules its own hide.
        dialog.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.setVisibility(View.GONE);
            }
        }, 500);
        // Searches the shown list, so during a search it jumps within the results; with no match
        // the bubble still shows but the list stays put.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).sortLetters.equals(letter)) {
                lv_contacts.setSelection(i);
                return;
            }
        }
    }

    /** The initial of a name: its first letter, or the pinyin initial of a GB2312 character. */
    static String letterOf(String name) {
        // Upper-casing first puts "anna" under A together with "Anna".
        char c = Character.toUpperCase(name.charAt(0));
        if (c >= 'A' && c <= 'Z') {
            return String.valueOf(c);
        }
        byte[] gb = String.valueOf(c).getBytes(Charset.forName("GB2312"));
        // Only a two-byte GB2312 encoding is looked up; a character that is not in GB2312 or
        // encodes to one byte falls through to "#".
        if (gb.length == 2) {
            // Each byte minus 0xA0 gives the row and column; e.g. bytes 0xB0 0xA1 give (176 - 160)
            // * 100 + (161 - 160) = 1601, which equals AREAS[0], so the letter is A.
            int code = ((gb[0] & 0xff) - 0xa0) * 100 + (gb[1] & 0xff) - 0xa0;
            for (int i = 0; i < LETTERS.length(); i++) {
                // i stops below LETTERS.length(), which is 23, so AREAS[i + 1] reaches the last
                // entry without overrunning; a code below the first start, or at or past the last
                // bound, matches nothing.
                if (code >= AREAS[i] && code < AREAS[i + 1]) {
                    return String.valueOf(LETTERS.charAt(i));
                }
            }
        }
        return "#";
    }
}
