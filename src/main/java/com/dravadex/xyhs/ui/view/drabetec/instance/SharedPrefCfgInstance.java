/*
 * Keeps one lazily built instance over the default SharedPreferences, which stores the
 * remember-login flag, a comma-joined login history, the user's name and ID card, and reads
 * settings whose keys and defaults come from string resources. getInstance(Context) must run
 * before getInstance() returns anything but null. Numeric settings are stored as strings and
 * converted by Check.toInt, while the action options are stored as a string set and combined into
 * a bitmask. When no preferences object exists, the getters fall back to the resource defaults, or
 * to null for the user fields.
 */
package com.dravadex.xyhs.ui.view.drabetec.instance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.x.util.BaseModuleInterface;
import com.x.util.Check;
import com.dravadex.xyhs.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

public class SharedPrefCfgInstance implements BaseModuleInterface {

    public static final String SP_KEY_RE_LOGININFO = "RE_LOGININFO";
    public static final String SP_KEY_LOGINHISTROY = "LOGINHISTROY";
    public static final String SP_KEY_NAME = "NAME";
    public static final String SP_KEY_IDCARD = "IDCARD";
    private static SharedPrefCfgInstance mInstance = null;
    private boolean mInit = false;
    private Context mContext;
    private SharedPreferences mPreferences = null;

    private SharedPrefCfgInstance(Context context) {
        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }


    public static SharedPrefCfgInstance getInstance() {
        return mInstance;
    }


    public static BaseModuleInterface getInstance(Context context) {
        // Only the first context passed is kept; later contexts are ignored.
        if (mInstance == null) {
            mInstance = new SharedPrefCfgInstance(context);
        }
        return mInstance;
    }

    // 保存是否记住登录信息
    public void setRemLogin(Boolean check) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(SP_KEY_RE_LOGININFO, check);
            editor.commit(); // 提交
        }
    }


    // 保存登录历史，最多保留5条，以逗号分隔
    @SuppressLint("CommitPrefEdits")
    public void setLoginHis(String loginName) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();

            // Becomes true when loginName is already in the history.
            boolean flag = false;
            ArrayList<String> list = null;
            String linesString = getLoginHis();
            if (linesString == null) {
                list = new ArrayList<String>();
            } else {
                // The stored text is split on commas: "a,b" becomes [a, b]; a name that contains a
                // comma would turn into two entries.
                list = new ArrayList<String>(Arrays.asList(linesString.split(",")));
            }
            // A name that is already present keeps its place and is not moved to the end.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(loginName)) {
                    flag = true;
                }
            }
            if (flag == false) {
                list.add(loginName);
            }

            // A call adds at most one name, so dropping the oldest one keeps the limit:
            // [a,b,c,d,e] plus f becomes [b,c,d,e,f].
            if (list.size() > 5) {
                list.remove(0);
            }
            linesString = convertToString(list);
            editor.putString(SP_KEY_LOGINHISTROY, linesString); // 向SharedPreferences文件中写入数据
            editor.commit(); // 提交
        }
    }

    // 获取登录历史
    public String getLoginHis() {
        String history = null;
        if (mPreferences != null) {

            history = mPreferences.getString(SP_KEY_LOGINHISTROY, null); // 若没有登录历史，则返回null
        }

        return history;
    }

    // 获取是否记住登录信息
    public Boolean isRemLogin() {
        // Null only when there is no preferences object; an unset flag gives false.
        Boolean rem = null;
        if (mPreferences != null) {
            rem = mPreferences.getBoolean(SP_KEY_RE_LOGININFO, false);
        }

        return rem;
    }

    private String convertToString(ArrayList<String> list) {

        StringBuilder sb = new StringBuilder();
        // The first element gets no leading comma: [a, b] gives "a,b", and an empty list gives "".
        String d = "";

        for (String s : list) {
            sb.append(d); // Once appended, d becomes ",".
            sb.append(s);
            d = ",";
        }

        return sb.toString();
    }

    public String getUserName() {
        if (mPreferences != null) {
            // An unset name gives "", while a missing preferences object gives null; getUserIdcard
            // follows the same rule.
            return mPreferences.getString(SP_KEY_NAME, "");
        } else {
            return null;
        }
    }

    public String getUserIdcard() {
        if (mPreferences != null) {
            return mPreferences.getString(SP_KEY_IDCARD, "");
        } else {
            return null;
        }

    }

    public void setLoginInfo(String name, String idcard) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString(SP_KEY_NAME, name);
            editor.putString(SP_KEY_IDCARD, idcard);
            editor.commit();
        }
    }


    public String getServHttpProjectUrl() {
        if (mPreferences != null) {
            // The server address key and its default both come from string resources.
            return mPreferences.getString(mContext.getString(R.string.server_address_key),
                    mContext.getString(R.string.server_address_defvalue));
        } else {
            return mContext.getString(R.string.server_address_defvalue);
        }
    }

    /**
     * The setting is kept as a string and converted by Check.toInt; the same rule applies to the
     * action count and difficulty level below.
     */
    public int getBestPhotoCount() {
        if (mPreferences != null) {
            return Check.toInt(mPreferences.getString(mContext.getString(R.string.bestphoto_count_key),
                    mContext.getString(R.string.auto_bestphoto_count_defvalue)));
        } else {
            return Check.toInt(mContext.getString(R.string.auto_bestphoto_count_defvalue));
        }
    }


    public String getProjectLicense() {
        if (mPreferences != null) {
            return mPreferences.getString(mContext.getString(R.string.project_id_key),
                    mContext.getString(R.string.project_id_defvalue));
        } else {
            return mContext.getString(R.string.project_id_defvalue);
        }
    }

    public boolean isOpenTick() {
    	
    	String flag = null;
    	if(mPreferences != null)
    	{
    		flag = mPreferences.getString(mContext.getString(R.string.is_open_tick_key),
    				mContext.getString(R.string.is_open_tick_default_value));
    	}
    	
       // True only when the stored or default value is the text 开启.
       return flag.equals("开启");
    }

    public int getActionCount() {

        if (mPreferences != null) {
            return Check.toInt(mPreferences.getString(mContext.getString(R.string.action_count_options_key),
                    mContext.getString(R.string.action_count_default_value)));
        } else {
            return Check.toInt(mContext.getString(R.string.action_count_default_value));
        }
    }

    public int getDiffLevel() {

        if (mPreferences != null) {
            return Check.toInt(mPreferences.getString(mContext.getString(R.string.difficulty_level_options_key),
                    mContext.getString(R.string.difficulty_level_default_value)));
        } else {
            return Check.toInt(mContext.getString(R.string.difficulty_level_default_value));
        }
    }

    @SuppressLint("NewApi")
    public int getActionOptions() {
        int actiontype = 0;

        if (mPreferences != null) {
            // Each string in the set is parsed as an int and OR'ed in: {"1","4"} gives 5; an unset
            // key gives 0, and a non-numeric entry makes parseInt throw.
            Set<String> result = mPreferences.getStringSet(mContext.getString(R.string.action_options_key), null);
            if (result != null) {
                for (Iterator<String> iter = result.iterator(); iter.hasNext(); ) {
                    actiontype |= Integer.parseInt(iter.next());
                }
            }
        } else {
            // With no preferences object, bits 1, 2 and 4 are all set.
            actiontype = 0x7;
        }

        return actiontype;
    }


    @Override
    public boolean Init() {
        // Only marks the module as ready; the preferences are usable from construction on, with or
        // without this call.
        mInit = true;
        return true;
    }


    @Override
    public boolean IsInit() {
        return mInit;
    }


    @Override
    public boolean Release() {
        mInit = false;

        return true;
    }


    @Override
    public String getLastError() {
        return null;
    }


}
